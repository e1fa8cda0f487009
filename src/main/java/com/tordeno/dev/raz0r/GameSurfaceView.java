/*
 * Hosts the game's OpenGL ES 2 rendering surface and forwards GL-thread lifecycle events to the
 * owning Raz0rActivity. The constructor installs custom factories for the window surface, context
 * and config, then a renderer. It also tries to keep the GL context alive across pauses. Creating
 * and destroying a context or surface tells the activity its graphics context was restored or
 * lost. The renderer turns surface size changes into gameStart and each frame into gameProcess.
 * The activity is held in a static field shared by every inner class, so the newest view's
 * activity receives all callbacks.
 */
package com.tordeno.dev.raz0r;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;

import java.lang.reflect.Method;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

final class GameSurfaceView extends GLSurfaceView
{
    private static Raz0rActivity activity = null;

    public GameSurfaceView(Raz0rActivity context)
    {
        // The view is built on the application context, while the activity itself is kept
        // separately for callbacks.
        super(context.getApplication());

		activity = context;

        setEGLWindowSurfaceFactory(new EglWindowSurfaceFactory(getHolder()));
        setEGLContextFactory(new EglContextFactory());
        setEGLConfigChooser(new EglConfigChooser());

        setRenderer(new GameRenderer());

        try
        {
            // The reflective lookup runs once and is cached statically; later views only invoke
            // it. If the method is absent, the exception is caught and the view works without
            // context preservation.
            if (preserveMethod == null)
                preserveMethod = GLSurfaceView.class.getMethod("setPreserveEGLContextOnPause", boolean.class);

	    	preserveMethod.invoke(this, true);
		}
        catch(Exception e)
        {
	    	Log.v("GLWGActivity", "Preserve GLContext not supported on this device.");
		}
    }

    private static Method preserveMethod = null;
    
    /**
     * Requests an ES 2 context: the attribute pair sets the client version to 2, and the list ends
     * with EGL_NONE.
     */
    private static final int[] contextAttributes = new int[]
    {
      /* EGL_CONTEXT_CLIENT_VERSION */   0x3098, 2,
          /* EGL_NONE */                 EGL10.EGL_NONE
    };

	/**
	 * Asks for at least RGB565 colour and a 16-bit depth buffer on ES 2-renderable configs; the
	 * chooser below then ranks whatever matches.
	 */
	private static final int[] configAttributes = new int[]
	{
    	/* EGL_RED_SIZE       */ EGL10.EGL_RED_SIZE,        5,
    	/* EGL_GREEN_SIZE     */ EGL10.EGL_GREEN_SIZE,      6,
    	/* EGL_BLUE_SIZE      */ EGL10.EGL_BLUE_SIZE,       5,
    	/* EGL_ALPHA_SIZE     */ EGL10.EGL_ALPHA_SIZE,      0,
    	/* EGL_DEPTH_SIZE     */ EGL10.EGL_DEPTH_SIZE,      16,
    	/* EGL_STENCIL_SIZE   */ EGL10.EGL_STENCIL_SIZE,    0,
    	/* EGL_SAMPLE_BUFFERS */ EGL10.EGL_SAMPLE_BUFFERS,  0,
    	/* EGL_SAMPLES        */ EGL10.EGL_SAMPLES,         0,
    	/* EGL_RENDERABLE_TYPE*/ EGL10.EGL_RENDERABLE_TYPE,  4 /* EGL_OPENGL_ES2_BIT */,
    	/* EGL_NONE           */ EGL10.EGL_NONE
	};

	private final class EglContextFactory implements GLSurfaceView.EGLContextFactory
	{
		public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
		{
			return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttributes);
        }
		
        /**
         * The activity is told the context is lost before the context is actually destroyed.
         */
        public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
		{
			activity.gameSetGfxContextLost();
            egl.eglDestroyContext(display, context);
		}
	}
    
    private final class EglConfigChooser implements GLSurfaceView.EGLConfigChooser
    {
		public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
		{
			int[] num_config = new int[1];
			// Only the first 16 matching configs are considered.
			EGLConfig[] configs = new EGLConfig[16];
			EGLConfig bestConfig = null;
			int bestD = 99999;
			int v[] = new int[1];
			
			egl.eglChooseConfig(display, configAttributes, configs, 16, num_config);

			if (num_config[0] <= 0)
				throw new IllegalArgumentException("Failed to find a suitable config");

			// The config with the lowest score wins; multisampling and caveated configs score higher.
			for(int i=0; i<num_config[0]; i++)
			{
				EGLConfig c = configs[i];
				int d = 0;
				int sbufs=0;
				
				egl.eglGetConfigAttrib(display, c, EGL10.EGL_RED_SIZE, v); d += v[0];
				egl.eglGetConfigAttrib(display, c, EGL10.EGL_GREEN_SIZE, v); d += v[0];
				egl.eglGetConfigAttrib(display, c, EGL10.EGL_BLUE_SIZE, v); d += v[0];
				egl.eglGetConfigAttrib(display, c, EGL10.EGL_ALPHA_SIZE, v); d += v[0];
				egl.eglGetConfigAttrib(display, c, EGL10.EGL_DEPTH_SIZE, v); d += v[0];
				egl.eglGetConfigAttrib(display, c, EGL10.EGL_STENCIL_SIZE, v); d += v[0];
				egl.eglGetConfigAttrib(display, c, EGL10.EGL_SAMPLE_BUFFERS, v); sbufs=v[0];
				// Multisampling multiplies the running score, for example RGB565 with depth 16
				// scores 5+6+5+0+16+0 = 32, and with 1 sample buffer and 4 samples it becomes 32 +
				// 1*32*4 = 160.
				egl.eglGetConfigAttrib(display, c, EGL10.EGL_SAMPLES, v); d += sbufs*d*v[0];
				egl.eglGetConfigAttrib(display, c, EGL10.EGL_RENDERABLE_TYPE, v);
				egl.eglGetConfigAttrib(display, c, EGL10.EGL_CONFIG_CAVEAT, v);

				// v now holds the caveat, because the caveat query overwrote the renderable-type
				// value; any caveated config gets 9999 added.
				if(v[0] != EGL10.EGL_NONE)
					d += 9999;

				// Strict less-than keeps the earliest config on ties. A score of 99999 or more can
				// never win.
				if(d < bestD)
				{
					bestConfig = c;
					bestD = d;
				}
			}
			
			return bestConfig;
		}
    }
    
    private final class EglWindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory
    {
    	private SurfaceHolder holder;
    	
    	public EglWindowSurfaceFactory(SurfaceHolder h)
    	{
    		super();
    		
    		holder = h;
    	}
    	
    	public final EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object window)
    	{
			final int[] back_bufi = new int[1], alpha_bufi = new int[1], samplesi = new int[1];
	
			egl.eglGetConfigAttrib(display, config, EGL10.EGL_BUFFER_SIZE, back_bufi);
			egl.eglGetConfigAttrib(display, config, EGL10.EGL_ALPHA_SIZE, alpha_bufi);
			egl.eglGetConfigAttrib(display, config, EGL10.EGL_SAMPLES, samplesi);

			// Only configs wider than 16 bits with an alpha channel make the window translucent; a
			// 32-bit RGBA config does, while RGB565 (16 bits, no alpha) stays opaque.
			if ((back_bufi[0] > 16) && (alpha_bufi[0] > 0))
				holder.setFormat(PixelFormat.TRANSLUCENT);

            return egl.eglCreateWindowSurface(display, config, window, null);
        }

    	public final void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface)
    	{
			egl.eglDestroySurface(display, surface);
    	}
    }

	private final class GameRenderer implements GLSurfaceView.Renderer
	{
		public final void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			// Runs on the GL thread each time a surface and context are created, including after a
			// context loss.
			activity.gameSetGfxContextRestored();
		}

		public final void onSurfaceChanged(GL10 gl, int width, int height)
		{
			// The false argument is passed on every size change, together with the new width and
			// height.
			activity.gameStart(false, width, height);
		}

		public final void onDrawFrame(GL10 gl)
		{
			// Called once per frame on the GL thread.
			activity.gameProcess();
		}
	}
}
