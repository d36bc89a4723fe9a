package li.com.bobsonclinic.mobile.data;

import lombok.Getter;

/**
 * One postpartum care centre of the care-center-list reply.
 */
@Getter
public class BOBCenter {
    private String name;
    private String address;
    private String phone;
}
