package jp.co.welsaza.flight.livewallpaper;

public final class R {

	public static final class array {
		public static final int cloud_list_entries = 0x7f050004;
		public static final int speed_list_entries = 0x7f050001;
		public static final int time_list_entries = 0x7f050003;
		public static final int vehicle_list_entries = 0x7f050000;
		public static final int weather_list_entries = 0x7f050002;
	}

	public static final class attr {
		public static final int backgroundColor = 0x7f010000;
		public static final int requestInterval = 0x7f010001;
		public static final int refreshAnimation = 0x7f010002;
		public static final int visibility = 0x7f010003;
		public static final int testMode = 0x7f010004;
	}

	public static final class color {
		public static final int white = 0x7f060000;
		public static final int gray_white = 0x7f060001;
		public static final int solid_white = 0x7f060002;
		public static final int black = 0x7f060003;
		public static final int blue = 0x7f060004;
		public static final int cream = 0x7f060005;
		public static final int setting_line = 0x7f060006;
	}

	public static final class drawable {
		public static final int back_moya = 0x7f020000;
		public static final int background = 0x7f020001;
		public static final int cloud1 = 0x7f020002;
		public static final int cloud2 = 0x7f020003;
		public static final int cloud3 = 0x7f020004;
		public static final int cloud4 = 0x7f020005;
		public static final int continent = 0x7f020006;
		public static final int continent2 = 0x7f020007;
		public static final int continent3 = 0x7f020008;
		public static final int continent4 = 0x7f020009;
		public static final int continent_night = 0x7f02000a;
		public static final int continent_night2 = 0x7f02000b;
		public static final int continent_night3 = 0x7f02000c;
		public static final int continent_night4 = 0x7f02000d;
		public static final int drop1 = 0x7f02000e;
		public static final int drop1_glider = 0x7f02000f;
		public static final int drop2 = 0x7f020010;
		public static final int drop2_glider = 0x7f020011;
		public static final int drop3 = 0x7f020012;
		public static final int drop3_glider = 0x7f020013;
		public static final int drop4 = 0x7f020014;
		public static final int drop4_glider = 0x7f020015;
		public static final int drop5 = 0x7f020016;
		public static final int drop5_glider = 0x7f020017;
		public static final int flash = 0x7f020018;
		public static final int help_clouds = 0x7f020019;
		public static final int help_time = 0x7f02001a;
		public static final int help_time_realtime = 0x7f02001b;
		public static final int help_vehicle = 0x7f02001c;
		public static final int help_whether = 0x7f02001d;
		public static final int help_whether_random = 0x7f02001e;
		public static final int helpicon_cloud_1 = 0x7f02001f;
		public static final int helpicon_cloud_2 = 0x7f020020;
		public static final int helpicon_cloud_3 = 0x7f020021;
		public static final int helpicon_speed_01 = 0x7f020022;
		public static final int helpicon_speed_02 = 0x7f020023;
		public static final int helpicon_speed_03 = 0x7f020024;
		public static final int helpicon_speed_04 = 0x7f020025;
		public static final int helpicon_speed_05 = 0x7f020026;
		public static final int helpicon_speed_06 = 0x7f020027;
		public static final int helpicon_speed_07 = 0x7f020028;
		public static final int helpicon_time_1 = 0x7f020029;
		public static final int helpicon_time_2 = 0x7f02002a;
		public static final int helpicon_time_3 = 0x7f02002b;
		public static final int helpicon_time_4 = 0x7f02002c;
		public static final int helpicon_vehicle_1 = 0x7f02002d;
		public static final int helpicon_vehicle_2 = 0x7f02002e;
		public static final int helpicon_vehicle_3 = 0x7f02002f;
		public static final int helpicon_vehicle_4 = 0x7f020030;
		public static final int helpicon_vehicle_5 = 0x7f020031;
		public static final int helpicon_vehicle_6 = 0x7f020032;
		public static final int helpicon_vehicle_7 = 0x7f020033;
		public static final int helpicon_vehicle_8 = 0x7f020034;
		public static final int helpicon_weather_1 = 0x7f020035;
		public static final int helpicon_weather_2 = 0x7f020036;
		public static final int helpicon_weather_3 = 0x7f020037;
		public static final int helpicon_weather_4 = 0x7f020038;
		public static final int ic_menu_more = 0x7f020039;
		public static final int icon = 0x7f02003a;
		public static final int icon_setting = 0x7f02003b;
		public static final int meter_airplane_1 = 0x7f02003c;
		public static final int meter_bike1 = 0x7f02003d;
		public static final int meter_bike2 = 0x7f02003e;
		public static final int meter_car_1 = 0x7f02003f;
		public static final int meter_glider_1 = 0x7f020040;
		public static final int meter_magic_staff = 0x7f020041;
		public static final int meter_space_shuttle_1 = 0x7f020042;
		public static final int rain_300_1 = 0x7f020043;
		public static final int rain_300_2 = 0x7f020044;
		public static final int rain_300_3 = 0x7f020045;
		public static final int rain_500_1 = 0x7f020046;
		public static final int rain_500_2 = 0x7f020047;
		public static final int rain_500_3 = 0x7f020048;
		public static final int rain_700_1 = 0x7f020049;
		public static final int rain_700_2 = 0x7f02004a;
		public static final int rain_700_3 = 0x7f02004b;
		public static final int rain_mach1_1 = 0x7f02004c;
		public static final int rain_mach1_2 = 0x7f02004d;
		public static final int rain_mach1_3 = 0x7f02004e;
		public static final int rain_mach2_1 = 0x7f02004f;
		public static final int rain_mach2_2 = 0x7f020050;
		public static final int rain_mach2_3 = 0x7f020051;
		public static final int skybackground1 = 0x7f020052;
		public static final int skybackground2 = 0x7f020053;
		public static final int skybackground3 = 0x7f020054;
		public static final int star1 = 0x7f020055;
		public static final int star2 = 0x7f020056;
		public static final int star3 = 0x7f020057;
		public static final int star4 = 0x7f020058;
		public static final int star5 = 0x7f020059;
		public static final int star6 = 0x7f02005a;
		public static final int star_twinkle = 0x7f02005b;
		public static final int thunder1 = 0x7f02005c;
		public static final int thunder2 = 0x7f02005d;
		public static final int vehicle_airplane = 0x7f02005e;
		public static final int vehicle_bike1 = 0x7f02005f;
		public static final int vehicle_bike2 = 0x7f020060;
		public static final int vehicle_car = 0x7f020061;
		public static final int vehicle_glider = 0x7f020062;
		public static final int vehicle_magic_staff = 0x7f020063;
		public static final int vehicle_space_shuttle = 0x7f020064;
	}

	public static final class id {
		public static final int VibrateButton = 0x7f08001b;
		public static final int adproxy = 0x7f08001c;
		public static final int clouds_desc = 0x7f080018;
		public static final int clouds_icon = 0x7f080019;
		public static final int clouds_image = 0x7f08001a;
		public static final int clouds_title = 0x7f080017;
		public static final int ll_advice_root = 0x7f080000;
		public static final int relativelayout_clouds = 0x7f080016;
		public static final int relativelayout_speed = 0x7f080007;
		public static final int relativelayout_time = 0x7f080011;
		public static final int relativelayout_vehicle = 0x7f080002;
		public static final int relativelayout_weather = 0x7f08000c;
		public static final int speed_desc = 0x7f080009;
		public static final int speed_icon = 0x7f08000a;
		public static final int speed_image = 0x7f08000b;
		public static final int speed_title = 0x7f080008;
		public static final int sv_advice = 0x7f080001;
		public static final int time_desc = 0x7f080013;
		public static final int time_icon = 0x7f080014;
		public static final int time_image = 0x7f080015;
		public static final int time_title = 0x7f080012;
		public static final int vehicle_desc = 0x7f080004;
		public static final int vehicle_icon = 0x7f080005;
		public static final int vehicle_image = 0x7f080006;
		public static final int vehicle_title = 0x7f080003;
		public static final int weather_desc = 0x7f08000e;
		public static final int weather_icon = 0x7f08000f;
		public static final int weather_image = 0x7f080010;
		public static final int weather_title = 0x7f08000d;
	}

	public static final class layout {
		public static final int advice_dialog = 0x7f030000;
		public static final int setting = 0x7f030001;
	}

	public static final class string {
		public static final int advice_dlg_desc1_1 = 0x7f07002a;
		public static final int advice_dlg_desc1_2 = 0x7f07002b;
		public static final int advice_dlg_desc1_3 = 0x7f07002c;
		public static final int advice_dlg_desc2 = 0x7f07002d;
		public static final int advice_dlg_desc3 = 0x7f07002e;
		public static final int advice_dlg_desc4 = 0x7f07002f;
		public static final int advice_dlg_desc5 = 0x7f070030;
		public static final int advice_dlg_desc6 = 0x7f070031;
		public static final int advice_dlg_desc7 = 0x7f070032;
		public static final int advice_dlg_desc_random = 0x7f070034;
		public static final int advice_dlg_desc_realtime = 0x7f070033;
		public static final int advice_dlg_next = 0x7f070035;
		public static final int advice_dlg_ok = 0x7f070036;
		public static final int advice_dlg_title = 0x7f070029;
		public static final int app_name = 0x7f070000;
		public static final int description = 0x7f070001;
		public static final int quantity_of_cloud_dialogtitle = 0x7f070022;
		public static final int quantity_of_cloud_max = 0x7f070025;
		public static final int quantity_of_cloud_min = 0x7f070023;
		public static final int quantity_of_cloud_normal = 0x7f070024;
		public static final int quantity_of_cloud_title = 0x7f070021;
		public static final int setting = 0x7f070037;
		public static final int speed_100 = 0x7f07000e;
		public static final int speed_300 = 0x7f07000f;
		public static final int speed_500 = 0x7f070010;
		public static final int speed_700 = 0x7f070011;
		public static final int speed_M1 = 0x7f070012;
		public static final int speed_M2 = 0x7f070013;
		public static final int speed_M3 = 0x7f070014;
		public static final int speed_list_dialogtitle = 0x7f07000d;
		public static final int speed_list_title = 0x7f07000c;
		public static final int time_evening = 0x7f07001e;
		public static final int time_list_dialogtitle = 0x7f07001c;
		public static final int time_list_title = 0x7f07001b;
		public static final int time_morning = 0x7f07001d;
		public static final int time_night = 0x7f07001f;
		public static final int time_real_time = 0x7f070020;
		public static final int vehicle_bike_american = 0x7f070006;
		public static final int vehicle_bike_naked = 0x7f070007;
		public static final int vehicle_car = 0x7f070005;
		public static final int vehicle_glider = 0x7f070009;
		public static final int vehicle_list_dialogtitle = 0x7f070003;
		public static final int vehicle_list_title = 0x7f070002;
		public static final int vehicle_magic_staff = 0x7f07000b;
		public static final int vehicle_off = 0x7f070004;
		public static final int vehicle_passenger_plane = 0x7f070008;
		public static final int vehicle_space_shuttle = 0x7f07000a;
		public static final int vibrate_off = 0x7f070027;
		public static final int vibrate_on = 0x7f070026;
		public static final int vibrate_text = 0x7f070028;
		public static final int weather_clear = 0x7f070017;
		public static final int weather_cloudy = 0x7f070018;
		public static final int weather_list_dialogtitle = 0x7f070016;
		public static final int weather_list_title = 0x7f070015;
		public static final int weather_rain = 0x7f070019;
		public static final int weather_random = 0x7f07001a;
	}

	public static final class styleable {
		public static final int[] zentemex_ad_sdk_android_MasAdView = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
				0x7f010004 };
		public static final int zentemex_ad_sdk_android_MasAdView_backgroundColor = 0;
		public static final int zentemex_ad_sdk_android_MasAdView_refreshAnimation = 2;
		public static final int zentemex_ad_sdk_android_MasAdView_requestInterval = 1;
		public static final int zentemex_ad_sdk_android_MasAdView_testMode = 4;
		public static final int zentemex_ad_sdk_android_MasAdView_visibility = 3;
	}

	public static final class xml {
		public static final int wallpaper = 0x7f040000;
	}
}
