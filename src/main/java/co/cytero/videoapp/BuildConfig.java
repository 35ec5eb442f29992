package co.cytero.videoapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.videoapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "popcornflixProGoogle";
  public static final int VERSION_CODE = 20000066;
  public static final String VERSION_NAME = "4.59.0";
  // Fields from product flavor: popcornflixProGoogle
  public static final String FLAVOR_endpoint = "pro";
  public static final String FLAVOR_market = "google";
  public static final String FLAVOR_site = "popcornflix";
}
