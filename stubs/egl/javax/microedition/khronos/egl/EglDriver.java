/*
 * Stand-in for a device's EGL driver: one display with a few configs such as a phone offers.
 * Contexts and surfaces are plain objects and nothing is drawn. A context hands out no GL interface:
 * Robolectric loads GL inside its sandbox and these classes outside it, so none could cross. A swap
 * waits one frame of a 60 Hz screen, as a display does.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

final class EglDriver implements EGL10 {
	private static final int EGL_OPENGL_ES_BITS = 1 | 4;

	/** A config's attributes as name, value pairs. */
	private static final class Config extends EGLConfig {
		final int[] attributes;

		Config(int red, int green, int blue, int alpha, int depth, int samples, int caveat) {
			attributes = new int[] { EGL_RED_SIZE, red, EGL_GREEN_SIZE, green, EGL_BLUE_SIZE, blue,
				EGL_ALPHA_SIZE, alpha, EGL_BUFFER_SIZE, red + green + blue + alpha, EGL_DEPTH_SIZE, depth,
				EGL_STENCIL_SIZE, 0, EGL_SAMPLE_BUFFERS, samples > 0 ? 1 : 0, EGL_SAMPLES, samples,
				EGL_RENDERABLE_TYPE, EGL_OPENGL_ES_BITS, EGL_CONFIG_CAVEAT, caveat };
		}

		int get(int attribute) {
			for (int i = 0; i < attributes.length; i += 2)
				if (attributes[i] == attribute)
					return attributes[i + 1];
			return 0;
		}
	}

	private static final Config[] CONFIGS = {
		new Config(5, 6, 5, 0, 16, 0, EGL_NONE),
		new Config(5, 6, 5, 0, 16, 0, EGL_SLOW_CONFIG),
		new Config(8, 8, 8, 8, 24, 4, EGL_NONE)
	};

	private final EGLDisplay display = new EGLDisplay() {};

	/** A config matches when it has at least each size asked and every renderable type bit asked. */
	public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
		int found = 0;
		for (Config config : CONFIGS) {
			boolean matches = true;
			for (int i = 0; attrib_list[i] != EGL_NONE; i += 2) {
				int asked = attrib_list[i + 1], value = config.get(attrib_list[i]);
				matches &= attrib_list[i] == EGL_RENDERABLE_TYPE ? (value & asked) == asked : value >= asked;
			}
			if (matches && found < config_size)
				configs[found++] = config;
		}
		num_config[0] = found;
		return true;
	}

	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
		return new EGLContext() {
			public GL getGL() {
				return null;
			}
		};
	}

	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
		return new EGLSurface() {};
	}

	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return true;
	}

	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		value[0] = ((Config) config).get(attribute);
		return true;
	}

	public EGLDisplay eglGetDisplay(Object native_display) {
		return display;
	}

	public int eglGetError() {
		return EGL_SUCCESS;
	}

	public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
		major_minor[0] = 1;
		major_minor[1] = 0;
		return true;
	}

	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		return true;
	}

	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		try {
			Thread.sleep(16);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return true;
	}

	public boolean eglTerminate(EGLDisplay display) {
		return true;
	}
}
