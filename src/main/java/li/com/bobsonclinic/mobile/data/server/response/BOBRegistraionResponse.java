package li.com.bobsonclinic.mobile.data.server.response;

import li.com.bobsonclinic.mobile.data.server.BOBRegistration;
import lombok.Getter;

/**
 * Code "0000" is success. Message goes with an accepted registration; Failmessage explains a
 * refusal.
 */
@Getter
public class BOBRegistraionResponse {
    private String Code;
    private String Desc;
    private String Message;
    private String Failmessage;
    private BOBRegistration Data;
}
