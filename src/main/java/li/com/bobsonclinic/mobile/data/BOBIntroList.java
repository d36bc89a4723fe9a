package li.com.bobsonclinic.mobile.data;

import lombok.Getter;

/**
 * One intro page of a type (AboutUs, Team, Traffic, FacebookPage). Its page is
 * BOBAPI.getIntroURL() + "/" + id; for FacebookPage the title holds the page address.
 */
@Getter
public class BOBIntroList {
    private String id;
    private String title;
}
