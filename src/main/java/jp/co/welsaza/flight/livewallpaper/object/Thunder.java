/*
 * Draws random lightning: a flash quad, then a bolt that stays for three frames. initStatus stores
 * the texture ids and clears the frame counter. drawFlash is called each frame with the weather;
 * it rolls whether a strike starts and passes control to drawThunder. drawThunder places the bolt
 * from the random position and side stored at the roll and counts the frames it has been shown.
 */
package jp.co.welsaza.flight.livewallpaper.object;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import jp.co.welsaza.flight.livewallpaper.gl.GLObjData;

public class Thunder {
	
	private static int sFlashTexId,
	 				   sThunder1TexId,
	 				   sThunder2TexId;
	
	//lightning colors
	private static final float FLASH[] = {0.7f, 0.7f, 0.7f, 1f};
	private static final float THUNDER[] = {1f, 0.5f, 0f, 0.5f};

	private static final float BLACK[] = {0f, 0f, 0f, 1f};
	
	private static Random sRand = new Random();
	
	//lightning status
	private static int sThunderIncidence = 1;
	private static boolean sThunderFlag = false;
	private static float sPosition = 0;
	private static boolean sSign = false;
	private static int sThunderCnt = 0;
	
	/*+++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 * Function:	initStatus
	 * Arguments:	gl       GL10 instance
	 * Return:		none
	 *+++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 */
	public static void initStatus(GL10 gl, int thunderTexIds1, int thunderTexIds2, int flashTexIds){
		sThunder1TexId = thunderTexIds1;
		sThunder2TexId = thunderTexIds2;
		sFlashTexId = flashTexIds;
		// Clearing the counter lets drawFlash roll for a new strike on its next call.
		sThunderCnt = 0;
	}
	
	/*+++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 * Function:	drawFlash
	 * Arguments:	gl       GL10 instance
	 * 	 			weather	 weather state
	 * Return:		none
	 *+++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 */
	public static void drawFlash(GL10 gl, int weather){
		
		// Only cloudy and rain change the odds; any other weather keeps the last value set.
		switch(weather){
		case Constants.WEATHER_CLOUDY:
			sThunderIncidence = 1;
			break;
		case Constants.WEATHER_RAIN:
			sThunderIncidence = 5;
			break;
		}
		
		// A strike can start only between bolts, with a chance of incidence in 500 per call: 1 in
		// 500 when cloudy, 5 in 500 (1%) in rain.
		if(sThunderCnt == 0 && sRand.nextInt(500) < sThunderIncidence){
			//set flash model
			gl.glPushMatrix();
				gl.glTranslatef(0.0f, 0.0f, 0.0985f);
				gl.glScalef(80f, 80f, 1f);			
				gl.glBindTexture(GL10.GL_TEXTURE_2D, sFlashTexId);
				
				gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, FLASH, 0);
				((GL11)gl).glDrawElements(GL10.GL_TRIANGLE_STRIP, GLObjData.sIndices.length, GL10.GL_UNSIGNED_SHORT, 0);
				// Emission goes back to black so the flash color does not carry into later draws.
				gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, BLACK, 0);
				
			gl.glPopMatrix();
			
			//flash thunder
			sThunderFlag = true;
			// The position, between 0 and 1, and the side are fixed once per strike and reused for
			// all three bolt frames.
			sPosition = sRand.nextFloat();
			sSign = sRand.nextBoolean();
		}
		
		if(sThunderFlag){
			drawThunder(gl);
		}
		
	}
	
	/*+++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 * Function:	drawThunder
	 * Arguments:	gl       GL10 instance
	 * Return:		none
	 *+++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 */
	public static void drawThunder(GL10 gl){
		
		//set thunder model
		gl.glPushMatrix();
			
			// move thunder.
			if(sSign)
				gl.glTranslatef(sPosition * 100f, 0.0f, sPosition*4 + (-4.9f));
			else
				gl.glTranslatef(-sPosition * 100f, 0.0f, sPosition*4 + (-4.9f));
			
			gl.glScalef(70f, 70f, 1f);
			
			// The texture follows the position: 0.25 gives 25, which is odd, so thunder1 is bound,
			// while 0.26 gives thunder2; the same 0.25 places the bolt at x ±25 and depth -3.9.
			if(((int)(sPosition * 100f))%2 == 0){
				gl.glBindTexture(GL10.GL_TEXTURE_2D, sThunder2TexId);
			}else{
				gl.glBindTexture(GL10.GL_TEXTURE_2D, sThunder1TexId);			
			}
			
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, THUNDER, 0);
			((GL11)gl).glDrawElements(GL10.GL_TRIANGLE_STRIP, GLObjData.sIndices.length, GL10.GL_UNSIGNED_SHORT, 0);
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, BLACK, 0);
			
		gl.glPopMatrix();
		// The counter runs 1, 2, 3 over consecutive calls, and while it is non-zero drawFlash
		// rolls no new strike, so each bolt shows for three frames and the flash only in the
		// first.
		sThunderCnt++;
		//set flash end flag.
		if(sThunderCnt >= 3){
			sThunderCnt = 0;
			sThunderFlag = false;
		}
	}
}
