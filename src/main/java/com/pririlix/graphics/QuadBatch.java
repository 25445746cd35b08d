/*
 * Accumulates textured, colored quads as two triangles each in growable float arrays. draw copies
 * the used part into direct FloatBuffers and sends all of it with one glDrawArrays. setColor sets
 * the color stamped on quads added later; reset reuses the arrays and buffers for the next frame,
 * while clear frees them. draw binds no texture, so the caller must bind one first, and it
 * disables the client arrays it enabled so later GL code finds them off.
 */
package com.pririlix.graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

/*
 * Collects textured quads, each in the color set when it was added, and draws
 * them with one call.
 */

public final class QuadBatch
{
  /**
   * Two triangles of three vertices; each vertex takes two floats of position, two of texture
   * coordinate and four of color.
   */
  private static final int VERTICES_PER_QUAD = 6;
  // Corners of the two triangles: top left, bottom left, top right, then top
  // right, bottom left, bottom right.
  private static final boolean[] RIGHT = { false, false, true, true, false, true };
  private static final boolean[] BOTTOM = { false, true, false, false, true, true };

  private float red = 1.0f;
  private float green = 1.0f;
  private float blue = 1.0f;
  private float alpha = 1.0f;
  private float[] vertices = new float[0];
  private float[] texCoords = new float[0];
  private float[] colors = new float[0];
  /**
   * Number of quads in use; the arrays may have room for more.
   */
  private int quadCount;
  private FloatBuffer vertexBuffer;
  private FloatBuffer texCoordBuffer;
  private FloatBuffer colorBuffer;

  public final void setColor(float red, float green, float blue, float alpha)
  {
    this.red = red;
    this.green = green;
    this.blue = blue;
    this.alpha = alpha;
  }

  /*
   * Empties the quads; the color stays.
   */

  public final void reset()
  {
    quadCount = 0;
  }

  /*
   * Adds a quad from (left, top) to (right, bottom) on screen, showing the
   * texture from (u0, v0) at its top left to (u1, v1) at its bottom right.
   */

  final void addQuad(float left, float top, float right, float bottom,
      float u0, float v0, float u1, float v1)
  {
    // Grows to 16 quads from empty and then doubles: adding the 17th quad grows the room from 16
    // to 32 quads, copying the existing floats over.
    if ((quadCount + 1) * VERTICES_PER_QUAD * 2 > vertices.length)
    {
      int quads = Math.max(16, quadCount * 2);
      vertices = Arrays.copyOf(vertices, quads * VERTICES_PER_QUAD * 2);
      texCoords = Arrays.copyOf(texCoords, quads * VERTICES_PER_QUAD * 2);
      colors = Arrays.copyOf(colors, quads * VERTICES_PER_QUAD * 4);
    }
    // Index of this quad's first vertex: quad 2 starts at vertex 12, position float 24 and color
    // float 48.
    int base = quadCount * VERTICES_PER_QUAD;
    for (int i = 0; i < VERTICES_PER_QUAD; i++)
    {
      vertices[(base + i) * 2] = RIGHT[i] ? right : left;
      vertices[(base + i) * 2 + 1] = BOTTOM[i] ? bottom : top;
      texCoords[(base + i) * 2] = RIGHT[i] ? u1 : u0;
      texCoords[(base + i) * 2 + 1] = BOTTOM[i] ? v1 : v0;
      colors[(base + i) * 4] = red;
      colors[(base + i) * 4 + 1] = green;
      colors[(base + i) * 4 + 2] = blue;
      colors[(base + i) * 4 + 3] = alpha;
    }
    quadCount++;
  }

  /*
   * Draws the collected quads through the vertex, texture coordinate and
   * color arrays.
   */

  public final void draw(GL10 gl)
  {
    // With no quads the buffers are left as they are and GL is not touched.
    if (quadCount == 0)
    {
      return;
    }
    int vertexCount = quadCount * VERTICES_PER_QUAD;
    vertexBuffer = fill(vertexBuffer, vertices, vertexCount * 2);
    texCoordBuffer = fill(texCoordBuffer, texCoords, vertexCount * 2);
    colorBuffer = fill(colorBuffer, colors, vertexCount * 4);

    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
    gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
    gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertexCount);
    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
  }

  /*
   * Drops the quads and the buffers.
   */

  public final void clear()
  {
    quadCount = 0;
    vertices = new float[0];
    texCoords = new float[0];
    colors = new float[0];
    vertexBuffer = null;
    texCoordBuffer = null;
    colorBuffer = null;
  }

  private static FloatBuffer fill(FloatBuffer buffer, float[] values, int count)
  {
    // A new buffer is sized to the whole array, not only the used count, so it lasts until the
    // array itself grows; GL's pointer calls read direct buffers in native byte order.
    if (buffer == null || buffer.capacity() < count)
    {
      buffer = ByteBuffer.allocateDirect(values.length * 4)
          .order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
    buffer.clear();
    buffer.put(values, 0, count);
    buffer.position(0);
    return buffer;
  }
}
