package li.com.bobsonclinic.mobile.data.server;

import lombok.Getter;

/**
 * One entry of a doctor's schedule: the schedule id and its date.
 */
@Getter
public class BOBDoctorSchedule {
    private String Schedule;
    private String Date;
}
