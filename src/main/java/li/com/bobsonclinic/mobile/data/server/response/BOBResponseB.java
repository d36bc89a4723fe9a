package li.com.bobsonclinic.mobile.data.server.response;

import lombok.Getter;

/**
 * The plain status/message reply. status "1" is success.
 */
@Getter
public class BOBResponseB {
    private String status;
    private String message;
}
