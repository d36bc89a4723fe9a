package li.com.bobsonclinic.mobile.data.server.response;

import java.util.List;

import li.com.bobsonclinic.mobile.data.server.BOBRegistrationRecords;
import lombok.Getter;

/**
 * Code "0000" is success; Data is absent when there is no record.
 */
@Getter
public class BOBRegistraionRecordsResponse {
    private String Code;
    private String Desc;
    private List<BOBRegistrationRecords> Data;
}
