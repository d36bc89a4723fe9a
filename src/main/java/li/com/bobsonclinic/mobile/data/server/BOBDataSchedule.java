package li.com.bobsonclinic.mobile.data.server;

import lombok.Getter;

/**
 * One slot of a date's schedule (vision/getDateSchedule). Duty is "早", "午" or "晚".
 */
@Getter
public class BOBDataSchedule {
    private String ScheduleId;
    private String Duty;
    private String Name;
    private String Doctor;
}
