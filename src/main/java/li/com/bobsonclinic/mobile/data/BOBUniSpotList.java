/*
 * Holds page and pages strings, with no accessors or constructor logic.
 */
package li.com.bobsonclinic.mobile.data;

public class BOBUniSpotList {
    private String page;
    private String pages;
}
