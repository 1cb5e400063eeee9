package jp.co.welsaza.flight.livewallpaper.object;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import jp.co.welsaza.flight.livewallpaper.gl.GLLight;
import jp.co.welsaza.flight.livewallpaper.gl.GLObjData;

public class UnderCloud {

	private static int[] sUCloudTexTemp = new int[3],
			 			 sLandTexTemp = new int[8],
			 			 sUCloudTexture;
	private static int sLandTexture;

	private static float[] sLandStatus;
	private static float [][] sUCloudStatus;
	private static int sCloudCnt;
	private static float sSpeed;
	private static float sCalcTemp = 0;
	private static Random sRandom = new Random();
	
	private static boolean sNightFlg;
	
	/*+++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 * Function:	initStatus
	 * Arguments:	gl       GL10 instance
	 *              UCloud texture1 id
	 *              UCloud texture2 id
	 *              UCloud texture3 id
	 *              Land texture1 id
	 *              Land texture2 id
	 *              Land texture3 id
	 *              Land texture4 id
	 *              Land texture5 id
	 *              Land texture6 id
	 *              Land texture7 id
	 *              Land texture8 id
	 * 				speed     cloud speed
	 * 	 			cloudsNo  cloudsNo
	 * Return:		none
	 *+++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 */
	public static void initStatus(GL10 gl, int uCloud_tex1, int uCloud_tex2, int uCloud_tex3,
										   int land_tex1, int land_tex2, int land_tex3, int land_tex4, int land_tex5,
										   int land_tex6, int land_tex7, int land_tex8, float speed, int cloudsNo){
		
		sUCloudTexTemp[0] = uCloud_tex1;
		sUCloudTexTemp[1] = uCloud_tex2;
		sUCloudTexTemp[2] = uCloud_tex3;
		
		sLandTexTemp[0] = land_tex1;
		sLandTexTemp[1] = land_tex2;
		sLandTexTemp[2] = land_tex3;
		sLandTexTemp[3] = land_tex4;
		sLandTexTemp[4] = land_tex5;
		sLandTexTemp[5] = land_tex6;
		sLandTexTemp[6] = land_tex7;
		sLandTexTemp[7] = land_tex8;
		
		//decide clouds amount
		switch(cloudsNo){
		case Constants.CLOUD_MIN:
			sCloudCnt = Constants.UNDERCLOUDS_NO_MIN;
			break;
		case Constants.CLOUD_NORMAL:
			sCloudCnt = Constants.UNDERCLOUDS_NO_NORMAL;
			break;
		case Constants.CLOUD_MAX:
			sCloudCnt = Constants.UNDERCLOUDS_NO_MAX;
			break;
		}
		
		//initialize model status array
		sUCloudStatus = new float[sCloudCnt][3];
		sUCloudTexture = new int[sCloudCnt];
		sLandStatus = new float[3];
		sLandTexture = 0;
		
		//settings initial status
		for(int cnt = 0;cnt < sCloudCnt; cnt++){
			//cloud position x
			sUCloudStatus[cnt][0] = ((float)cnt/sCloudCnt-.5f) * 1000f;
			//cloud position y
			sUCloudStatus[cnt][1] = -(sRandom.nextInt(385) + 65);
			//cloud texture
			if(cnt%3==0)
				sUCloudTexture[cnt] = sUCloudTexTemp[0];
			else if(cnt%3==1)
				sUCloudTexture[cnt] = sUCloudTexTemp[1];
			else
				sUCloudTexture[cnt] = sUCloudTexTemp[2];
			//initialize cloud position offset
			sUCloudStatus[cnt][2] = 0;
		}
		//calclate cloud speed
		if(speed < 1.0f)
			sSpeed = 0.3f + speed;
		else
			sSpeed = 1 + 1.2f * speed;
		//set land
		sLandStatus[0] = sRandom.nextInt(1000) - 500;
		sLandStatus[1] = -50f;
		changeTexture(0);
		//initialize ground position offset
		sLandStatus[2] = 0;
	}	
	
	/*+++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 * Function:	moveUClouds
	 * Arguments:	gl       GL10 instance
	 * 	 			offsetX  X-axis offset
	 * Return:		none
	 *+++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 */
	public static void moveUClouds(GL10 gl, float offsetX){
		
		//set ground model
		gl.glPushMatrix();
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
		gl.glAlphaFunc(GL10.GL_GEQUAL, 0.5f);
			
			//reset land status
			if(sLandStatus[1] < -700f){
				sLandStatus[0] = sRandom.nextInt(1000) - 500;
				sLandStatus[1] = -50f;
				sLandStatus[2] = 0;
				changeTexture(0);
			}
	
			//move land
			sLandStatus[2] -= offsetX/20000 * sSpeed;
			sLandStatus[1] -= 0.1f*sSpeed;
			
			gl.glTranslatef(sLandStatus[0] + offsetX/10 + sLandStatus[2], sLandStatus[1], -4.8f);
			//scaling the ground
			gl.glScalef(300f - sLandStatus[1]/3, (-sLandStatus[1]/5), 1f);
	
			//when Night
			if(GLLight.sMeterFlg){
				if(!sNightFlg){
					changeTexture(1);
					sNightFlg = true;
				}
				gl.glBindTexture(GL10.GL_TEXTURE_2D, sLandTexture);
				//insert material properties
				gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, new float[]{1.0f, 1.0f, 1.0f, 1.0f}, 0);
				//draw ground
				((GL11)gl).glDrawElements(GL10.GL_TRIANGLE_STRIP, GLObjData.sIndices.length, GL10.GL_UNSIGNED_SHORT, 0);
				gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, new float[]{0.0f, 0.0f, 0.0f, 0.0f}, 0);
	
			//when Day
			}else{
				if(sNightFlg){
					changeTexture(1);
					sNightFlg = false;
				}
				//bind ground texture
				gl.glBindTexture(GL10.GL_TEXTURE_2D, sLandTexture);
				//draw ground
				((GL11)gl).glDrawElements(GL10.GL_TRIANGLE_STRIP, GLObjData.sIndices.length, GL10.GL_UNSIGNED_SHORT, 0);
			}
			gl.glAlphaFunc(GL10.GL_GEQUAL, 0.0001f);
		gl.glPopMatrix();	
		
		//set blending function for drawing under clouds
		gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ONE);
		
		//draw clouds
		for(int cnt = 0;cnt < sCloudCnt; cnt++){
			gl.glPushMatrix();
			gl.glBindTexture(GL10.GL_TEXTURE_2D, sUCloudTexture[cnt]);
			
			//reset cloud status
			if(sUCloudStatus[cnt][1] < -450f){
				sUCloudStatus[cnt][0] = ((float)cnt/sCloudCnt-.5f) * 1000f;
				sUCloudStatus[cnt][1] = -65f;
				//cloud texture
				if(cnt%3==0)
					sUCloudTexture[cnt] = sUCloudTexTemp[0];
				else if(cnt%3==1)
					sUCloudTexture[cnt] = sUCloudTexTemp[1];
				else
					sUCloudTexture[cnt] = sUCloudTexTemp[2];
				//reset cloud position offset
				sUCloudStatus[cnt][2] = 0;
			}
			sUCloudStatus[cnt][2] -= offsetX/2000 * sSpeed;

			//update cloud position
			gl.glTranslatef(sUCloudStatus[cnt][0] + offsetX/10 + sUCloudStatus[cnt][2], sUCloudStatus[cnt][1], -4.9f);
			//update cloud scale
			sCalcTemp = (-sUCloudStatus[cnt][1]/5) + 5f - Math.abs(sUCloudStatus[cnt][0]/50.0f);
			gl.glScalef(sCalcTemp, sCalcTemp, 1f);
			
			//draw
			((GL11)gl).glDrawElements(GL10.GL_TRIANGLE_STRIP, GLObjData.sIndices.length, GL10.GL_UNSIGNED_SHORT, 0);
			//pop matrix stack
			gl.glPopMatrix();
			//move cloud
			sUCloudStatus[cnt][1] -= sSpeed*0.5f;
		}
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
	}
	
	/*+++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 * Function:	changeTexture
	 * Arguments:	int       mode( 0:first, 1:midway)
	 * Return:		none
	 * Descriptions:choose the land texture
	 * mode 0: pick a random day (temp[0],[1],[4],[5]) or
	 *         night (temp[2],[3],[6],[7]) texture
	 * mode 1: switch the current texture to its day/night pair
	 *+++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 */
	private static void changeTexture(int mode){
		int texRandom;
		switch(mode){
		
		case 0:
			//when Night
			if(GLLight.sMeterFlg){
				texRandom = sRandom.nextInt(12);
				if(texRandom <= 2)
					sLandTexture = sLandTexTemp[2];
				else if(3 <= texRandom && texRandom <= 5)
					sLandTexture = sLandTexTemp[3];
				else if(6 <= texRandom && texRandom <= 8)
					sLandTexture = sLandTexTemp[6];
				else
					sLandTexture = sLandTexTemp[7];
				sNightFlg = true;
			//when Day
			}else{
				texRandom = sRandom.nextInt(12);
				if(texRandom <= 2)
					sLandTexture = sLandTexTemp[0];
				else if(3 <= texRandom && texRandom <= 5)
					sLandTexture = sLandTexTemp[1];
				else if(6 <= texRandom && texRandom <= 8)
					sLandTexture = sLandTexTemp[4];
				else
					sLandTexture = sLandTexTemp[5];
				sNightFlg = false;
			}
			break;
			
		// change texture midway
		case 1:
			//when Night
			if(GLLight.sMeterFlg){
				if(sLandTexture == sLandTexTemp[0])
					sLandTexture = sLandTexTemp[2];
				else if(sLandTexture == sLandTexTemp[1])
					sLandTexture = sLandTexTemp[3];
				else if(sLandTexture == sLandTexTemp[4])
					sLandTexture = sLandTexTemp[6];
				else
					sLandTexture = sLandTexTemp[7];
			//when Day
			}else{
				if(sLandTexture == sLandTexTemp[2])
					sLandTexture = sLandTexTemp[0];
				else if(sLandTexture == sLandTexTemp[3])
					sLandTexture = sLandTexTemp[1];
				else if(sLandTexture == sLandTexTemp[6])
					sLandTexture = sLandTexTemp[4];
				else
					sLandTexture = sLandTexTemp[5];
			}
			break;
		}
	}
}
