/*
 * Sets a white ambient, diffuse and specular material on both faces, so lit surfaces take their
 * color from the light and any texture.
 */
package jp.co.welsaza.flight.livewallpaper.gl;

import javax.microedition.khronos.opengles.GL10;

/**
 * マテリアルクラスです。<br>
 * <br>
 */
public class GLMaterial
{
    private static final float[] COLOR_WHITE = {1.0f, 1.0f, 1.0f, 1.0f};

    /**
     * マテリアルを設定します。<br>
     *
     * @param gl GL10
     */
    public static void makeMaterialfv(GL10 gl)
    {
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, COLOR_WHITE, 0);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, COLOR_WHITE, 0);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, COLOR_WHITE, 0);
    }
}
