package com.tortadex.messenger;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int activityBackground = 0x7f06001b;
    public static int colorPrimary = 0x7f06002f;
    public static int colorPrimaryDark = 0x7f060030;
    public static int iconBackground = 0x7f060046;
    public static int splashscreen_background = 0x7f060064;
  }

  public static final class drawable {
    private drawable() {}

    public static int rn_edit_text_material = 0x7f080083;
    public static int splashscreen = 0x7f080084;
    public static int splashscreen_image = 0x7f080085;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 0x7f0a0005;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;
    public static int ic_launcher_foreground = 0x7f0d0001;
    public static int ic_launcher_round = 0x7f0d0002;
  }

  public static final class raw {
    private raw() {}

    public static int assets_www_index = 0x7f0e0000;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0f001d;
    public static int default_web_client_id = 0x7f0f0056;
    public static int expo_splash_screen_resize_mode = 0x7f0f0058;
    public static int expo_splash_screen_status_bar_translucent = 0x7f0f0059;
    public static int firebase_database_url = 0x7f0f0067;
    public static int gcm_defaultSenderId = 0x7f0f0068;
    public static int google_api_key = 0x7f0f006c;
    public static int google_app_id = 0x7f0f006d;
    public static int google_crash_reporting_api_key = 0x7f0f006e;
    public static int google_storage_bucket = 0x7f0f006f;
    public static int project_id = 0x7f0f0078;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f100007;
    public static int ResetEditText = 0x7f1000b2;
    public static int Theme_App_SplashScreen = 0x7f100104;
  }
}
