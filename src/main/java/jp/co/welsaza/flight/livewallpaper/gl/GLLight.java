/*
 * Computes the color of one OpenGL light from the time of day and the weather, and derives star
 * and meter flags from that color. setLightColor(int) maps a time to a zone, stores the color of
 * the zone being left in sBeforlightColor and fades toward the target entry of LIGHT_COLOR.
 * setLightColor() instead runs a MAXTIME-step fade toward the current zone's color for a zoom-in.
 * setLight reads the result, updates sStarFlg, Star.sCountPlus and sMeterFlg, and gives the color
 * to GL_LIGHT0. All state is static and shared, so setWeather or setTimeZone must run before a
 * zoom-in fade starts.
 */
package jp.co.welsaza.flight.livewallpaper.gl;

import javax.microedition.khronos.opengles.GL10;

import jp.co.welsaza.flight.livewallpaper.object.Constants;
import jp.co.welsaza.flight.livewallpaper.object.Star;

/**
 * ライトの設定クラスです。<br>
 * 時間帯や、天気ごとにライトの色を決めています。<br>
 * <br>
 *
 */
public class GLLight
{
    /** 時間帯によって変わる回数 */
    public static final int MAXTIME =              70;

    /**
     * Zone codes double as the column index into LIGHT_COLOR, whose rows are clear, cloudy and
     * rain; cloudy and rain reuse their day color in the SUNRISE column.
     */
    private static final int MORNING =              0;
    private static final int SUNSET =               1;
    private static final int NIGHT =                2;
    private static final int SUNRISE =              3;

    // ライトカラー設定
    private static final float[] CLEAR_SUNRISE =    {1.0f  , 0.5f , 0.5f  , 1.0f};
    private static final float[] CLEAR_DAY =        {1.0f  , 1.0f , 1.0f  , 1.0f};  // 晴れ昼
    private static final float[] CLEAR_SUNSET =     {1.0f  , 0.2f , 0.1f  , 1.0f};
    private static final float[] CLEAR_NIGHT =      {0.01f , 0.01f, 0.015f, 1.0f};
    private static final float[] CLOUDY_DAY =        {0.3f , 0.28f, 0.23f , 1.0f};
    private static final float[] CLOUDY_SUNSET =     {0.23f, 0.21f, 0.16f , 1.0f};
    private static final float[] CLOUDY_NIGHT =      {0.028f, 0.024f, 0.014f, 1.0f};
    private static final float[] RAIN_DAY =          {0.30f, 0.32f, 0.32f, 1.0f};  // 雨
    private static final float[] RAIN_SUNSET =       {0.16f, 0.16f, 0.16f, 1.0f};
    private static final float[] RAIN_NIGHT =        {0.015f, 0.015f, 0.02f, 1.0f};

    /**
     * Color the current fade starts from; reloaded from LIGHT_COLOR when setLightColor(int) enters
     * a new band, and set to the finished color at the end of a zoom-in.
     */
    private static float[] sBeforlightColor = {1.0f  , 1.0f , 1.0f  , 1.0f};
    /**
     * Color actually passed to GL_LIGHT0; its red channel drives the star and meter thresholds.
     */
    private static float[] sLightColor = {1.0f  , 1.0f , 1.0f  , 1.0f};
    /**
     * A w of 0 makes GL_LIGHT0 a directional light shining from the direction (0, 5, 15), not a
     * point at that position.
     */
    private static float[] sLightPos = {0.0f, 5.0f, 15.0f, 0.0f};
    private static final int COLOR_LENGTH =         4;

    private static int sWeather = 0;
    /**
     * Zone used by setLight and the zoom-in fade; inside a transition band it lags sTimeZone until
     * the fade weight drops to 0.1 or less.
     */
    public static int sCurrentTimeZone=0;
    private static boolean sSunriseFlg = true;

    public static boolean sMeterFlg = false;
    private static final float METER_START = 0.06f;
    private static final float METER_END = 0.065f;

    /** 光の色 */
    public static final float[][][] LIGHT_COLOR=
    {
      //   モーニング, サンセット,         ナイト, サンライズ
        { CLEAR_DAY   , CLEAR_SUNSET   , CLEAR_NIGHT , CLEAR_SUNRISE,}, // 晴れ
        { CLOUDY_DAY  , CLOUDY_SUNSET  , CLOUDY_NIGHT , CLOUDY_DAY}, // 曇り
        { RAIN_DAY    , RAIN_SUNSET    , RAIN_NIGHT   , RAIN_DAY}, // 雨
    };

    // 星の表示フラグ
    public static int sStarFlg = 0;

    public static int sPercent = 0;
    /**
     * Weight of sBeforlightColor in the last fade, where 1 is all before color and 0 all target;
     * both setLightColor overloads overwrite it.
     */
    public static float sPercentManage = 0;
    /**
     * Zone whose color is the fade target; starting at 4, which matches no zone, forces the first
     * setLightColor(int) call to load a before color.
     */
    private static int sTimeZone = 4;

    /**
     * 現在の光の色の設定と、インクリメント回数の設定です。<br>
     *
     * @param weather 天気
     * @param time 時間帯
     */
    public static void setCurrentLightColor(int weather, int time)
    {
        // Weather goes first so the before color and the fade target come from the new row; it
        // also resets sPercent.
        setWeather(weather);
        setLightColor(time);
    }

    /**
     * ライトの設定を行います。<br>
     * gl.glLightfvで変更したい値、パラメータを設定します。<br>
     *
     * @param gl GL10
     */
    public static void setLight(GL10 gl)
    {
        if(sCurrentTimeZone == NIGHT){
            sSunriseFlg = false;
        } else{
            sSunriseFlg = true;
        }

        setStarFlag(sSunriseFlg);
        setMeterFlag();
        // ライト
        gl.glEnable(GL10.GL_LIGHT0);            // ライトを有効にする

        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, sLightColor, 0);
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, sLightColor, 0);
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, sLightColor, 0);
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, sLightPos, 0);
    }

    /**
     * 時間帯に応じた光の色を設定します。<br>
     *
     * @param time 時刻
     */
    public static void setLightColor(int time)
    {
        // 夜明け前まで
        if(time <= Constants.HOUR_NIGHT_ENDTIME){
            // 前回設定する光の色を現在の色に設定
            if(sTimeZone != NIGHT){
                // The before color is reloaded only on entering a band, so repeated calls within
                // one band keep fading from the same start color.
                setBeforLightColor(NIGHT);
                sTimeZone = NIGHT;
            }
            sPercentManage = 0.0f;
            sCurrentTimeZone = NIGHT;
        } else if((Constants.HOUR_NIGHT_ENDTIME < time) && (time <= Constants.HOUR_MORNING_TIME)){
            if(sTimeZone != SUNRISE){
                setBeforLightColor(NIGHT);
                sTimeZone = SUNRISE;
            }
            // Remaining distance to HOUR_MORNING_TIME over 35 is the before weight: 7 time units
            // left gives 0.2, so 20% night and 80% sunrise color.
            sPercentManage = (float)(Constants.HOUR_MORNING_TIME - time) / 35;
            // The reported zone switches only near the end of the fade; with integer times, 3
            // units left gives 3/35 ≈ 0.086 and switches, 4 gives 0.114 and does not.
            if(sPercentManage <= 0.1){
                sCurrentTimeZone = SUNRISE;
            }
        // 日の出から朝まで
        } else if((Constants.HOUR_MORNING_TIME < time) && (time <= Constants.HOUR_NOON_STARTTIME)){
            if(sTimeZone != MORNING){
                setBeforLightColor(SUNRISE);
                sTimeZone = MORNING;
            }
            sPercentManage = (float)(Constants.HOUR_NOON_STARTTIME - time) / 90;
            if(sPercentManage <= 0.1){
                sCurrentTimeZone = MORNING;
            }
        // 朝から昼
        } else if((Constants.HOUR_NOON_STARTTIME < time) && (time <= Constants.HOUR_NOON_ENDTIME)){
            if(sTimeZone != MORNING){
                setBeforLightColor(MORNING);
                sTimeZone = MORNING;
            }
            sPercentManage = 0.0f;
            sCurrentTimeZone = MORNING;
        // 徐々に夕日らしく
        } else if((Constants.HOUR_NOON_ENDTIME < time) && (time <= Constants.HOUR_EVENING_TIME)){
            if(sTimeZone != SUNSET){
                setBeforLightColor(MORNING);
                sTimeZone = SUNSET;
            }
            sPercentManage = (float)(Constants.HOUR_EVENING_TIME - time) / 60;
            if(sPercentManage <= 0.1){
                sCurrentTimeZone = SUNSET;
            }
        // 夕方〜
        } else if((Constants.HOUR_EVENING_TIME < time) && (time <= Constants.HOUR_NIGHT_STARTTIME)){
            if(sTimeZone != NIGHT){
                setBeforLightColor(SUNSET);
                sTimeZone = NIGHT;
            }
            sPercentManage = (float)(Constants.HOUR_NIGHT_STARTTIME - time) / 120;
            if(sPercentManage <= 0.1){
                sCurrentTimeZone = NIGHT;
            }
        // 夜
        } else if(Constants.HOUR_NIGHT_STARTTIME <= time){
            if(sTimeZone != NIGHT){
                setBeforLightColor(NIGHT);
                sTimeZone = NIGHT;
            }
            sPercentManage = 0.0f;
            sCurrentTimeZone = NIGHT;
        }

        // Linear fade per RGBA channel: at weight 0.5 from clear day to clear sunset, green goes
        // 1.0 × 0.5 + 0.2 × 0.5 = 0.6; alpha stays 1.0 because every table entry has alpha 1.0.
        for(int i = 0; i < COLOR_LENGTH; i++){
            sLightColor[i] = (sBeforlightColor[i] * sPercentManage)
                                + (LIGHT_COLOR[sWeather][sTimeZone][i] * (1 - sPercentManage));
        }
    }

    private static void setBeforLightColor(int timeZone)
    {
        for(int i = 0; i < COLOR_LENGTH; i++){
            sBeforlightColor[i] = LIGHT_COLOR[sWeather][timeZone][i];
        }
    }



    /**
     * ズームイン時の光の色の設定です。
     *
     *
     */
    public static void setLightColor()
    {
        // Weight falls linearly with sPercent: step 35 of 70 gives 0.5 and step 70 gives 0, so the
        // last step lands exactly on the target color.
        sPercentManage = (float)(MAXTIME - sPercent) / MAXTIME;
        if(sPercent <= MAXTIME){
            for(int i = 0; i < COLOR_LENGTH; i++){
                sLightColor[i] = (sBeforlightColor[i] * sPercentManage)
                                    + (LIGHT_COLOR[sWeather][sCurrentTimeZone][i] * (1 - sPercentManage));
            }
            // The finished color becomes the new before color, so the next zoom-in starts where
            // this one ended.
            if(sPercent == MAXTIME){
                for(int i = 0; i < COLOR_LENGTH; i++){
                    sBeforlightColor[i] = sLightColor[i];
                }
            }
            sPercent++;
        }
    }

    /**
     * 時間帯と光の色から sMeterFlg を設定します。
     */
    public static void setMeterFlag()
    {
        // The meter flag turns on only when the red channel is nearly dark, below 0.06 at NIGHT or
        // below 0.065 in MORNING; other zones always clear it.
        if((sCurrentTimeZone == NIGHT) && (sLightColor[0] < METER_START)){
            sMeterFlg = true;
        } else if((sCurrentTimeZone == MORNING) && (sLightColor[0] < METER_END)){
            sMeterFlg = true;
        } else {
            sMeterFlg = false;
        }
    }

    /**
     * 星を表示するか、しないかのフラグを設定します。
     *
     * 星は、徐々に静止するように設定しています。<br>
     * 星は静止フラグの時に点滅するようにしています。
     *
     * @param sunrise sunrise 日の出（falseの場合日の入り）
     *
     */
    public static void setStarFlag(boolean sunrise)
    {
        // Sunrise side: flag 1 at red 0.065 or less, flag 2 up to 0.135, hidden (0) above; only
        // the darkest range, 0.035 or less, sets Star.sCountPlus.
        if(sunrise){
            Star.sCountPlus = false;
            if(sLightColor[0] > 0.135){
                sStarFlg = 0;
            } else if(sLightColor[0] <= 0.035){
                sStarFlg = 1;
                Star.sCountPlus = true;
            } else if(sLightColor[0] <= 0.065){
                sStarFlg = 1;
            } else if(sLightColor[0] <= 0.135){
                sStarFlg = 2;
            }

        } else{
            // The setting side uses wider bounds and always sets Star.sCountPlus: below 0.035 flag
            // 1, below 0.215 flag 2, below 0.315 flag 3, above 0.315 hidden.
            Star.sCountPlus = true;
            if(sLightColor[0] > 0.315){
                sStarFlg = 0;
            } else if(sLightColor[0] < 0.035){
                sStarFlg = 1;
            } else if(sLightColor[0] < 0.215){
                sStarFlg = 2;
            } else if(sLightColor[0] < 0.315){
                sStarFlg = 3;
            }
        }
    }

    /**
     * 天気の設定です。<br>
     * ズームイン前に設定しないと前回の光の色を正しく取得できません。
     *
     * @param weather 天気
     */
    public static void setWeather(int weather)
    {
        sWeather = weather;
        sPercent = 0;
    }

    /**
     * timezone時点の光の色を設定するために用います。
     * ズームイン中は使用しない。
     * @param currentTimeZone 時間帯
     * @param weather 天気
     */
    public static void setTimeZone(int currentTimeZone, int weather)
    {
        // Weather goes first so later fades read the new row; the forced zone holds until
        // setLightColor(int) next assigns sCurrentTimeZone.
        setWeather(weather);

        //timezoneの設定をロケータ値の計算より優先
        sCurrentTimeZone = currentTimeZone;
        sPercent = 0;
    }
}
