package com.dalbevia;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int colorPrimary = 0x7f06005a;
    public static int colorPrimaryDark = 0x7f06005b;
    public static int iconBackground = 0x7f0600ce;
    public static int navigationBarColor = 0x7f060396;
    public static int splashscreen_background = 0x7f0603ca;
    public static int statusBarColor = 0x7f0603cc;
  }

  public static final class drawable {
    private drawable() {}

    public static int assets_iconwdark = 0x7f0800b0;
    public static int ic_launcher_background = 0x7f0801a3;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 0x7f0802e6;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 0x7f0802e7;
    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 0x7f0802e8;
    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 0x7f0802e9;
    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 0x7f0802ea;
    public static int rn_edit_text_material = 0x7f080325;
    public static int splashscreen_logo = 0x7f08032d;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 0x7f0b004c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f100000;
    public static int ic_launcher_foreground = 0x7f100001;
    public static int ic_launcher_round = 0x7f100002;
  }

  public static final class raw {
    private raw() {}

    public static int keep = 0x7f120001;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 0x7f120002;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 0x7f120003;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 0x7f120004;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 0x7f120005;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 0x7f120006;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 0x7f120007;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 0x7f120008;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 0x7f120009;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 0x7f12000a;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 0x7f12000b;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 0x7f12000c;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 0x7f12000d;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 0x7f12000e;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 0x7f12000f;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 0x7f120010;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 0x7f120011;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 0x7f120012;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 0x7f120013;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 0x7f120014;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f13001d;
    public static int expo_splash_screen_resize_mode = 0x7f1300e9;
    public static int expo_splash_screen_status_bar_translucent = 0x7f1300ea;
    public static int gcm_defaultSenderId = 0x7f1300f2;
    public static int google_api_key = 0x7f1300f3;
    public static int google_app_id = 0x7f1300f4;
    public static int google_crash_reporting_api_key = 0x7f1300f5;
    public static int google_storage_bucket = 0x7f1300f6;
    public static int project_id = 0x7f13019d;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f14000d;
    public static int Theme_App_SplashScreen = 0x7f140257;
  }
}
