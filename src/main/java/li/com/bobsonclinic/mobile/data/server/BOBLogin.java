package li.com.bobsonclinic.mobile.data.server;

import lombok.Getter;

/**
 * The get-app-token reply. status "1" carries the token.
 */
@Getter
public class BOBLogin {
    private String status;
    private String message;
    private String token;
}
