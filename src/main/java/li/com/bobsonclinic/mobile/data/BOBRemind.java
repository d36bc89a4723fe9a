package li.com.bobsonclinic.mobile.data;

import lombok.Getter;

/**
 * One visit reminder: the clinic room, date, registration number and doctor.
 */
@Getter
public class BOBRemind {
    private String name;
    private String date;
    private String remind_num;
    private String doctor;
}
