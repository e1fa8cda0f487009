/*
 * Stand-in for the device's EGL 1.0 interface, ahead of android-all on the test class path: the
 * platform's own builds native gles_jni objects, which cannot load off a device. It holds the
 * constants that EglDriver uses and the methods that GLSurfaceView and GameSurfaceView call.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public interface EGL10 extends EGL {
	int EGL_SUCCESS = 0x3000;
	int EGL_BUFFER_SIZE = 0x3020;
	int EGL_ALPHA_SIZE = 0x3021;
	int EGL_BLUE_SIZE = 0x3022;
	int EGL_GREEN_SIZE = 0x3023;
	int EGL_RED_SIZE = 0x3024;
	int EGL_DEPTH_SIZE = 0x3025;
	int EGL_STENCIL_SIZE = 0x3026;
	int EGL_CONFIG_CAVEAT = 0x3027;
	int EGL_SAMPLES = 0x3031;
	int EGL_SAMPLE_BUFFERS = 0x3032;
	int EGL_NONE = 0x3038;
	int EGL_RENDERABLE_TYPE = 0x3040;
	int EGL_SLOW_CONFIG = 0x3050;

	Object EGL_DEFAULT_DISPLAY = new Object();
	EGLDisplay EGL_NO_DISPLAY = new EGLDisplay() {};
	EGLContext EGL_NO_CONTEXT = new EGLContext() {
		public GL getGL() {
			return null;
		}
	};
	EGLSurface EGL_NO_SURFACE = new EGLSurface() {};

	boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config);
	EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list);
	EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list);
	boolean eglDestroyContext(EGLDisplay display, EGLContext context);
	boolean eglDestroySurface(EGLDisplay display, EGLSurface surface);
	boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value);
	EGLDisplay eglGetDisplay(Object native_display);
	int eglGetError();
	boolean eglInitialize(EGLDisplay display, int[] major_minor);
	boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context);
	boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface);
	boolean eglTerminate(EGLDisplay display);
}
