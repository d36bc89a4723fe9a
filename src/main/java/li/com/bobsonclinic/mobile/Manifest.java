/*
 * Declares the app's custom push-message permission name as a string constant.
 */
package li.com.bobsonclinic.mobile;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "li.com.bobsonclinic.mobile.permission.C2D_MESSAGE";
    }
}
