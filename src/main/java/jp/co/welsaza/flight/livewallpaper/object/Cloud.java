/*
 * Holds one cloud's position, tilt, scale, side and depth speed, and reseeds them from a shared
 * Random in setPos; CloudMove reads and advances these public fields each frame and calls setPos
 * when a cloud leaves view.
 */
package jp.co.welsaza.flight.livewallpaper.object;

import java.util.Random;

/**
 * 雲を表すクラスです。
 *
 */

public class Cloud{

	// プライベート変数定義
	private static Random sRnd = new Random();

	// パブリック変数定義
	public Integer mPos_X;
	public Integer mPos_Y;
	public float mPos_Z;
	public float mAngleX;
	public float mScaleSize;
	public boolean mOverFlg;
	public boolean mDirectionFlg;
	public float mSpdZ;

	public Cloud(){
		mDirectionFlg = false;
		// The 1000 marker makes the first setPos scatter the cloud at a random depth in (-15, 0]
		// at scale 2; later calls, once Z is no longer 1000, restart it at -4.999 and scale 1.
		mPos_Z = 1000.0f;
		setPos(Constants.WEATHER_CLEAR);
	}

	/**
	 * 雲の座標を設定します。
	 *
	 * @param presentWeatherType 　天況(0:晴れ、1:曇り)
	 */
	public void setPos(int presentWeatherType){
		//X軸方向座標、Z軸方向座標、X軸回転角度、スケールサイズの設定
		if(mPos_Z==1000.0f){
			mPos_Z = - sRnd.nextFloat()*15.0f;
			mScaleSize = 2.0f;
			mAngleX = 30.0f;
		}else{
			mPos_Z = -4.999f;
			mScaleSize = 1.0f;
			mAngleX = 30.0f;
		}
		mPos_X = sRnd.nextInt(30);
		mDirectionFlg = sRnd.nextBoolean();

		//雲の高さの変更
		if(presentWeatherType==Constants.WEATHER_CLEAR){
			// nextInt(11) yields 0..10, so in clear weather mOverFlg is true 2 times in 11, while
			// in other weather it is false only on 0, so true 10 times in 11.
			if(sRnd.nextInt(11)>1){
				mOverFlg = false;
			}else{
				mOverFlg = true;
			}
		}else{
			if(sRnd.nextInt(11)<1){
				mOverFlg = false;
			}else{
				mOverFlg = true;
			}
		}
		mPos_Y = 0;
		mSpdZ = 0.01f;

	}

}
