package li.com.bobsonclinic.mobile.data;

import lombok.Getter;

/**
 * A LINE official account for video consultation: its department title and its link.
 */
public class LineOA {
    @Getter
    private String title;
    @Getter
    private String url;
}
