package com.syvato.unity.referrer;

public final class R {
  private R() {}

  public static final class attr {
    public static final int alpha = 0x7f030005;
    public static final int backgroundTint = 0x7f030008;
    public static final int font = 0x7f03001c;
    public static final int fontProviderAuthority = 0x7f03001d;
    public static final int fontProviderCerts = 0x7f03001e;
    public static final int fontProviderFetchStrategy = 0x7f03001f;
    public static final int fontProviderFetchTimeout = 0x7f030020;
    public static final int fontProviderPackage = 0x7f030021;
    public static final int fontProviderQuery = 0x7f030022;
    public static final int fontStyle = 0x7f030024;
    public static final int fontWeight = 0x7f030026;

    private attr() {}
  }

  public static final class color {
    public static final int notification_action_color_filter = 0x7f050075;
    public static final int notification_icon_bg_color = 0x7f050076;
    public static final int notification_material_background_media_default_color = 0x7f050077;
    public static final int primary_text_default_material_dark = 0x7f050078;
    public static final int secondary_text_default_material_dark = 0x7f050079;

    private color() {}
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 0x7f06000e;
    public static final int compat_button_inset_vertical_material = 0x7f06000f;
    public static final int compat_button_padding_horizontal_material = 0x7f060010;
    public static final int compat_button_padding_vertical_material = 0x7f060011;
    public static final int compat_control_corner_material = 0x7f060012;
    public static final int notification_action_icon_size = 0x7f060065;
    public static final int notification_action_text_size = 0x7f060066;
    public static final int notification_big_circle_margin = 0x7f060067;
    public static final int notification_content_margin_start = 0x7f060068;
    public static final int notification_large_icon_height = 0x7f060069;
    public static final int notification_large_icon_width = 0x7f06006a;
    public static final int notification_main_column_padding_top = 0x7f06006b;
    public static final int notification_media_narrow_margin = 0x7f06006c;
    public static final int notification_right_icon_size = 0x7f06006d;
    public static final int notification_right_side_padding_top = 0x7f06006e;
    public static final int notification_small_icon_background_padding = 0x7f06006f;
    public static final int notification_small_icon_size_as_large = 0x7f060070;
    public static final int notification_subtext_size = 0x7f060071;
    public static final int notification_top_pad = 0x7f060072;
    public static final int notification_top_pad_large_text = 0x7f060073;

    private dimen() {}
  }

  public static final class drawable {
    public static final int notification_action_background = 0x7f070149;
    public static final int notification_bg = 0x7f07014a;
    public static final int notification_bg_low = 0x7f07014b;
    public static final int notification_bg_low_normal = 0x7f07014c;
    public static final int notification_bg_low_pressed = 0x7f07014d;
    public static final int notification_bg_normal = 0x7f07014e;
    public static final int notification_bg_normal_pressed = 0x7f07014f;
    public static final int notification_icon_background = 0x7f070150;
    public static final int notification_template_icon_bg = 0x7f070151;
    public static final int notification_template_icon_low_bg = 0x7f070152;
    public static final int notification_tile_bg = 0x7f070153;
    public static final int notify_panel_notification_icon_bg = 0x7f070154;

    private drawable() {}
  }

  public static final class id {
    public static final int action0 = 0x7f090024;
    public static final int action_container = 0x7f090025;
    public static final int action_divider = 0x7f090026;
    public static final int action_image = 0x7f090027;
    public static final int action_text = 0x7f090029;
    public static final int actions = 0x7f09002a;
    public static final int async = 0x7f090034;
    public static final int blocking = 0x7f09003a;
    public static final int cancel_action = 0x7f090041;
    public static final int chronometer = 0x7f090045;
    public static final int end_padder = 0x7f09004f;
    public static final int forever = 0x7f090089;
    public static final int icon = 0x7f0900a5;
    public static final int icon_group = 0x7f0900a6;
    public static final int info = 0x7f0900ab;
    public static final int italic = 0x7f0900ba;
    public static final int line1 = 0x7f0900c0;
    public static final int line3 = 0x7f0900c1;
    public static final int media_actions = 0x7f090161;
    public static final int none = 0x7f090190;
    public static final int normal = 0x7f090191;
    public static final int notification_background = 0x7f090192;
    public static final int notification_main_column = 0x7f090193;
    public static final int notification_main_column_container = 0x7f090194;
    public static final int right_icon = 0x7f0901a2;
    public static final int right_side = 0x7f0901a3;
    public static final int status_bar_latest_event_content = 0x7f0901ab;
    public static final int text = 0x7f0901bc;
    public static final int text2 = 0x7f0901bd;
    public static final int time = 0x7f0901c0;
    public static final int title = 0x7f0901c1;

    private id() {}
  }

  public static final class integer {
    public static final int cancel_button_image_alpha = 0x7f0a0001;
    public static final int status_bar_notification_info_maxnum = 0x7f0a000f;

    private integer() {}
  }

  public static final class layout {
    public static final int notification_action = 0x7f0b005a;
    public static final int notification_action_tombstone = 0x7f0b005b;
    public static final int notification_media_action = 0x7f0b005c;
    public static final int notification_media_cancel_action = 0x7f0b005d;
    public static final int notification_template_big_media = 0x7f0b005e;
    public static final int notification_template_big_media_custom = 0x7f0b005f;
    public static final int notification_template_big_media_narrow = 0x7f0b0060;
    public static final int notification_template_big_media_narrow_custom = 0x7f0b0061;
    public static final int notification_template_custom_big = 0x7f0b0062;
    public static final int notification_template_icon_group = 0x7f0b0063;
    public static final int notification_template_lines_media = 0x7f0b0064;
    public static final int notification_template_media = 0x7f0b0065;
    public static final int notification_template_media_custom = 0x7f0b0066;
    public static final int notification_template_part_chronometer = 0x7f0b0067;
    public static final int notification_template_part_time = 0x7f0b0068;

    private layout() {}
  }

  public static final class string {
    public static final int app_name = 0x7f100012;
    public static final int status_bar_notification_info_overflow = 0x7f1000cd;

    private string() {}
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 0x7f11002c;
    public static final int TextAppearance_Compat_Notification_Info = 0x7f11002d;
    public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f11002e;
    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f11002f;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f110030;
    public static final int TextAppearance_Compat_Notification_Media = 0x7f110031;
    public static final int TextAppearance_Compat_Notification_Time = 0x7f110032;
    public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f110033;
    public static final int TextAppearance_Compat_Notification_Title = 0x7f110034;
    public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f110035;
    public static final int Widget_Compat_NotificationActionContainer = 0x7f11003d;
    public static final int Widget_Compat_NotificationActionText = 0x7f11003e;

    private style() {}
  }

  public static final class styleable {
    public static final int[] ColorStateListItem = {
      0x010101a5, 0x0101031f, 0x7f030005
    };
    public static final int ColorStateListItem_android_color = 0;
    public static final int ColorStateListItem_android_alpha = 1;
    public static final int ColorStateListItem_alpha = 2;
    public static final int[] FontFamilyFont = {
      0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f03001c,
      0x7f030024, 0x7f030025, 0x7f030026, 0x7f030060
    };
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;
    public static final int[] FontFamily = {
      0x7f03001d, 0x7f03001e, 0x7f03001f, 0x7f030020, 0x7f030021, 0x7f030022,
      0x7f030023
    };
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int FontFamily_fontProviderSystemFontFamily = 6;

    private styleable() {}
  }
}
