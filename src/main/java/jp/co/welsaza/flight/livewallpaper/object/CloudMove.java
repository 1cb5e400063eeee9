/*
 * Keeps a static pool of Cloud objects and, on each moveClouds call, draws the active ones with
 * one of four textures and advances their depth, height, scale and spread. initStatus must run
 * first: it picks the clear-weather and cloudy counts from the quantity setting and fills the
 * array to the cloudy size. Clouds that pass the camera or drift off-view are reseeded through
 * Cloud.setPos, and in cloudy weather a count of such resets sets the flag that moveClouds
 * returns.
 */
package jp.co.welsaza.flight.livewallpaper.object;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import jp.co.welsaza.flight.livewallpaper.gl.GLObjData;

/**
 * 雲移動を表すクラスです。
 *
 */

public class CloudMove {
	
	// プライベート変数定義
	private static int sCloudsNo;
	private static int sCloudNo_Min;
	private static int sCloudNo_Max;
	private static float sEvacPos_X;
	private static float sSpeedRatio;
	private static int sCloudyCnt = 0;
	private static boolean sCloudyFlg = false;
	
	private static Cloud[] sClouds;
	
	
	/**
	 * 雲のステータスを初期化します。
	 * 
	 * @param quantityTypeSet 雲の量(0:すくない、1:ふつう、2:おおい)
	 */
	public static void initStatus(int quantityTypeSet){
		// Unknown settings fall back to the normal counts; CLOUD_MIN, for example, shows 35 clouds
		// in clear weather and allocates 70 for cloudy.
		switch(quantityTypeSet){
		case Constants.CLOUD_MIN:
			sCloudNo_Min = Constants.CLOUDS_NO_MIN_CLEAR;
			sCloudNo_Max = Constants.CLOUDS_NO_MIN_OTHER;
			break;
		case Constants.CLOUD_NORMAL:
			sCloudNo_Min = Constants.CLOUDS_NO_NORMAL_CLEAR;
			sCloudNo_Max = Constants.CLOUDS_NO_NORMAL_OTHER;
			break;
		case Constants.CLOUD_MAX:
			sCloudNo_Min = Constants.CLOUDS_NO_MAX_CLEAR;
			sCloudNo_Max = Constants.CLOUDS_NO_MAX_OTHER;
			break;
		default:
			sCloudNo_Min = Constants.CLOUDS_NO_NORMAL_CLEAR;
			sCloudNo_Max = Constants.CLOUDS_NO_NORMAL_OTHER;
		}
		sCloudsNo = sCloudNo_Min;
		// Sized to the larger cloudy count so sCloudsNo can switch between the two counts without
		// reallocating.
		sClouds = new Cloud[sCloudNo_Max];
		for(int i=0;i<sCloudNo_Max;i++){
			sClouds[i] = new Cloud();
		}
		sCloudyCnt = 0;
		sCloudyFlg = false;
	}

	/**
	 * 雲を移動させます。
	 * 
	 * @param gl　GL10オブジェクト
	 * @param speedAndDirection　速度と向きのパラメータ
	 * @param cloudTexNoA 雲テクスチャIDA
	 * @param cloudTexNoB 雲テクスチャIDB
	 * @param cloudTexNoC 雲テクスチャIDC
	 * @param cloudTexNoD 雲テクスチャIDD
	 * @param presentWeatherType 天況(0:晴れ、1:曇り)
	 * @param distance 走行距離
	 * @return 曇りフラグ
	 */
	public static boolean moveClouds(GL10 gl, float speedAndDirection, int cloudTexNoA, 
										int cloudTexNoB, int cloudTexNoC, int cloudTexNoD, 
										int presentWeatherType, float distance){
		// Cloud blending is set here and restored to SRC_ALPHA, ONE before returning.
		gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR,GL10.GL_ONE);
		// 走行距離により雲の移動速度の調整する
		if(distance<1.0f){
			sSpeedRatio = 0.3f + distance;
		}else{
			sSpeedRatio = 1.0f + distance;
		}
		// 画面上雲移動
		for(int i=0;i<sCloudsNo;i++){
			// Horizontal spread grows with mAngleX: mPos_X 10 at angle 30 gives 300, past the 280
			// limit applied when speedAndDirection is 0.
			sEvacPos_X = sClouds[i].mPos_X * sClouds[i].mAngleX;		
			// 可視範囲内だけ描画処理、平行移動（アニメーション）
			if(((speedAndDirection == 0)&&(sEvacPos_X <= 280))
				||((speedAndDirection <= -1)&&(sClouds[i].mDirectionFlg==false))
				||((speedAndDirection >= 1)&&(sClouds[i].mDirectionFlg==true))
			){
				gl.glPushMatrix();
				// テクスチャの種類の設定
				if(i%4 == 0){
					gl.glBindTexture(GL10.GL_TEXTURE_2D, cloudTexNoA);
				}else if(i%4 == 1){
					gl.glBindTexture(GL10.GL_TEXTURE_2D, cloudTexNoB);					
				}else if(i%4 == 2){
					gl.glBindTexture(GL10.GL_TEXTURE_2D, cloudTexNoC);					
				}else{
					gl.glBindTexture(GL10.GL_TEXTURE_2D, cloudTexNoD);					
				}
				if(sClouds[i].mDirectionFlg == true) {
					gl.glTranslatef(-sEvacPos_X + speedAndDirection ,sClouds[i].mPos_Y,sClouds[i].mPos_Z);
				} else {
					gl.glTranslatef(sEvacPos_X + speedAndDirection ,sClouds[i].mPos_Y ,sClouds[i].mPos_Z);
				}
				gl.glScalef(sClouds[i].mScaleSize,sClouds[i].mScaleSize,1.0f);
				((GL11) gl).glDrawElements(GL10.GL_TRIANGLE_STRIP, GLObjData.sIndices.length, 
						GL10.GL_UNSIGNED_SHORT, 0);
				gl.glPopMatrix();
			}
			// ▼条件:遠くに移動し、または見切れる位置まで移動してきた
			if(  (sClouds[i].mPos_Z >= 0 )
				||(sEvacPos_X > 1150)
				||(sClouds[i].mPos_Y >= 315)){
				// 天況が晴れの時
				if(presentWeatherType == Constants.WEATHER_CLEAR){
					sClouds[i].setPos(Constants.WEATHER_CLEAR);
					// Only cloud 0's reset changes the active count, so a switch between the clear
					// and cloudy counts waits until that cloud recycles.
					if(i == 0){
						sCloudsNo = sCloudNo_Min;
					}
				// 天況が曇りの時	
				}else{
					// With a maximum of 100 the counter stops at 101 and the flag latches true on
					// the 102nd cloudy reset; only initStatus clears it.
					if(sCloudyCnt <= sCloudNo_Max){
						sCloudyCnt++;
					}else if(sCloudyFlg == false){
						sCloudyFlg = true;
					}
					sClouds[i].setPos(Constants.WEATHER_CLOUDY);
					if(i == 0){
						sCloudsNo = sCloudNo_Max;
					}
				}
			}
			// 雲の動き方の設定（速度、回転、スケール変化）
			if(sClouds[i].mOverFlg==true){
				sClouds[i].mPos_Y += (int)(2*sSpeedRatio);
				if(presentWeatherType == Constants.WEATHER_CLEAR){
					sClouds[i].mScaleSize += sSpeedRatio;
				// 天況が曇りの時
				}else{
					sClouds[i].mScaleSize += 1.8f * sSpeedRatio;
				}
			}else{
				sClouds[i].mPos_Y -= (int)(2*sSpeedRatio);
				sClouds[i].mScaleSize += sSpeedRatio;
			}
			// Depth speed accelerates: mSpdZ starts at 0.01 and gains 0.0004 per frame, doubling
			// after 25 frames.
			sClouds[i].mSpdZ += 0.0004f;
			sClouds[i].mPos_Z += sClouds[i].mSpdZ * sSpeedRatio;
			sClouds[i].mAngleX += 0.3f * sSpeedRatio;
		}
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE);
		return sCloudyFlg;
	}
}
