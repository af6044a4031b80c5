package pl.calvofen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pl.poznaj.swiat";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "poznaj";
  public static final int VERSION_CODE = 47;
  public static final String VERSION_NAME = "2.7.23";
}
