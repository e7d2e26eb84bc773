package obnoro.com.embargos;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "obnoro.com.embargos";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "embargosalobestia";
    public static final int VERSION_CODE = 13;
    public static final String VERSION_NAME = "2.0.4";
}
