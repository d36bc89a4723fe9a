/*
 * Holds a reply's status, message and recorded stream list, exposed through Lombok getters.
 */
package li.com.bobsonclinic.mobile.data.server.response;

import java.util.List;

import li.com.bobsonclinic.mobile.data.server.BOBStreamList;
import lombok.Getter;

@Getter
public class BOBStreamListResponse {
    private String status;
    private String message;
    private List<BOBStreamList> stream_list;
}
