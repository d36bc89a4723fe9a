package li.com.bobsonclinic.mobile.data.server.response;

import java.util.List;
import java.util.Map;

import lombok.Getter;

/**
 * The vision/getVisionDoctors reply. Each doctor is kept as its JSON fields.
 */
@Getter
public class BOBDoctorResponse {
    private String Code;
    private String Desc;
    private List<Map<String, String>> Data;
}
