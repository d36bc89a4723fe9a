package li.com.bobsonclinic.mobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "li.com.bobsonclinic.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "original";
  public static final int VERSION_CODE = 83;
  public static final String VERSION_NAME = "2.5.0";
  public static final Boolean debug = false;
  public static final Boolean quick_debug = debug;
  public static final String hospital_id = "3";
}
