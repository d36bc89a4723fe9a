package li.com.bobsonclinic.mobile.data;

import lombok.Getter;

/**
 * One news item. Its page is BOBAPI.getSubIntroURL() + "/" + id.
 */
@Getter
public class BOBSubIntroList {
    private String id;
    private String title;
    private String publish_at;
}
