/*
 * Draws the cockpit overlay and, at night, its lit meter as textured strips, with optional
 * vertical shake and, in rain for vehicles other than the two bikes and the magic staff, five
 * fading drop layers in front. initStatus must run before drawDriversSheat: it copies the texture
 * ids and sets the per-vehicle depth, shake width from vehicle plus speed, and a drop fade factor
 * in static fields that each draw call then updates frame by frame.
 */
package jp.co.welsaza.flight.livewallpaper.object;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import jp.co.welsaza.flight.livewallpaper.gl.GLLight;
import jp.co.welsaza.flight.livewallpaper.gl.GLObjData;

/**
 * 運転席を表すクラスです。
 *
 */

public class DriversSheat {
	
	// プライベート変数定義
	private static Random sRnd = new Random();
	private static int sDriverSheatTexId;
	private static int sMeterTexId;
	private static final float[] WHITE = {1.0f, 1.0f, 1.0f, 1.0f}; 
	private static final float[] ZERO = {0.0f, 0.0f, 0.0f, 0.0f};
	private static final float WAVE_MAX = -1.0f;
	private static Integer sWaveWidth;
	private static float sWave;
	private static float sWaveChange;
	/**
	 * Per-layer drop alpha, staggered by 0.2 so the five layers fade out of step; each wraps back
	 * to 1 once it falls below 0.
	 */
	private static float[] sAlphaStart = {1.0f, 0.8f, 0.6f, 0.4f, 0.2f};
	private static boolean sVibrateFlg;
	/**
	 * Scales drop alpha and fade rate; starts at 0.25 for the glider or 0.3 otherwise and rises by
	 * 0.001 per rainy frame up to 1.
	 */
	private static float sAlphaAdjust;
	
	// 雨ドロップテクスチャID
	private static int[] sDropTexId;
	
	// パブリック変数定義
	
	// Z軸方向座標
	public static float sPosZ;

	/**
	 * 運転席のステータスを初期化します。
	 * 
	 * @param gl GL10オブジェクト
	 * @param sheatTypeSet　運転席の種類
	 * @param speedTypeSet　スピードメータの設定
	 * @param sheatTextureIds　運転席テクスチャIDセット	
	 * @param dropTextureIds　雨つぶテクスチャIDセット
	 * @param vibration　振動フラグ
	 */
	public static void initStatus(GL10 gl, int sheatTypeSet, int speedTypeSet, 
									int[] sheatTextureIds, int[] dropTextureIds,
									boolean vibration){
		// sheatTextureIds supplies the cockpit id then the meter id, and dropTextureIds must hold
		// at least five ids.
		sDriverSheatTexId = sheatTextureIds[0];
		sMeterTexId = sheatTextureIds[1];
		sDropTexId = new int[5];
		for(int i=0;i<5;i++){
			sDropTexId[i] = dropTextureIds[i];
		}
		if(sheatTypeSet==Constants.VEHICLE_GLIDER){
			sAlphaAdjust = 0.25f;
		}else{
			sAlphaAdjust = 0.3f;
		}
		// 振動処理の設定
		sWave = WAVE_MAX;
		sWaveChange = 0.0f;
		sVibrateFlg = vibration;
		
		// Z軸方向座標の設定
		switch(sheatTypeSet){
		case Constants.VEHICLE_CAR:
			sPosZ = 0.099f;
			break;
		case Constants.VEHICLE_BIKE_AMERICAN:
			sPosZ = 0.095f;
			break;
		case Constants.VEHICLE_BIKE_NAKED:
			sPosZ = 0.095f;
			break;
		case Constants.VEHICLE_PASSENGER_PLANE:
			sPosZ = 0.099f;
			break;
		case Constants.VEHICLE_GLIDER:
			sPosZ = 0.099f;
			break;
		case Constants.VEHICLE_SPACE_SHUTTLE:
			sPosZ = 0.099f;
			break;
		case Constants.VEHICLE_MAGIC_STAFF:
			sPosZ = 0.095f;
			break;
		}
		
		// 振動幅の設定
		switch(sheatTypeSet){
		case Constants.VEHICLE_CAR:
			sWaveWidth = 2;
			break;
		case Constants.VEHICLE_BIKE_AMERICAN:
			sWaveWidth = 2;
			break;
		case Constants.VEHICLE_BIKE_NAKED:
			sWaveWidth = 2;
			break;
		case Constants.VEHICLE_PASSENGER_PLANE:
			sWaveWidth = 1;
			break;
		case Constants.VEHICLE_GLIDER:
			sWaveWidth = 4;
			break;
		case Constants.VEHICLE_SPACE_SHUTTLE:
			sWaveWidth = 1;
			break;
		case Constants.VEHICLE_MAGIC_STAFF:
			sWaveWidth = 1;
			break;
		}
		// The speed code widens the shake, e.g. a car (2) at SPEED_700 (3) gives 5, so nextInt
		// draws 0..4 and steps of 0 to 0.4; nextInt needs a width of at least 1.
		switch(speedTypeSet){
		case Constants.SPEED_100:
			sWaveWidth += 0;
			break;
		case Constants.SPEED_300:
			sWaveWidth += 1;
			break;
		case Constants.SPEED_500:
			sWaveWidth += 2;
			break;
		case Constants.SPEED_700:
			sWaveWidth += 3;
			break;
		case Constants.SPEED_M1:
			sWaveWidth += 4;
			break;
		case Constants.SPEED_M2:
			sWaveWidth += 5;
			break;
		case Constants.SPEED_M3:
			sWaveWidth += 6;
			break;
		}
	}

	/**
	 * 運転席を表示します。
	 * 
	 * @param gl GL10オブジェクト
	 * @param xOffset 横方向オフセット
	 * @param dropStartFlg 雨つぶフラグ
	 * @param sheatTypeSet 運転席の種類
	 * @param speedTypeSet 速度設定
	 * @param weatherTypeSet　天気設定
	 */
	public static void drawDriversSheat(GL10 gl,float xOffset, boolean dropStartFlg, 
											int sheatTypeSet, int speedTypeSet, 
											int weatherTypeSet){
		gl.glPushMatrix();
		
		//振動処理
		if(sVibrateFlg){
			// Any wave at or above -1 gets a downward step and any below it an upward one, so
			// sWave hovers around -1; a zero draw leaves it still for that frame.
			sWave += sWaveChange;
			if(sWave >= WAVE_MAX){
				sWaveChange = -(float)sRnd.nextInt(sWaveWidth) / 10f;
			}else if(sWave <= 1.0f){
				sWaveChange = (float)sRnd.nextInt(sWaveWidth) / 10f;
			}
		}else{
			sWave = 0.0f;
		}
		// xOffset/25 shifts the cockpit sideways, e.g. 250 moves it by 10.
		gl.glTranslatef(xOffset/25.0f, 70.0f+sWave , DriversSheat.sPosZ);
		gl.glScalef(150.0f,150.0f,1.0f);
			
		// 雨ドロップ処理
		if(weatherTypeSet==Constants.WEATHER_RAIN
				&&sheatTypeSet!=Constants.VEHICLE_BIKE_AMERICAN
				&&sheatTypeSet!=Constants.VEHICLE_BIKE_NAKED
				&&sheatTypeSet!=Constants.VEHICLE_MAGIC_STAFF){
			if(dropStartFlg){
				gl.glDisable(GL11.GL_LIGHTING);
				// The layers sit at -0.0005 to -0.0001 relative to the cockpit, and the loop's
				// five 0.0001 steps bring the matrix back to the cockpit depth.
				gl.glTranslatef(0.0f,0.0f,-0.0005f);
				gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE);
				gl.glAlphaFunc(GL10.GL_GEQUAL, 0.1f);
				for(int k=0;k<5;k++){
					gl.glBindTexture(GL10.GL_TEXTURE_2D, sDropTexId[k]);
					
					gl.glColor4f(0.3f,0.3f,0.4f,sAlphaStart[k]*sAlphaAdjust);
					((GL11) gl).glDrawElements(GL10.GL_TRIANGLE_STRIP, GLObjData.sIndices.length, 
							GL10.GL_UNSIGNED_SHORT, 0);
					// 時間とともに色を薄くする
					sAlphaStart[k]-=(0.04f+speedTypeSet*0.01f)*sAlphaAdjust;
					if(sAlphaStart[k]<0){
						sAlphaStart[k]=1.0f;	
					}
					gl.glTranslatef(0.0f,0.0f,0.0001f);
				}
				gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE);
				if(sAlphaAdjust<1.0f){
					sAlphaAdjust+=0.001f;
				}
				gl.glEnable(GL11.GL_LIGHTING);
			}
		}
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, sDriverSheatTexId);
		// With blending off and the alpha test at 0.5, cockpit pixels are either opaque or
		// discarded; blending and a 0.0001 test are restored afterwards.
		gl.glDisable(GL11.GL_BLEND);
		gl.glAlphaFunc(GL10.GL_GEQUAL, 0.5f);
		((GL11) gl).glDrawElements(GL10.GL_TRIANGLE_STRIP, GLObjData.sIndices.length, 
				GL10.GL_UNSIGNED_SHORT, 0);
		
		gl.glEnable(GL11.GL_BLEND);
		
		// 夜のメーター表示
		if(GLLight.sMeterFlg){
			// White emission keeps the meter lit regardless of scene light; it is drawn 0.00005 in
			// front of the cockpit, and emission is reset to zero so later objects are unaffected.
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION,WHITE,0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, sMeterTexId);
			gl.glTranslatef(0.0f,0.0f,0.00005f);
			((GL11) gl).glDrawElements(GL10.GL_TRIANGLE_STRIP, GLObjData.sIndices.length, 
					GL10.GL_UNSIGNED_SHORT, 0);
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, ZERO, 0);
		}
		
		gl.glAlphaFunc(GL10.GL_GEQUAL ,0.0001f);
		gl.glEnable(GL11.GL_BLEND);
		gl.glPopMatrix();
	}

}
