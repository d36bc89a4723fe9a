package li.com.bobsonclinic.mobile.data;

import lombok.Getter;

/**
 * One parent class. start_at and end_at are "yyyy-MM-dd HH:mm:ss".
 */
@Getter
public class BOBActivities {
    private String title;
    private String content;
    private String start_at;
    private String end_at;
}
