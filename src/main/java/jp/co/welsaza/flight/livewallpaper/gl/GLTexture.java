/*
 * Loads raw image resources into GL textures and keeps their IDs, the GL10 and the count in static
 * fields. initStatus must supply the Context before loadTexture, which decodes each nonzero
 * resource ID and then calls createTexture. createTexture relies on the sSize and sTexId values
 * set there. deleteTexture frees only the names from the most recent load, through the GL10 stored
 * with it.
 */
package jp.co.welsaza.flight.livewallpaper.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class GLTexture
{
    /** 保存用テクスチャID */
    private static int[] sTexId;
    /** 画像数 */
    private static int sSize;
    private static Context sContext;
    private static GL10 sGL;

    /**
     * コンストラクタの代わり
     * @param context コンテキスト
     */
    public static void initStatus(Context context)
    {
        sContext = context;
    }

    /**
     * GLSurfaceView無しにテクスチャをロードします。<br>
     *
     * @param gl GL10
     * @param textures 読み込み対象の画像ID
     * @return 画像保存先ID
     */
    public static int[] loadTexture(GL10 gl, int [] textures)
    {
        sSize = textures.length;
        sGL = gl;
        Bitmap[] bSource = new Bitmap[sSize];
        sTexId = new int[sSize];

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;    // OpenGLにデータを結合したあとは、自動的に開放されるように設定

        for(int i = 0; i < sSize; i++){
            // A zero ID leaves a null slot; createTexture still reserves a name for it but uploads
            // no image.
            if(textures[i] != 0){
            	InputStream is = sContext.getResources().openRawResource(textures[i]);
            	try{
            		bSource[i] = BitmapFactory.decodeStream(is, null, options);
            	}
            	finally{
            		// Closing runs even when decoding throws; an IOException from close is
            		// ignored.
            		try{
            			is.close();
            		} catch(IOException e){
            		}
            	}
            } else {
                bSource[i] = null;
            }

        }
        // テクスチャ生成
        createTexture(sGL, bSource);

        return sTexId;
    }

    /**
     * テクスチャの設定です。<br>
     * テクスチャの設定をします。
     *
     * @param gl GL10
     * @param bmps ロード済みのビットマップ
     */
    public static void createTexture(GL10 gl, Bitmap[] bmps)
    {
        gl.glGenTextures(sSize, sTexId, 0);
        for(int i = 0; i < sSize; i++){
            // decodeStream can return null, in which case the slot is skipped like a zero ID.
            if(bmps[i] != null){
                // The bitmap is recycled right after upload, so the same Bitmap array cannot be
                // passed to createTexture again.
                gl.glBindTexture(GL10.GL_TEXTURE_2D, sTexId[i]);

                // テクスチャをバインド
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmps[i], 0);

                // bmpを解放
                bmps[i].recycle();

                // テクスチャの拡大・縮小などのフィルタ
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

                // GL_MODULATE multiplies each texel by the lit fragment color, so the GLLight
                // color tints every texture.
                gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
            }
        }
    }

    /**
     * テクスチャの消去を行います。<br>
     */
    public static void deleteTexture(){
        if (sTexId != null){
            sGL.glDeleteTextures(sSize, sTexId, 0);
        }
    }
}
