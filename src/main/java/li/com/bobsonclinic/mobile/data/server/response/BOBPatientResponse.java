/*
 * Holds a reply's code, description and patient list, exposed through Lombok getters.
 */
package li.com.bobsonclinic.mobile.data.server.response;

import java.util.List;

import li.com.bobsonclinic.mobile.data.server.BOBPatient;
import lombok.Getter;

@Getter
public class BOBPatientResponse {
    private String Code;
    private String Desc;
    private List<BOBPatient> Data;
}
