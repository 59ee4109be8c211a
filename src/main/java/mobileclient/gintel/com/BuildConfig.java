package mobileclient.gintel.com;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mmobility.mobileclient.activity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mmobility";
  public static final int VERSION_CODE = 145;
  public static final String VERSION_NAME = "3.4.15";
}
