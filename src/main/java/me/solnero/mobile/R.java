package me.solnero.mobile;

public final class R {
  private R() {
  }

  public static final class color {
    private color() {
    }

    public static int background = 2131034114;

    public static int loader_background = 2131034135;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int app_icon = 2131165185;

    public static int solnero_logo = 2131165205;

    public static int ic_aspect_ratio = 2131165289;
  }

  public static final class string {
    private string() {
    }

    public static int app_name = 2131623937;

    public static int com_google_firebase_crashlytics_mapping_file_id = 2131623947;

    public static int com_google_firebase_crashlytics_version_control_info = 2131623948;

    public static int default_web_client_id = 2131623969;

    public static int gcm_defaultSenderId = 2131624023;

    public static int google_api_key = 2131624024;

    public static int google_app_id = 2131624025;

    public static int google_crash_reporting_api_key = 2131624026;

    public static int google_storage_bucket = 2131624027;

    public static int project_id = 2131624089;
  }

  public static final class style {
    private style() {
    }

    public static int Theme_SolneRo = 2131689514;
  }

  /**
   * Contains XML files
   */
  public static final class xml {
    private xml() {
    }

    public static int data_extraction_rules = 2131820544;
  }
}
