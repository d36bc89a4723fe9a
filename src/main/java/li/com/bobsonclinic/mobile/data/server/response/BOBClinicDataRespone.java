package li.com.bobsonclinic.mobile.data.server.response;

import java.util.List;

import li.com.bobsonclinic.mobile.data.server.BOBClinicData;
import lombok.Getter;

/**
 * The get-new-clinicdata reply: each room's progress and a progress message.
 */
@Getter
public class BOBClinicDataRespone {
    private String status;
    private String message;
    private List<BOBClinicData> data;
}
