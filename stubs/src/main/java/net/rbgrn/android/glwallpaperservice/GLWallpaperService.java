/*
 * Stand-in for the outside GL live wallpaper library that this app was built
 * on: its service class and its GL engine, under the names the app calls; that
 * library ships only as a jar and no registry here serves it. Written from this
 * app's calls, not from the library. The engine does the library's work on a
 * render thread, with the GL of StandInGL in place of EGL and a GPU.
 */
package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.List;

public abstract class GLWallpaperService extends WallpaperService
{
  public static class GLEngine extends WallpaperService.Engine
  {
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    private final StandInGL gl = new StandInGL();
    private GLSurfaceView.Renderer renderer;
    private Thread thread;
    private boolean visible;
    private boolean hasSurface;
    private boolean surfaceCreated;
    private boolean sizeChanged;
    private boolean drawing;
    private boolean exiting;
    private int width;
    private int height;
    private long frameCount;

    public GLEngine(GLWallpaperService service)
    {
      service.super();
    }

    /*
     * Takes the renderer that the render thread drives.
     */

    public final void setRenderer(GLSurfaceView.Renderer renderer)
    {
      this.renderer = renderer;
    }

    /*
     * Starts the render thread; it draws while the engine is visible and has a
     * surface. Drawing continuously is the one mode this app asks for.
     */

    public final synchronized void setRenderMode(int renderMode)
    {
      if (thread == null)
      {
        // The renderMode argument is ignored: this stub always draws continuously, whereas the
        // library's engine also has a when-dirty mode that draws only when a render is requested.
        thread = new Thread(this::render, "GLThread");
        thread.setDaemon(true);
        thread.start();
      }
    }

    public final synchronized long getFrameCount()
    {
      return frameCount;
    }

    /*
     * What the last whole frame drew.
     */

    public final List<StandInGL.Draw> getLastFrame()
    {
      return gl.getLastFrame();
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder)
    {
      super.onSurfaceCreated(holder);
      synchronized (this)
      {
        hasSurface = true;
        surfaceCreated = true;
        notifyAll();
      }
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
      super.onSurfaceChanged(holder, format, width, height);
      synchronized (this)
      {
        this.width = width;
        this.height = height;
        sizeChanged = true;
        notifyAll();
      }
    }

    @Override
    public void onVisibilityChanged(boolean visible)
    {
      super.onVisibilityChanged(visible);
      synchronized (this)
      {
        // A surface shown again is made anew, so the renderer is given its size once more.
        if (visible && !this.visible)
        {
          sizeChanged = true;
        }
        this.visible = visible;
        notifyAll();
      }
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder)
    {
      synchronized (this)
      {
        hasSurface = false;
        notifyAll();
        waitUntilIdle();
      }
      super.onSurfaceDestroyed(holder);
    }

    @Override
    public void onDestroy()
    {
      synchronized (this)
      {
        exiting = true;
        notifyAll();
        waitUntilIdle();
      }
      super.onDestroy();
    }

    private void waitUntilIdle()
    {
      while (drawing)
      {
        try
        {
          wait();
        } catch (InterruptedException e)
        {
          return;
        }
      }
    }

    private void render()
    {
      try
      {
        drawFrames();
      } finally
      {
        synchronized (this)
        {
          drawing = false;
          notifyAll();
        }
      }
    }

    private void drawFrames()
    {
      while (true)
      {
        boolean created;
        boolean changed;
        int frameWidth;
        int frameHeight;
        synchronized (this)
        {
          drawing = false;
          notifyAll();
          while (!exiting && !(visible && hasSurface && width > 0 && height > 0))
          {
            try
            {
              wait();
            } catch (InterruptedException e)
            {
              return;
            }
          }
          if (exiting)
          {
            return;
          }
          drawing = true;
          created = surfaceCreated;
          changed = sizeChanged || surfaceCreated;
          surfaceCreated = false;
          sizeChanged = false;
          frameWidth = width;
          frameHeight = height;
        }
        if (created)
        {
          // The EGLConfig passed here is always null, while the library passes the config its EGL
          // setup chose.
          renderer.onSurfaceCreated(gl.gl, null);
        }
        if (changed)
        {
          renderer.onSurfaceChanged(gl.gl, frameWidth, frameHeight);
        }
        renderer.onDrawFrame(gl.gl);
        gl.endFrame();
        synchronized (this)
        {
          frameCount++;
        }
      }
    }
  }
}
