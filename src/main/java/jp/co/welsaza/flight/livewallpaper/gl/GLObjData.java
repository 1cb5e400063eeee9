/*
 * Holds a textured square as 16.16 fixed-point data and uploads it through GLVboID. setVboID wraps
 * the four static arrays in native-order direct buffers and passes them on. The arrays are public
 * and mutable, so any change must happen before that call to reach the buffer objects.
 */
package jp.co.welsaza.flight.livewallpaper.gl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * <!-- クラスの説明 begin -->
 * ポリゴンのオブジェクト情報クラスです。<br>
 * <br>
 * <!-- クラスの説明 end -->
 */
public class GLObjData
{
    /**
     * Four corners at ±1.0 in x and y with z = 0; 0x00010000 is 1.0 in the GL_FIXED format that
     * GLVboID declares.
     */
    public static int[] sVertices =
        {0x00010000, 0x00010000, 0x00000000,
         0x00010000, -0x00010000, 0x00000000,
        -0x00010000, 0x00010000, 0x00000000,
        -0x00010000, -0x00010000, 0x00000000};

    public static int[] sNormals =
        {0x00000000, 0x00010000, 0x00000000,
         0x00000000, 0x00010000, 0x00000000,
         0x00000000, 0x00010000, 0x00000000,
         0x00000000, 0x00010000, 0x00000000};

    /**
     * Pairs follow the vertex order: corner (1, 1) gets (1, 0) and (-1, -1) gets (0, 1), so
     * texture row 0 lies along y = +1.
     */
    public static int[] sTexCoords =
        {0x00010000, 0x00000000,
         0x00010000, 0x00010000,
        0x00000000, 0x00000000,
        0x00000000, 0x00010000};

    public static short[] sIndices =
        {0, 1, 2, 3};

    /**
     * <!-- メソッドの説明 begin -->
     * VBO用バッファのバインドを行います。<br>
     * <br>
     * <!-- メソッドの説明 end -->
     *
     * @param gl GL10
     */
    public static void setVboID(GL10 gl)
    {
        IntBuffer objVerticesBuffer = makeIntBuffer(sVertices);
        IntBuffer objNormalsBuffer = makeIntBuffer(sNormals);
        IntBuffer objCoordBuffer = makeIntBuffer(sTexCoords);
        ShortBuffer objIndicesBuffer = makeShortBuffer(sIndices);

        GLVboID.setVboID(gl, objVerticesBuffer, objNormalsBuffer, objCoordBuffer, objIndicesBuffer);
    }

    private static IntBuffer makeIntBuffer(int[] intArray)
    {
        // Direct, native-order storage lets GL read the data in place; the position is reset after
        // put so reads start at the first element.
        ByteBuffer bb = ByteBuffer.allocateDirect(intArray.length * 4); // Intのバイト数は４
        bb.order(ByteOrder.nativeOrder());
        IntBuffer ib = bb.asIntBuffer();
        ib.put(intArray);
        ((Buffer) ib).position(0);
        return ib;
    }

    private static ShortBuffer makeShortBuffer(short[] shortArray)
    {
        ByteBuffer bb = ByteBuffer.allocateDirect(shortArray.length * 2); // Shortのバイト数は２
        bb.order(ByteOrder.nativeOrder());
        ShortBuffer sb = bb.asShortBuffer();
        sb.put(shortArray);
        ((Buffer) sb).position(0);
        return sb;
    }
}
