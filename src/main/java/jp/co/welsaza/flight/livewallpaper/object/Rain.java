/*
 * Draws one full-screen rain layer per call, cycling three textures frame by frame and fading it
 * in from alpha 0 by 0.001 per drawn frame. initStatus stores the texture ids and resets alpha and
 * the night glow; drawRain does nothing when its flag is false, so the fade-in advances only while
 * rain is shown.
 */
package jp.co.welsaza.flight.livewallpaper.object;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import jp.co.welsaza.flight.livewallpaper.gl.GLLight;
import jp.co.welsaza.flight.livewallpaper.gl.GLObjData;

/**
 * 雨を表すクラスです。
 *
 */

public class Rain{

	// プライベート変数定義
	private static float sRainAlpha;
	private static float sRainNightColor;
	private static int sTexCnt = 0;
	private static int[] sRainTexId;

	/**
	 * 雨のステータスを初期化します。
	 * 
	 * @param gl GL10オブジェクト
	 * @param speedTypeSet 走行速度
	 * @param rainId1 雨テクスチャID1 
	 * @param rainId2 雨テクスチャID2
	 * @param rainId3 雨テクスチャID3
	 */
	public static void initStatus(GL10 gl, int speedTypeSet, 
									int rainId1, int rainId2, int rainId3){
		sRainTexId = new int[3];
		sRainTexId[0] = rainId1;
		sRainTexId[1] = rainId2;
		sRainTexId[2] = rainId3;
		sRainAlpha = 0.0f;
		sRainNightColor = 0.0f;
	}

	/**
	 * 雨を表示します。
	 * 
	 * @param gl　GL10オブジェクト
	 * @param xOffset　横方向オフセット
	 * @param speedTypeSet　走行速度設定
	 * @param presentWeatherType　雨表示フラグ
	 */
	public static void drawRain(GL10 gl, float xOffset, int speedTypeSet,
								boolean presentWeatherType){
		// 雨の表示、角度調整
		if(presentWeatherType){
			gl.glPushMatrix();
			gl.glBindTexture(GL10.GL_TEXTURE_2D, sRainTexId[sTexCnt%3]);
			gl.glDisable(GL11.GL_LIGHTING);
			// At night a faint emission, rising by 0.001 per frame to about 0.05, keeps the rain
			// visible; only initStatus resets it.
			if(GLLight.sCurrentTimeZone==Constants.TIME_ZONE_NIGHT){
				gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION,
										new float[]{sRainNightColor,sRainNightColor,
										sRainNightColor, 1.0f},0);
				if(sRainNightColor<0.05f){
					sRainNightColor+=0.001f;
				}
			}
			gl.glColor4f(0.5f,0.5f,0.5f,sRainAlpha);
			// Speeds other than 300 and 500 slide and slightly rotate the layer with xOffset; at
			// 300 and 500 it only rotates, more strongly, by a factor of 130 at SPEED_500 (2).
			if((speedTypeSet != Constants.SPEED_300)&&(speedTypeSet != Constants.SPEED_500)){
				gl.glRotatef(-(xOffset/5000.0f), 0.0f, 0.0f, 1.0f);
				gl.glTranslatef(xOffset/30.0f, 0.0f, 0.098f); 
				gl.glScalef(130.0f,100.0f,1.0f);
			}else{
				gl.glTranslatef(0.0f, 0.0f, 0.098f); 
				gl.glRotatef(-(xOffset/5000.0f)*(speedTypeSet*30+70), 0.0f, 0.0f, 1.0f);	
				gl.glScalef(100.0f,100.0f,1.0f);
			}
			((GL11) gl).glDrawElements(GL10.GL_TRIANGLE_STRIP, GLObjData.sIndices.length, 
					GL10.GL_UNSIGNED_SHORT, 0);
			gl.glPopMatrix();
			gl.glEnable(GL11.GL_LIGHTING);
			if(sRainAlpha<1.0f){
				sRainAlpha+=0.001f;
			}
			// Cycles 0, 1, 2 to match the %3 used when binding.
			if(sTexCnt>=2){
				sTexCnt = 0;
			}else{
				sTexCnt++;
			}
		}
	}
}
