/*
 * Live wallpaper service that draws a layered flight scene with OpenGL ES. GLFlightEngine loads
 * the shared preferences into static fields each time the wallpaper becomes visible.
 * GLFlightRenderer reads those same fields when the surface is created, to choose which textures
 * to load and which scene objects to set up, and again on every frame to choose what to draw. Each
 * frame is drawn back to front: ground background, lightning, continents, haze, stars, clouds,
 * then rain and the vehicle. A frame counter that runs to 2000 drives the periodic light update,
 * the star night type and, for the random weather setting, weather changes. All state is static,
 * so every engine instance shares it.
 */
package jp.co.welsaza.flight.livewallpaper.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLU;
import android.service.wallpaper.WallpaperService;

import java.util.Calendar;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import jp.co.welsaza.flight.livewallpaper.R;
import jp.co.welsaza.flight.livewallpaper.gl.GLLight;
import jp.co.welsaza.flight.livewallpaper.gl.GLMaterial;
import jp.co.welsaza.flight.livewallpaper.gl.GLObjData;
import jp.co.welsaza.flight.livewallpaper.gl.GLTexture;
import jp.co.welsaza.flight.livewallpaper.object.CloudMove;
import jp.co.welsaza.flight.livewallpaper.object.Constants;
import jp.co.welsaza.flight.livewallpaper.object.DriversSheat;
import jp.co.welsaza.flight.livewallpaper.object.Rain;
import jp.co.welsaza.flight.livewallpaper.object.Star;
import jp.co.welsaza.flight.livewallpaper.object.Thunder;
import jp.co.welsaza.flight.livewallpaper.object.UnderCloud;

public class MainLWPService extends LWPService {
    /**
     * Settings copied from shared preferences in onVisibilityChanged; onSurfaceCreated reads them
     * to choose textures and onDrawFrame reads them on every frame.
     */
    private static int sPrefsValue_Vehicle ;
    private static int sPrefsValue_Speed_Int;
    private static float sPrefsValue_Speed_Float;
    private static int sPrefsValue_Weather ;
    private static int sPrefsValue_Timezone;
    private static int sPrefsValue_CloudsNo;
    /**
     * Assigned last in onVisibilityChanged, after the preference fields; onSurfaceCreated waits
     * until it is true before reading them.
     */
    private static volatile boolean sVisibilityFlg;
    
    /**
     * Weather currently shown: 0 clear, 1 cloudy, 2 rain; set in onVisibilityChanged and changed
     * by randomWeather.
     */
    public static int sWeatherState = Constants.WEATHER_CLEAR;
    /**
     * Last state passed to GLLight.setWeather; randomWeather compares against it so GLLight is
     * only told about changes.
     */
    private static int sBeforeWeather = 0;
    /**
     * Scroll offset from onOffsetsChanged, passed to the layers each frame; clouds receive a third
     * of it.
     */
    private static float sOffset = 0.0f;
    /**
     * Replaced by the array from GLTexture.loadTexture in onSurfaceCreated; its slots follow the
     * order of the textId array built there.
     */
    private static int[] sTextureId = new int[26];
    /**
     * Result of CloudMove.moveClouds from the previous frame, because lightning is drawn before
     * the clouds are moved in onDrawFrame.
     */
    private static boolean sCloudyFlg = false;
    /**
     * Rerolled in randomWeather with a one in three chance; only checked when the weather setting
     * is 3.
     */
    private static boolean sThunderFlg;
    /**
     * Created in the GLFlightEngine constructor; onVisibilityChanged and the renderer both draw
     * from it.
     */
    private static Random sRand;
    /**
     * Single Calendar reused by getCurrentTime, which holds the service's lock while it uses it;
     * each call overwrites its time.
     */
    private static Calendar calendar = Calendar.getInstance();

    /**
     * Loaded in onVisibilityChanged; onSurfaceCreated reads the VIBRATE flag from it, which is why
     * it waits for sVisibilityFlg.
     */
    private static SharedPreferences sPrefs;

    
    
    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new GLFlightEngine();
    }

    /**
     * Minutes since local midnight, 0 to 1439: for example 14:35 gives 60 * 14 + 35 = 875.
     */
    public synchronized int getCurrentTime(long nowTimeMillis) {
    	calendar.setTimeInMillis(nowTimeMillis);
		return Constants.MINUTES_PER_HOUR * calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE);
	}
    
    /**
     * OpenGLを描画するレンダラ
     */
    private class GLFlightRenderer implements Renderer {
        // フレームカウンタ
        private int mCnt = 0;

        /**
         * Built in the GLFlightEngine constructor, so texture status is initialized once per
         * engine.
         */
        public GLFlightRenderer(Context ctx) {

            // テクスチャをアプリ開始の時に初期化
            GLTexture.initStatus(ctx);
        }

        /**
         * 初期化処理
         *
         * サーフェス生成時に呼ばれる
         */
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // 表示されてなかったら待ち
            while (!sVisibilityFlg) {
                // Polls every 10 ms and blocks this callback until the engine has loaded the
                // preferences and marked itself visible.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop keeps waiting.
                    e.printStackTrace();
                }
            }
            gl.glEnable(GL10.GL_TEXTURE_2D);
            // アルファブレンドを有効
            gl.glEnable(GL10.GL_BLEND);
            // Additive blending: the source is weighted by its alpha and added to what is already
            // drawn, so overlapping layers brighten instead of replacing each other.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            // 0.0001未満は描画しない
            gl.glEnable(GL10.GL_ALPHA_TEST);
            // Fragments with alpha below 0.0001 are discarded entirely.
            gl.glAlphaFunc(GL10.GL_GEQUAL, 0.0001f);
            // ライトを有効
            gl.glEnable(GL10.GL_LIGHTING);

            // VBOとマテリアルの設定
            GLObjData.setVboID(gl);
            GLMaterial.makeMaterialfv(gl);

            // Clears any previously loaded textures before this surface loads its own set.
            GLTexture.deleteTexture();
            // 各種テクスチャ読み込み
            int textId[] = { R.drawable.background, // 0:平原
                    R.drawable.cloud1, // 1:雲1
                    R.drawable.cloud2, // 2:雲2
                    R.drawable.cloud3, // 3:雲3
                    R.drawable.cloud4, // 4:雲4
                    // 晴れ/混合、または時間帯が自動の場合のみ星をロード
                    ((sPrefsValue_Weather == Constants.WEATHER_RANDOM || sPrefsValue_Weather == Constants.WEATHER_CLEAR
                            || sPrefsValue_Timezone == Constants.TIME_ZONE_REAL_TIME) ? R.drawable.star1
                            : 0), // 5:星1
                    ((sPrefsValue_Weather == Constants.WEATHER_RANDOM || sPrefsValue_Weather == Constants.WEATHER_CLEAR
                            || sPrefsValue_Timezone == Constants.TIME_ZONE_REAL_TIME) ? R.drawable.star2
                            : 0), // 6:星2
                    ((sPrefsValue_Weather == Constants.WEATHER_RANDOM || sPrefsValue_Weather == Constants.WEATHER_CLEAR
                            || sPrefsValue_Timezone == Constants.TIME_ZONE_REAL_TIME) ? R.drawable.star3
                            : 0), // 7:星3
                    ((sPrefsValue_Weather == Constants.WEATHER_RANDOM || sPrefsValue_Weather == Constants.WEATHER_CLEAR
                            || sPrefsValue_Timezone == Constants.TIME_ZONE_REAL_TIME) ? R.drawable.star4
                            : 0), // 8:星4
                    ((sPrefsValue_Weather == Constants.WEATHER_RANDOM || sPrefsValue_Weather == Constants.WEATHER_CLEAR
                            || sPrefsValue_Timezone == Constants.TIME_ZONE_REAL_TIME) ? R.drawable.star5
                            : 0), // 9:星5
                    ((sPrefsValue_Weather == Constants.WEATHER_RANDOM || sPrefsValue_Weather == Constants.WEATHER_CLEAR
                            || sPrefsValue_Timezone == Constants.TIME_ZONE_REAL_TIME) ? R.drawable.star6
                            : 0), // 10:星6
                    ((sPrefsValue_Weather == Constants.WEATHER_RANDOM || sPrefsValue_Weather == Constants.WEATHER_CLEAR
                            || sPrefsValue_Timezone == Constants.TIME_ZONE_REAL_TIME) ? R.drawable.star_twinkle
                            : 0), // 11:星まばたき
                    // 晴れ以外の場合は雷をロード
                    ((sPrefsValue_Weather != Constants.WEATHER_CLEAR) ? R.drawable.thunder1 : 0), // 12:雷
                    ((sPrefsValue_Weather != Constants.WEATHER_CLEAR) ? R.drawable.thunder2 : 0), // 13:雷
                    ((sPrefsValue_Weather == Constants.WEATHER_RANDOM || sPrefsValue_Weather == Constants.WEATHER_RAIN)
                            ? Constants.RAIN_RID[sPrefsValue_Speed_Int][0]
                            : 0), // 14:雨
                    ((sPrefsValue_Weather == Constants.WEATHER_RANDOM || sPrefsValue_Weather == Constants.WEATHER_RAIN)
                            ? Constants.RAIN_RID[sPrefsValue_Speed_Int][1]
                            : 0), // 15:雨
                    ((sPrefsValue_Weather == Constants.WEATHER_RANDOM || sPrefsValue_Weather == Constants.WEATHER_RAIN)
                            ? Constants.RAIN_RID[sPrefsValue_Speed_Int][2]
                            : 0), // 16:雨
                    (sPrefsValue_Vehicle != Constants.VEHICLE_OFF) ? Constants.DRIVERSHEAT_RID[sPrefsValue_Vehicle - 1]
                            : 0, // 17:乗り物の窓
                    (sPrefsValue_Vehicle != Constants.VEHICLE_OFF) ? Constants.METER_RID[sPrefsValue_Vehicle - 1]
                            : 0, // 18:メーター
                    R.drawable.skybackground1, // 19:雲下 背景1
                    R.drawable.skybackground2, // 20:雲下 背景2
                    R.drawable.skybackground3, // 21:雲下 背景3
                    ((sPrefsValue_Weather == Constants.WEATHER_RANDOM || sPrefsValue_Weather == Constants.WEATHER_RAIN)
                            ? ((sPrefsValue_Vehicle == Constants.VEHICLE_GLIDER) ? R.drawable.drop1_glider
                            : R.drawable.drop1)
                            : 0), // 22:雨(窓の水滴)
                    ((sPrefsValue_Weather == Constants.WEATHER_RANDOM || sPrefsValue_Weather == Constants.WEATHER_RAIN)
                            ? ((sPrefsValue_Vehicle == Constants.VEHICLE_GLIDER) ? R.drawable.drop2_glider
                            : R.drawable.drop2)
                            : 0), // 23:雨(窓の水滴)
                    ((sPrefsValue_Weather == Constants.WEATHER_RANDOM || sPrefsValue_Weather == Constants.WEATHER_RAIN)
                            ? ((sPrefsValue_Vehicle == Constants.VEHICLE_GLIDER) ? R.drawable.drop3_glider
                            : R.drawable.drop3)
                            : 0), // 24:雨(窓の水滴)
                    ((sPrefsValue_Weather == Constants.WEATHER_RANDOM || sPrefsValue_Weather == Constants.WEATHER_RAIN)
                            ? ((sPrefsValue_Vehicle == Constants.VEHICLE_GLIDER) ? R.drawable.drop4_glider
                            : R.drawable.drop4)
                            : 0), // 25:雨(窓の水滴)
                    ((sPrefsValue_Weather == Constants.WEATHER_RANDOM || sPrefsValue_Weather == Constants.WEATHER_RAIN)
                            ? ((sPrefsValue_Vehicle == Constants.VEHICLE_GLIDER) ? R.drawable.drop5_glider
                            : R.drawable.drop5)
                            : 0), // 26:雨(窓の水滴)
                    R.drawable.continent, // 27:大陸 昼
                    R.drawable.continent2, // 28:大陸 昼
                    R.drawable.continent_night, // 29:大陸 夜
                    R.drawable.continent_night2, // 30:大陸 夜
                    R.drawable.flash, // 31:雷の光
                    R.drawable.back_moya, // 32:もや
                    R.drawable.continent3, // 33:大陸 昼
                    R.drawable.continent4, // 34:大陸 昼
                    R.drawable.continent_night3, // 35:大陸 夜
                    R.drawable.continent_night4 };                 // 36:大陸 夜
            // Slots whose setting does not apply hold 0 instead of a resource id; later code reads
            // those slots only under the same conditions. Constants.RAIN_RID has a row for each
            // speed setting from 0 to 6, and vehicle minus 1 must be a valid index into
            // DRIVERSHEAT_RID and METER_RID.
            sTextureId = GLTexture.loadTexture(gl, textId);

            // Cloud quantity is applied on every surface creation, so a changed setting takes
            // effect here.
            CloudMove.initStatus(sPrefsValue_CloudsNo);
            // Same condition as the star slots 5 to 11 in textId.
            if (sPrefsValue_Weather == Constants.WEATHER_RANDOM || sPrefsValue_Weather == Constants.WEATHER_CLEAR
                    || sPrefsValue_Timezone == Constants.TIME_ZONE_REAL_TIME) {
                Star.initStatus(gl, sTextureId[5], sTextureId[6], sTextureId[7], sTextureId[8],
                    sTextureId[9], sTextureId[10], sTextureId[11]);
            }
            if (sPrefsValue_Weather != Constants.WEATHER_CLEAR) {
                // Slot 31, the flash, is loaded whatever the settings are, unlike slots 12 and 13.
                Thunder.initStatus(gl, sTextureId[12], sTextureId[13], sTextureId[31]);
            }
            if (sPrefsValue_Weather == Constants.WEATHER_RANDOM || sPrefsValue_Weather == Constants.WEATHER_RAIN) {
                Rain.initStatus(gl, sPrefsValue_Speed_Int, sTextureId[14], sTextureId[15], sTextureId[16]);
            }
            // Slots 17 and 18 go into text_id in order, and drop slots 22 to 26 fill drop_id;
            // vibration defaults to true when the key is absent.
            if(sPrefsValue_Vehicle != Constants.VEHICLE_OFF){
            	int[] text_id = new int[2];
            	int[] drop_id = new int[5];
            	text_id[0] = sTextureId[17];
            	text_id[1] = sTextureId[18];
            	for(int i =0;i<5;i++) drop_id[i] = sTextureId[22+i];
            	DriversSheat.initStatus(gl,
            	        sPrefsValue_Vehicle, sPrefsValue_Speed_Int, text_id, drop_id, sPrefs.getBoolean("VIBRATE",true));
            }
            // Always initialized, with sky slots 19 to 21 and the eight continent slots 27 to 30
            // and 33 to 36, which are loaded for every setting.
            UnderCloud.initStatus(gl,
                    sTextureId[19], sTextureId[20], sTextureId[21], sTextureId[27], sTextureId[28],
                    sTextureId[29], sTextureId[30],sTextureId[33], sTextureId[34],
                    sTextureId[35], sTextureId[36],sPrefsValue_Speed_Float,sPrefsValue_CloudsNo);
        }

        /**
         * 画面の大きさが変化したときの処理
         */
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            gl.glViewport(0, 0, width, height);
            // Half-width is fixed at 5 and the height follows the aspect ratio: 1080x1920 gives a
            // top of 5 * 1920 / 1080 ≈ 8.89. The far plane of 8.1 keeps layers at z -5 in range,
            // because the eye sits at z 1.
            gl.glFrustumf(-Constants.WIDTH, Constants.WIDTH, -Constants.WIDTH * height / width, Constants.WIDTH
                    * height / width, Constants.NEAR, Constants.FAR);

        }

        /**
         * 画面更新時の描画処理
         *
         * onSurfaceCreated, onSurfaceChangedの後に呼ばれる
         */
        public void onDrawFrame(GL10 gl) {
            // 画面のクリア(テクスチャのみ使用しているときはいらない(覆うだけなので))
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

            // ビューの描画(変化させる)
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            // 単位行列をロード
            gl.glLoadIdentity();
            // 画面変更
            GLU.gluLookAt(gl, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
            // Isolates the background's translate and scale from the layers drawn after it.
            gl.glPushMatrix();
            // ラジオボタンで選んだ時間帯の処理
            if (sPrefsValue_Timezone == Constants.TIME_ZONE_REAL_TIME) { //時間帯が自動の場合
                // mCnt starts at 0, so the very first frame also computes the light, then every
                // 100 frames after that.
                if (mCnt % 100 == 0) { //100フレームごとに時間を取得して明るさを計算
                    GLLight.setLightColor(getCurrentTime(System.currentTimeMillis()));
                }
            } else { //時間帯が自動以外の場合
                // Fixed time zone: setLightColor is called on each frame while GLLight.sPercent is
                // at most 70.
                if (70 >= GLLight.sPercent) { //70%を超える場合は無視
                    GLLight.setLightColor();
                }
            }
			// Applied on every frame, after any color update above.
			GLLight.setLight(gl);

            // 変形の実行
            gl.glTranslatef(0f, 0f, -5f);
            // The haze layer below uses the same scale at z -4.95, just in front of this
            // background.
            gl.glScalef(500f, 550f, 1.0f);
            // 平原背景表示処理
            gl.glBindTexture(GL10.GL_TEXTURE_2D, sTextureId[0]);
            ((GL11) gl).glDrawElements(GL10.GL_TRIANGLE_STRIP, GLObjData.sIndices.length,
                    GL10.GL_UNSIGNED_SHORT, 0);
            gl.glPopMatrix();

            // 稲妻表示処理
            if (sCloudyFlg) {
                // && binds tighter than ||: drawn for weather setting 1 or 2, or for setting 3
                // when sThunderFlg is set and the state is not clear.
                if (sPrefsValue_Weather == Constants.WEATHER_RANDOM
                        && sThunderFlg && sWeatherState != Constants.WEATHER_CLEAR
                        || (sPrefsValue_Weather == Constants.WEATHER_CLOUDY)
                        || sPrefsValue_Weather == Constants.WEATHER_RAIN) {
                        Thunder.drawFlash(gl, sWeatherState);
                }
            }

            //大陸の表示処理
            UnderCloud.moveUClouds(gl, sOffset);
            // もやの表示
            gl.glPushMatrix();
            {
                // Slightly nearer than the background at -5, so the haze covers it.
                gl.glTranslatef(0f, 0f, -4.95f);
                gl.glScalef(500f, 550f, 1.0f);
                // 背景表示処理
                gl.glBindTexture(GL10.GL_TEXTURE_2D, sTextureId[32]);
                ((GL11) gl).glDrawElements(GL10.GL_TRIANGLE_STRIP,
                        GLObjData.sIndices.length,
                        GL10.GL_UNSIGNED_SHORT, 0);
            }
            gl.glPopMatrix();

            //星フラグが立っていて天候が晴れか混合の場合、星の表示処理を実行
            if(GLLight.sStarFlg >0&&(sPrefsValue_Weather == Constants.WEATHER_RANDOM||sPrefsValue_Weather == Constants.WEATHER_CLEAR)){
                // Stars are drawn in the clear state, and in cloudy or rain only while
                // Star.sLightColor is still positive.
                if(sWeatherState != Constants.WEATHER_CLOUDY && sWeatherState != Constants.WEATHER_RAIN || (Star.sLightColor>0.0f)){
                    Star.drawStarBackground(gl,sOffset);
                }
            } else {
                // Rerolled only on the frame where mCnt has reached 2000, just before the counter
                // is reset below.
                if(mCnt >= 2000) {
                    Star.sNightType = sRand.nextBoolean();
                }
            }
            //雲の動く処理を実行
            sCloudyFlg = CloudMove.moveClouds(gl, sOffset/3,
                    sTextureId[1], sTextureId[2], sTextureId[3], sTextureId[4],
                    sWeatherState,sPrefsValue_Speed_Float);
            // The order depends on the vehicle: 1, 4, 5 and 6 draw rain before the vehicle, 2, 3
            // and 7 draw the vehicle first, 0 draws rain only, and other values draw neither.
            if (sWeatherState == Constants.WEATHER_RAIN) {
            	switch(sPrefsValue_Vehicle){
            	case Constants.VEHICLE_OFF:
            		Rain.drawRain(gl,sOffset,sPrefsValue_Speed_Int,sCloudyFlg);
            		break;
            	case Constants.VEHICLE_CAR:
            	case Constants.VEHICLE_PASSENGER_PLANE:
            	case Constants.VEHICLE_GLIDER:
            	case Constants.VEHICLE_SPACE_SHUTTLE:
                        Rain.drawRain(gl,sOffset,sPrefsValue_Speed_Int,sCloudyFlg);
                        DriversSheat.drawDriversSheat(gl,sOffset,sCloudyFlg,
                                sPrefsValue_Vehicle,sPrefsValue_Speed_Int,sWeatherState);
            		break;
            	case Constants.VEHICLE_BIKE_AMERICAN:
            	case Constants.VEHICLE_BIKE_NAKED:
            	case Constants.VEHICLE_MAGIC_STAFF:
                        DriversSheat.drawDriversSheat(gl,sOffset,sCloudyFlg,
                            sPrefsValue_Vehicle,sPrefsValue_Speed_Int,sWeatherState);
                        Rain.drawRain(gl,sOffset,sPrefsValue_Speed_Int,sCloudyFlg);
            		break;
				}
            } else if(sPrefsValue_Vehicle != Constants.VEHICLE_OFF) {
                // Without rain, the vehicle is drawn on its own whenever one is selected.
                DriversSheat.drawDriversSheat(gl,sOffset,sCloudyFlg,
                        sPrefsValue_Vehicle,sPrefsValue_Speed_Int,sWeatherState);
            }

            //2000フレームごとに、天候が混合の場合は天気をランダムに変える
            if (sPrefsValue_Weather == Constants.WEATHER_RANDOM
                    && mCnt >= 2000) {
                // The counter resets at 2000 in both branches; only setting 3 rerolls the weather.
                mCnt = 0;
                // With the automatic time zone, the reroll needs GLLight.sPercentManage to be
                // exactly 0.0; otherwise this cycle is skipped and the next chance comes 2000
                // frames later.
                if (sPrefsValue_Timezone == Constants.TIME_ZONE_REAL_TIME 
                        && GLLight.sPercentManage == 0.0f) { //天候が混合、時間帯が自動の場合で、かつ明るさの算出が完成している場合に天気をランダムに変更
                    randomWeather();
                } else if (sPrefsValue_Timezone != Constants.TIME_ZONE_REAL_TIME){ //天候が混合、かつ時間帯指定がされている場合に天気をランダムに変更
                    randomWeather();
                }
            } else if(mCnt>= 2000){
                mCnt = 0;        
            }
            // Incremented after the checks, so the frame after a reset sees 1 and the light update
            // hits 100, 200 and so on up to 2000.
            mCnt++;

        }

        //天候をランダムに変更する
        public void randomWeather() {
            // Clear goes to cloudy when nextInt() % 3 is 0. Cloudy changes when nextInt() % 5 is
            // not 0, to rain if a second draw % 5 is 0, otherwise back to clear. Rain returns to
            // cloudy when nextInt() % 2 is 0.
            switch (sWeatherState) {
                case Constants.WEATHER_CLEAR: // 晴れ
                    if (sRand.nextInt()%3 == 0) {
                        sWeatherState = Constants.WEATHER_CLOUDY;
                    }
                    break;

                case Constants.WEATHER_CLOUDY: // 曇り
                    if (sRand.nextInt()%5 != 0) {
                        if (sRand.nextInt()%5 == 0) {
                            sWeatherState = Constants.WEATHER_RAIN;
                        } else {
                            sWeatherState = Constants.WEATHER_CLEAR;
                        }
                    }
                    break;

                case Constants.WEATHER_RAIN: // 雨
                    if (sRand.nextInt()%2 == 0) {
                        sWeatherState = Constants.WEATHER_CLOUDY;
                    }
                    break;
            }
                // Rerolled only when the result is not clear, so the flag keeps its old value
                // through clear periods.
                if(sWeatherState != Constants.WEATHER_CLEAR){
                    if(sRand.nextInt(3)==0)
                        sThunderFlg = true;
                    else
                        sThunderFlg = false;
                }
        		// GLLight is told only when the state actually changed.
        		if(sBeforeWeather!=sWeatherState) {
        			GLLight.setWeather(sWeatherState); 
        			sBeforeWeather = sWeatherState;
        		}
        }
    }

    
    

    private class GLFlightEngine extends GLEngine {

        public GLFlightEngine() {
        	 // The field is static, so each new engine replaces the Random used by every engine.
        	 sRand = new Random();
            // GL描画クラス設定
            setRenderer(new GLFlightRenderer(getApplication()));
            // 描画モード設定
            setRenderMode(RENDERMODE_CONTINUOUSLY);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                float xOffsetStep, float yOffsetStep, int xPixelOffset,
                int yPixelOffset) {
            // xOffset 0 to 1 maps to 2500 to -2500: 0.5 gives 0 and 0.75 gives -1250.
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
                    xPixelOffset, yPixelOffset);
            // スクロール位置から描画オフセットを算出
            sOffset = -(5000 * (xOffset - 0.5f));

        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                // Every setting is reread each time the wallpaper is shown, so changes made while
                // it was hidden apply here.
                sPrefs = getSharedPreferences("LiveWallpaperPrefs",Context.MODE_PRIVATE);

                sPrefsValue_Vehicle    = sPrefs.getInt("VEHICLE", 0);
                sPrefsValue_Speed_Int  = sPrefs.getInt("SPEED", 0);
                // 0 maps to 0.1, 1 to 5 map to the same float, and any other value gives 0.0.
                switch (sPrefsValue_Speed_Int) {
                case Constants.SPEED_100:
                    sPrefsValue_Speed_Float=0.1f;
                    break;
                case Constants.SPEED_300:
                    sPrefsValue_Speed_Float=1.0f;
                    break;
                case Constants.SPEED_500:
                    sPrefsValue_Speed_Float=2.0f;
                    break;
                case Constants.SPEED_700:
                    sPrefsValue_Speed_Float=3.0f;
                    break;
                case Constants.SPEED_M1:
                    sPrefsValue_Speed_Float=4.0f;
                    break;
                case Constants.SPEED_M2:
                    sPrefsValue_Speed_Float=5.0f;
                    break;
                default:
                    sPrefsValue_Speed_Float=0.0f;
                }
                sPrefsValue_Weather    = sPrefs.getInt("WEATHER", 0);
                sPrefsValue_Timezone   = sPrefs.getInt("TIME_ZONE", 0);//時間帯
                sPrefsValue_CloudsNo   = sPrefs.getInt("QUANTITY_OF_CLOUD", 0);//雲の量

                // Setting 3 picks a random starting state from 0 to 2; any other value is used
                // directly as the state.
                if(sPrefsValue_Weather == Constants.WEATHER_RANDOM)
                    sWeatherState = sRand.nextInt(3); //0:晴れ 1:曇り 2:雨 ランダムで決める
                else sWeatherState = sPrefsValue_Weather;
                // Synced so the first randomWeather call only notifies GLLight if the state really
                // changes.
                sBeforeWeather = sWeatherState;
                // Automatic time zone computes the light from the current minute of the day;
                // otherwise it uses the chosen zone.
                if(sPrefsValue_Timezone == Constants.TIME_ZONE_REAL_TIME){
                    GLLight.setCurrentLightColor(sWeatherState,getCurrentTime(System.currentTimeMillis()));
                } else {
                    GLLight.setTimeZone(sPrefsValue_Timezone,sWeatherState);
                }
            } else {
                // Textures are loaded again only in onSurfaceCreated.
                GLTexture.deleteTexture();
            }
            // Written after the preference fields so that onSurfaceCreated, waiting on this flag,
            // finds them filled.
            sVisibilityFlg = visible;
        }
    }
}
