/*
 * Holds a reply's code, description and doctor schedule entries, exposed through Lombok getters.
 */
package li.com.bobsonclinic.mobile.data.server.response;

import java.util.List;

import li.com.bobsonclinic.mobile.data.server.BOBDoctorSchedule;
import lombok.Getter;

@Getter
public class BOBDoctorScheduleResponse {
    private String Code;
    private String Desc;
    private List<BOBDoctorSchedule> Data;
}
