/*
 * Holds a reply's status, message and reminder list, exposed through Lombok getters.
 */
package li.com.bobsonclinic.mobile.data.server.response;

import java.util.List;

import li.com.bobsonclinic.mobile.data.BOBRemind;
import lombok.Getter;

@Getter
public class BOBRemindListResponse {
    private String status;
    private String message;
    private List<BOBRemind> data;
}
