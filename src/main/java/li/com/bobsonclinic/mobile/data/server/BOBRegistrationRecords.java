package li.com.bobsonclinic.mobile.data.server;

import lombok.Getter;

/**
 * One registration record. RegisId identifies it for cancelling; Number is the visit number.
 */
@Getter
public class BOBRegistrationRecords {
    private String RegisId;
    private String Number;
    private String Date;
    private String Duty;
    private String Name;
    private String Doctor;
}
