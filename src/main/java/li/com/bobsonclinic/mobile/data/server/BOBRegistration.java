package li.com.bobsonclinic.mobile.data.server;

import lombok.Getter;
import lombok.Setter;

/**
 * A registration the server accepted: its number, date, room (Name) and doctor. Message is set
 * from the reply's Message after parsing.
 */
@Getter
@Setter
public class BOBRegistration {
    private String Number;
    private String Date;
    private String Name;
    private String Doctor;
    private String Message;
}
