/*
 * A plain form holder; its Lombok getters and setters are generated from the capitalised field
 * names.
 */
package li.com.bobsonclinic.mobile.data;

import lombok.Getter;
import lombok.Setter;

/**
 * The registration form that BOBRegistrationRequest sends.
 */
@Getter
@Setter
public class BOBRegistrationData {
    private String VCode;
    private String ScheduleId;
    private String IdentityCard;
    private String Name;
    private String Birthdate;
    private String Contact;
    private String Remark;
}
