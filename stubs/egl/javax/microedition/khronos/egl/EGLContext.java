/*
 * Stand-in for the device's EGL context class, ahead of android-all on the test class path:
 * getEGL hands out EglDriver, the stand-in for the device's EGL driver.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGL driver = new EglDriver();

	public static EGL getEGL() {
		return driver;
	}

	public abstract GL getGL();
}
