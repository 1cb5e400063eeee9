/*
 * Draws the sky background and its twinkling stars each frame, keeping all state in static fields
 * so one set of textures and one light level is shared by every call. initStatus must run first:
 * it stores the six background texture ids and the twinkle texture id, and it picks night type A
 * or B at random. drawStarBackground chooses the background texture from GLLight.sStarFlg and the
 * night type. It ramps sLightColor up or down as sCountPlus says and uses that level as the
 * emission color. In stage 1 it also overlays eight twinkling stars.
 */
package jp.co.welsaza.flight.livewallpaper.object;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import jp.co.welsaza.flight.livewallpaper.gl.GLLight;
import jp.co.welsaza.flight.livewallpaper.gl.GLObjData;
import jp.co.welsaza.flight.livewallpaper.service.MainLWPService;

public class Star {
	private static Random sRnd = new Random();

	private static int sStar_TwincleTexId,
	 				   sTwincle_StatusCnt,
	 				   sTwincle_StatusCnt_End,
	 				   sStarTexID_A1,
	 				   sStarTexID_A2,
	 				   sStarTexID_A3,
	 				   sStarTexID_B1,
	 				   sStarTexID_B2,
	 				   sStarTexID_B3;
	
	public static float sLightColor = 1.0f;
	
	/**
	 * Reused every frame as the RGBA emission color, with all four parts set to sLightColor.
	 */
	private static float[] sStars_lightColor = new float[4];
	/**
	 * Records which stage last reset the level: true after stage 3 or the default stage ran, false
	 * after stage 2, so each change of stage resets the level only once.
	 */
	private static boolean sBackgroundChange = false;
	
	//twinkling star position x, y and scale (first 8 for night type A, last 8 for night type B)
	private static final float[][] STAR_TRANSLATE = {{-600f, 100f, 4f}, {190f, 194f, 4f},
			{520f, 50f, 5f}, {10f, 41f, 3f}, {600f, 200f, 2f}, {-270f, 60f, 3f},
			{-420f, 200f, 4f}, {410f, 155f, 2f}, {-470f, 60f, 3f}, {-650f, -20f, 1f},
			{-370f, 200f, 1f}, {170f, 190f, 1f}, {570f, 100f, 3f}, {-115f, 60f, 2f},
			{-200f, 200f, 3f}, {0f, 60f, 3f}};
	
	public static boolean sCountPlus,
	 					  sNightType;
	/*+++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 * Function:	initStatus
	 * Arguments:	gl       GL10 instance
	 * Return:		none
	 *+++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 */
	public static void initStatus(GL10 gl, int starTexId1, int starTexId2, int starTexId3, int starTexId4, int starTexId5, int starTexId6, int twincle_texId){
		sStarTexID_A1 =  starTexId1;
		sStarTexID_A2 =  starTexId2;
		sStarTexID_A3 =  starTexId3;
		sStarTexID_B1 =  starTexId4;
		sStarTexID_B2 =  starTexId5;
		sStarTexID_B3 =  starTexId6;
		
		sStar_TwincleTexId = twincle_texId;
		// The night type fixes both the background texture set (A or B) and which half of
		// STAR_TRANSLATE the twinkles use.
		sNightType = sRnd.nextBoolean();
	}
	
	/*+++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 * Function:	drawStarBackground
	 * Arguments:	gl       GL10 instance
	 * 	 			offsetX  X-axis offset
	 * Return:		none
	 *+++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 */
	public static void drawStarBackground(GL10 gl, float offsetX){
		
		//set background model
		gl.glPushMatrix();
			// The background moves at a thirteenth of the offset, e.g. offsetX 130 shifts it 10
			// units.
			gl.glTranslatef(offsetX/13, 0.0f, -4.949f);
			gl.glScalef(500f, 500f, 1f);
			
			if(GLLight.sStarFlg == 3){
				// On entering stage 3 the level restarts at 0 only when counting up; when counting
				// down it keeps its current value.
				if(!sBackgroundChange){
					if(sCountPlus)
						sLightColor = 0;
					sBackgroundChange = true;
				}
				// At 0.002 per frame a climb from 0 to 1 takes 500 frames; the fall is twice as
				// fast.
				if(sCountPlus)
					sLightColor += 0.002;
				else
					sLightColor -= 0.004;
				// Any weather but clear takes a further 0.02 each frame, so even while counting up
				// the level drops by 0.018 and stays clamped at 0.
				if(MainLWPService.sWeatherState != Constants.WEATHER_CLEAR){
					sLightColor -= 0.02;
				}
				if(sNightType)
					gl.glBindTexture(GL10.GL_TEXTURE_2D, sStarTexID_A3);
				else
					gl.glBindTexture(GL10.GL_TEXTURE_2D, sStarTexID_B3);
			}else if(GLLight.sStarFlg == 2){
				// Coming from another stage, stage 2 restarts from 0 when counting up or from 1
				// when counting down.
				if(sBackgroundChange){
					if(sCountPlus)
						sLightColor = 0;
					else
						sLightColor = 1.0f;
					sBackgroundChange = false;
				}
				if(sCountPlus)
					sLightColor += 0.002;
				else
					sLightColor -= 0.002;
				if(MainLWPService.sWeatherState != Constants.WEATHER_CLEAR){
					sLightColor -= 0.02;
				}
				if(sNightType)
					gl.glBindTexture(GL10.GL_TEXTURE_2D, sStarTexID_A2);
				else
					gl.glBindTexture(GL10.GL_TEXTURE_2D, sStarTexID_B2);
			}else{
				if(!sBackgroundChange){
					if(sCountPlus)
						sLightColor = 0;
					sBackgroundChange = true;
				}	
				// The default stage steps 0.005 per frame, so a full ramp takes 200 frames.
				if(sCountPlus)
					sLightColor += 0.005;
				else
					sLightColor -= 0.005;
				if(MainLWPService.sWeatherState != Constants.WEATHER_CLEAR){
					sLightColor -= 0.02;
				}
				if(sNightType)
					gl.glBindTexture(GL10.GL_TEXTURE_2D, sStarTexID_A1);			
				else
					gl.glBindTexture(GL10.GL_TEXTURE_2D, sStarTexID_B1);			
			}
			
			// The clamp keeps the emission inside 0 to 1 whatever the step sizes and the weather
			// penalty add up to.
			if(sLightColor > 1.0f)
				sLightColor = 1.0f;
			else if(sLightColor < 0.0f)
				sLightColor = 0.0f;
			
			//set material color from light level
			for(int c = 0;c<4;c++){
				sStars_lightColor[c] = sLightColor;
			}
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, sStars_lightColor, 0);

			((GL11)gl).glDrawElements(GL10.GL_TRIANGLE_STRIP, GLObjData.sIndices.length, GL10.GL_UNSIGNED_SHORT, 0);
		
			gl.glPopMatrix();
		//  Star Twincle 
		gl.glBindTexture(GL10.GL_TEXTURE_2D, sStar_TwincleTexId);
		// Twinkles are drawn only in stage 1; rows 0 to 7 belong to type A and rows 8 to 15 to
		// type B.
		if(GLLight.sStarFlg == 1){
			sTwincle_StatusCnt = 0;
			sTwincle_StatusCnt_End = 8;
			if(!sNightType){
				sTwincle_StatusCnt = 8;
				sTwincle_StatusCnt_End = 16;
			}
			
			while(sTwincle_StatusCnt < sTwincle_StatusCnt_End){
				gl.glPushMatrix();
				
					// Each star keeps the background's parallax shift plus its own position, and
					// the third column gives its scale.
					gl.glTranslatef(offsetX/13 + STAR_TRANSLATE[sTwincle_StatusCnt][0], STAR_TRANSLATE[sTwincle_StatusCnt][1], -4.949f);
					gl.glScalef(STAR_TRANSLATE[sTwincle_StatusCnt][2], STAR_TRANSLATE[sTwincle_StatusCnt][2], 1);
										
					// A star flashes only once the level is at least 0.8, and then on about one
					// draw in ten, drawn 1.4 times larger in TWINCLE_COLOR.
					if(sLightColor >= 0.8 && sRnd.nextFloat() >= 0.9f){
						gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, Constants.TWINCLE_COLOR, 0);
						gl.glScalef(1.4f, 1.4f, 1f);	
					}else{
						gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, sStars_lightColor, 0);
					}
								
					((GL11)gl).glDrawElements(GL10.GL_TRIANGLE_STRIP, GLObjData.sIndices.length, GL10.GL_UNSIGNED_SHORT, 0);
			
				gl.glPopMatrix();
				
				sTwincle_StatusCnt += 1;
			}
		}
		// Emission is material state that stays set in GL, so it is reset here before other
		// objects draw.
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, Constants.TWINCLE_OFF, 0);

	}
}
