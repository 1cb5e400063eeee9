/*
 * Copies a mesh's vertex, normal, texture-coordinate and index buffers into four new buffer
 * objects and points the fixed-function arrays at them. Each attribute is bound, filled and then
 * given a pointer with offset 0, so the pointer refers to the buffer bound at that moment. The
 * index buffer stays bound to GL_ELEMENT_ARRAY_BUFFER afterward.
 */
package jp.co.welsaza.flight.livewallpaper.gl;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * VBO IDクラスです。<br>
 * <br>
 */
public class GLVboID
{
    private final static int sNum = 4;

    /**
     * VBO IDの登録を行います。<br>
     * glGenBuffers...
     *
     * @param gl10 GL10(拡張機能を使用するためGL11型を使用する)
     * @param vertices IntBuffer 頂点バッファ
     * @param normals IntBuffer 法線ベクトル
     * @param texCoords IntBuffer テクスチャの座標
     * @param indices ShortBuffer ベクトル・座標の紐付け
     */
    public static void setVboID(GL10 gl10, IntBuffer vertices, IntBuffer normals, IntBuffer texCoords, ShortBuffer indices)
    {
        // The cast needs a GL11 context and throws ClassCastException otherwise.
        GL11 gl = (GL11) gl10;
        int[] vboIDs = new int[sNum];

        // 頂点、法線ベクトル、テクスチャ座標、インデックスの４つ分のVBO IDを確保しておく
         gl.glGenBuffers(sNum, vboIDs, 0);

        // Vertex、Normal、TexCoordをclientステートとして有効にする
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // バインドしたVBO IDを通して描画に必要な情報を登録していく
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboIDs[0]);
        // Sizes are in bytes: 12 fixed-point ints take 48 bytes, and 4 short indices take 8.
        gl.glBufferData(GL11.GL_ARRAY_BUFFER, vertices.capacity() * 4, vertices, GL11.GL_STATIC_DRAW);
        // Three GL_FIXED components per vertex, tightly packed, starting at byte 0 of the bound
        // buffer.
        gl.glVertexPointer(3, GL10.GL_FIXED, 0, 0); // VBO内のオフセットを指定

        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboIDs[1]);
        gl.glBufferData(GL11.GL_ARRAY_BUFFER, normals.capacity() * 4, normals, GL11.GL_STATIC_DRAW);
        gl.glNormalPointer(GL10.GL_FIXED, 0, 0);

        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboIDs[2]);
        gl.glBufferData(GL11.GL_ARRAY_BUFFER, texCoords.capacity() * 4, texCoords, GL11.GL_STATIC_DRAW);
        gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, 0);

        // インデックスはバインドとデータ登録のみ
        gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, vboIDs[3]);
        gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, indices.capacity() * 2, indices, GL11.GL_STATIC_DRAW);
    }
}
