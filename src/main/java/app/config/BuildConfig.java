package app.config;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APP_ID = "and.ixriza.pp.en";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavorPP64Publish";
  public static final int VERSION_CODE = 60;
  public static final String VERSION_NAME = "1.10.2";
}
