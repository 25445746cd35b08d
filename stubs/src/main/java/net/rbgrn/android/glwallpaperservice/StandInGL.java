/*
 * Stand-in for the device's GL: no EGL or GPU exists here. Every GL10 call
 * answers its return type's zero; glGenTextures hands out fresh names, and
 * the draw calls of each frame are kept with the texture they drew and the
 * vertex, texture coordinate and color arrays they drew from, so that a frame
 * can be told.
 */
package net.rbgrn.android.glwallpaperservice;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public final class StandInGL implements InvocationHandler
{
  /*
   * One draw call: the texture bound, the color of its first texel (ARGB),
   * and for each vertex its x, y, its u, v and its r, g, b, a.
   */
  public static final class Draw
  {
    public final int texture;
    public final int textureColor;
    public final float[] vertices;
    public final float[] texCoords;
    public final float[] colors;

    Draw(int texture, int textureColor, float[] vertices, float[] texCoords,
        float[] colors)
    {
      this.texture = texture;
      this.textureColor = textureColor;
      this.vertices = vertices;
      this.texCoords = texCoords;
      this.colors = colors;
    }
  }

  public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
      new Class<?>[] { GL10.class }, this);
  private final Map<Integer, Integer> textureColors = new HashMap<Integer, Integer>();
  private int nextTexture = 1;
  private int boundTexture;
  // The arguments of the last glVertexPointer, glTexCoordPointer and glColorPointer.
  private final Map<String, Object[]> pointers = new HashMap<String, Object[]>();
  private List<Draw> frame = new ArrayList<Draw>();
  private volatile List<Draw> lastFrame = Collections.emptyList();

  public Object invoke(Object proxy, Method method, Object[] args) throws Exception
  {
    if (method.getDeclaringClass() == Object.class)
    {
      return method.invoke(this, args);
    }
    switch (method.getName())
    {
      case "glGenTextures":
        int[] names = (int[]) args[1];
        for (int i = 0; i < (Integer) args[0]; i++)
        {
          names[(Integer) args[2] + i] = nextTexture++;
        }
        break;
      case "glBindTexture":
        boundTexture = (Integer) args[1];
        break;
      case "glTexImage2D":
        ByteBuffer pixels = (ByteBuffer) args[8];
        int rgba = pixels.getInt(0);
        // Only the first texel of the upload is kept, as ARGB, and the image itself is not stored,
        // unlike real GL, which keeps the whole image for sampling.
        textureColors.put(boundTexture, (rgba >>> 8) | (rgba << 24));
        break;
      case "glVertexPointer":
      case "glTexCoordPointer":
      case "glColorPointer":
        pointers.put(method.getName(), args);
        break;
      case "glDrawArrays":
        int first = (Integer) args[1];
        int count = (Integer) args[2];
        Integer color = textureColors.get(boundTexture);
        // Each array is read whether or not its client state was enabled, unlike GL, which reads
        // only arrays enabled with glEnableClientState.
        frame.add(new Draw(boundTexture, color == null ? 0 : color,
            read("glVertexPointer", first, count), read("glTexCoordPointer", first, count),
            read("glColorPointer", first, count)));
        break;
    }
    return zero(method.getReturnType());
  }

  /*
   * Ends a frame: what was drawn since the last call becomes the last frame.
   */

  public void endFrame()
  {
    lastFrame = Collections.unmodifiableList(frame);
    frame = new ArrayList<Draw>();
  }

  public List<Draw> getLastFrame()
  {
    return lastFrame;
  }

  private float[] read(String pointer, int first, int count)
  {
    Object[] args = pointers.get(pointer);
    if (args == null)
    {
      return new float[0];
    }
    int size = (Integer) args[0];
    // The type and stride arguments are ignored: values are read as tightly packed floats, where
    // GL would step through the buffer by the given stride.
    FloatBuffer buffer = ((FloatBuffer) args[3]).duplicate();
    float[] values = new float[count * size];
    buffer.position(first * size);
    buffer.get(values);
    return values;
  }

  // GL10's calls return nothing, an int or a String.
  private static Object zero(Class<?> type)
  {
    return type == int.class ? Integer.valueOf(0) : null;
  }
}
