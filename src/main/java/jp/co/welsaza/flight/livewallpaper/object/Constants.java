/*
 * Gathers the integer codes, counts, drawable resource ids, projection values and preference keys
 * that the wallpaper's object classes switch on; every member is public static final.
 */
package jp.co.welsaza.flight.livewallpaper.object;

import jp.co.welsaza.flight.livewallpaper.R;

/**
 * 定数定義クラスです。
 *
 */
public class Constants {
	
	// 雲
	public static final int CLOUD_MIN = 0;
	public static final int CLOUD_NORMAL = 1;
	public static final int CLOUD_MAX = 2;
	public static final int CLOUDS_NO_MIN_CLEAR = 35;
	public static final int CLOUDS_NO_NORMAL_CLEAR = 50;
	public static final int CLOUDS_NO_MAX_CLEAR = 100;
	public static final int CLOUDS_NO_MIN_OTHER = 70;
	public static final int CLOUDS_NO_NORMAL_OTHER = 100;
	public static final int CLOUDS_NO_MAX_OTHER = 200;
	public static final int UNDERCLOUDS_NO_MIN = 15;
	public static final int UNDERCLOUDS_NO_NORMAL = 30;
	public static final int UNDERCLOUDS_NO_MAX = 40;
	
	// 星
	public static final int STARS_CNT = 8;
	/**
	 * RGBA quadruples with components in 0..1, the layout GL colour and material calls take.
	 */
	public static final float[] TWINCLE_COLOR = {0.6f,0.8f,0.8f,0.5f};
	public static final float[] TWINCLE_OFF = {0.0f,0.0f,0.0f,0.0f};
	
	// 天況
	public static final int WEATHER_CLEAR = 0;
	public static final int WEATHER_CLOUDY = 1;
	public static final int WEATHER_RAIN = 2;
	public static final int WEATHER_RANDOM = 3;
	
	// 天況の移行、時間帯
	public static final int MINUTES_PER_HOUR = 60;
	public static final int HOUR_MORNING_TIME = 330;
	public static final int HOUR_NOON_STARTTIME = 420;
	public static final int HOUR_EVENING_TIME = 1020;
	public static final int HOUR_NOON_ENDTIME  = 960;
	public static final int HOUR_NIGHT_STARTTIME  = 1140;
	public static final int HOUR_NIGHT_ENDTIME  = 295;
	/**
	 * Time-zone codes 0 to 3; Rain compares GLLight.sCurrentTimeZone with TIME_ZONE_NIGHT to add
	 * its night glow.
	 */
	public static final int TIME_ZONE_MORNING = 0;
	public static final int TIME_ZONE_EVENING = 1;
	public static final int TIME_ZONE_NIGHT = 2;
	public static final int TIME_ZONE_REAL_TIME = 3;
	
	// 運転席、メーター、雨のリソースID
	public static final int[] DRIVERSHEAT_RID = new int[] {R.drawable.vehicle_car, 
															R.drawable.vehicle_bike1, 
															R.drawable.vehicle_bike2,
															R.drawable.vehicle_airplane, 
															R.drawable.vehicle_glider,
															R.drawable.vehicle_space_shuttle, 
															R.drawable.vehicle_magic_staff};
	
	public static final int[] METER_RID = new int[] {R.drawable.meter_car_1, 
													R.drawable.meter_bike1, 
													R.drawable.meter_bike2,
													R.drawable.meter_airplane_1, 
													R.drawable.meter_glider_1,
													R.drawable.meter_space_shuttle_1, 
													R.drawable.meter_magic_staff};
	
	/**
	 * Seven rows of three rain frames, as many rows as there are SPEED_ codes; rows 0 and 1 repeat
	 * the 300 frames and rows 5 and 6 repeat the mach2 frames, and Rain.initStatus takes the three
	 * ids of one row.
	 */
	public static final int[][] RAIN_RID = new int[][] {{R.drawable.rain_300_1, 
													R.drawable.rain_300_2, 
													R.drawable.rain_300_3},
													{R.drawable.rain_300_1, 
													R.drawable.rain_300_2, 
													R.drawable.rain_300_3},
													{R.drawable.rain_500_1,
													R.drawable.rain_500_2, 
													R.drawable.rain_500_3},
													{R.drawable.rain_700_1, 
													R.drawable.rain_700_2, 
													R.drawable.rain_700_3},
													{R.drawable.rain_mach1_1,
													R.drawable.rain_mach1_2, 
													R.drawable.rain_mach1_3},
													{R.drawable.rain_mach2_1,
													R.drawable.rain_mach2_2,
													R.drawable.rain_mach2_3},
													{R.drawable.rain_mach2_1,
													R.drawable.rain_mach2_2,
													R.drawable.rain_mach2_3}};
	
	// GL11投影行列
	public static final float WIDTH = 5.0f;
	public static final float NEAR = 0.1f;
	public static final float FAR = 8.1f;
	
	// 走行パラメータ(SharedPreference用)
	public final static String TIME_ZONE = "TIME_ZONE";
	public final static String WEATHER = "WEATHER";
	public final static String SPEED = "SPEED";
	public final static String VEHICLE = "VEHICLE";
	public final static String VIBRATE = "VIBRATE";
	public final static String QUANTITY_OF_CLOUD = "QUANTITY_OF_CLOUD";
	
	// プリファレンス名
	public static final String PREFERENCE_NAME = "LiveWallpaperPrefs";
	
	// 走行速度
	public static final int SPEED_100 = 0;
	public static final int SPEED_300 = 1;
	public static final int SPEED_500 = 2;
	public static final int SPEED_700 = 3;
	public static final int SPEED_M1 = 4;
	public static final int SPEED_M2 = 5;
	public static final int SPEED_M3 = 6;
	
	// 乗り物
	public static final int VEHICLE_OFF = 0;
	public static final int VEHICLE_CAR = 1;
	public static final int VEHICLE_BIKE_AMERICAN = 2;
	public static final int VEHICLE_BIKE_NAKED = 3;
	public static final int VEHICLE_PASSENGER_PLANE = 4;
	public static final int VEHICLE_GLIDER = 5;
	public static final int VEHICLE_SPACE_SHUTTLE = 6;
	public static final int VEHICLE_MAGIC_STAFF = 7;
	public static final int VEHICLE_OTHER = 8;
	
	public static final String ADVICE_DIALOG = "ADVICE_DIALOG";
}
