package li.com.bobsonclinic.mobile.data;

import lombok.Getter;

/**
 * One entry of the shop menu (MenuDialog), shown by its name.
 */
public class ShoppingCenter {
    @Getter
    private String name;

    public ShoppingCenter(String name) {
        this.name = name;
    }
}
