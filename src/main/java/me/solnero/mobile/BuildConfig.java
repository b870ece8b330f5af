package me.solnero.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "me.solnero.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "1.1.18";
  public static final String API_BASE_URL = "https://api.movies-main.example";
  public static final String CONFIG_URL = "https://api.movies-main.example/client-config";
  public static final String CLIENT_CONFIG_PUBLIC_KEYS = "k1:MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE83W7hUURDzZXrI/MCuzgByUlnwEHOJ2pW0lFZ8qJjjIEYVkE/iJ7UBi04VQiNhyDfEqrFHy8s4BlujIwj618BQ==,k2:MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEaMx7JsE4ZwoLJuyNygT5Ge2Et8unS21kC5z12eFr9dORiIx36FwvOfR5xWK9O8EzcYcJpwM6xPxtxYpfB1TbsQ==";
  public static final String DOMAIN_CONFIG_JSON = "{\"schemaVersion\":1,\"configVersion\":1793680157561,\"supportEmail\":\"support@movies-main.example\",\"webBaseUrl\":\"https://movies-main.example\",\"apiBaseUrl\":\"https://api.movies-main.example\",\"uploadBaseUrl\":\"https://upload.movies-main.example\",\"mediaBaseUrl\":\"https://api.movies-main.example\",\"cdnBaseUrl\":\"https://cdn.movies-main.example\",\"hlsGatewayBaseUrl\":\"https://cdn.movies-main.example\",\"bootstrapUrls\":[\"https://api.movies-main.example/client-config\",\"https://movies-main.example/api/client-config\",\"https://client-config.movies-worker.example/client-config\",\"https://api.movies-alt.example/client-config\"],\"legacyWebOrigins\":[\"https://www.movies-main.example\",\"https://movies-alt.example\",\"https://www.movies-alt.example\",\"https://movies-old.example\",\"https://www.movies-old.example\"],\"legacyApiOrigins\":[\"https://api.movies-alt.example\",\"https://api.movies-old.example\"],\"legacyMediaOrigins\":[\"https://cdn.movies-alt.example\",\"https://upload.movies-alt.example\",\"https://cdn.movies-old.example\",\"https://upload.movies-old.example\"]}";
  public static final String WEB_BASE_URL = "https://movies-main.example";
  public static final String GOOGLE_WEB_CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com";
}
