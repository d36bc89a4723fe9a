/*
 * Immutable pair of an int image id and a name, Serializable so instances can be written with Java
 * serialization.
 */
package li.com.bobsonclinic.mobile.viewer;

import java.io.Serializable;

public class Sample implements Serializable {
    final int imageID;
    private final String   name;

    public Sample(final int imageID, final String name) {
        this.imageID = imageID;
        this.name = name;
    }
    public int getImageId() {
        return this.imageID;
    }
    public String getName() {
        return this.name;
    }
}
