/*
 * Drives the game's GLSurfaceView inside a Robolectric activity, with the EGL driver that
 * EGLContext.getEGL returns. It checks the engine calls made from the GL thread and the config,
 * surface and context rules the view installs. waitForEngine polls the engine log, whose reads
 * also run pending main-looper work, until a given call appears. The second test pulls the chooser
 * and the two factories out of GLSurfaceView's private fields by reflection. It feeds them either
 * the driver's three configs or a proxy driver that has none.
 */
package com.tordeno.dev.raz0r;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.tordeno.dev.yachtydeluxe.YachtyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FramesTest {
	/**
	 * Waits up to 200 polls of 25 ms (about five seconds) for the GL thread to log a call, then
	 * returns the whole log whether or not the call came.
	 */
	private static List<String> waitForEngine(String call) throws InterruptedException {
		for (int i = 0; i < 200 && !GameLauncher.engineLog().contains(call); i++)
			Thread.sleep(25);
		return GameLauncher.engineLog();
	}

	@Test
	public void glThreadRestoresStartsDrawsAndLosesTheContext() throws Exception {
		ActivityController<YachtyActivity> controller = GameLauncher.launch();
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(controller.get().getGameView())).getFakeSurfaceHolder();
		// Announces the surface to every registered callback, the view's among them, then gives it
		// a 320 by 470 size, which the engine should receive in gameStart.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.RGB_565, 320, 470);

		List<String> log = waitForEngine("gameProcess");
		// Restore comes first, then gameStart with false and the surface size, then the first
		// frame. Later frames keep being added, so only the first three entries are compared.
		assertEquals(Arrays.asList("gameSetGfxContextRestored", "gameStart false 320 470", "gameProcess"), log.subList(0, 3));

		// Destroying the activity must lead the GL thread to report the context lost; the wait
		// allows for that thread's delay.
		controller.destroy();
		assertTrue(waitForEngine("gameSetGfxContextLost").contains("gameSetGfxContextLost"));
	}

	@Test
	public void configSurfaceAndContextFollowTheirRules() throws Exception {
		GameSurfaceView view = GameLauncher.launch().get().getGameView();
		GLSurfaceView.EGLConfigChooser chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
		GLSurfaceView.EGLWindowSurfaceFactory surfaces = ReflectionHelpers.getField(view, "mEGLWindowSurfaceFactory");
		GLSurfaceView.EGLContextFactory contexts = ReflectionHelpers.getField(view, "mEGLContextFactory");
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		// The device offers RGB 565, the same with a caveat, and multisampled RGBA 8888.
		EGLConfig chosen = chooser.chooseConfig(egl, display);
		// Only the first of the driver's three configs has no caveat and no samples, so these two
		// reads single it out over the slow 565 config and the multisampled 8888 one.
		int[] caveat = new int[1], samples = new int[1];
		egl.eglGetConfigAttrib(display, chosen, EGL10.EGL_CONFIG_CAVEAT, caveat);
		egl.eglGetConfigAttrib(display, chosen, EGL10.EGL_SAMPLES, samples);
		assertEquals(EGL10.EGL_NONE, caveat[0]);
		assertEquals(0, samples[0]);

		EGLConfig[] all = new EGLConfig[3];
		// An attribute list holding only EGL_NONE asks for nothing, so every config matches and
		// they come back in driver order: 565, 565 slow, then 8888 with alpha.
		egl.eglChooseConfig(display, new int[] { EGL10.EGL_NONE }, all, 3, new int[1]);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		// The opaque 565 config leaves the requested format off TRANSLUCENT, while the 8888 config
		// with alpha makes the factory request TRANSLUCENT.
		surfaces.createWindowSurface(egl, display, all[0], holder);
		assertNotEquals(PixelFormat.TRANSLUCENT, holder.getRequestedFormat());
		surfaces.createWindowSurface(egl, display, all[2], holder);
		assertEquals(PixelFormat.TRANSLUCENT, holder.getRequestedFormat());

		// A driver with no configs, which records the context calls and what the engine heard.
		List<String> calls = new ArrayList<>();
		// The proxy logs each call's method name with its last argument, printing it when it is an
		// int array and otherwise putting the engine log at that moment. Boolean methods return
		// true and all others null, so eglChooseConfig reports success while num_config stays 0.
		EGL10 none = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class },
			(proxy, method, args) -> {
				calls.add(method.getName() + " " + (args[args.length - 1] instanceof int[]
					? Arrays.toString((int[]) args[args.length - 1]) : GameLauncher.engineLog()));
				return method.getReturnType() == boolean.class ? true : null;
			});
		// No matching config makes the chooser throw rather than return null.
		assertThrows(IllegalArgumentException.class, () -> chooser.chooseConfig(none, display));
		contexts.createContext(none, display, chosen);
		contexts.destroyContext(none, display, null);
		// The context attribute list ends with EGL_NONE, 12344. The engine log taken inside
		// eglDestroyContext already holds gameSetGfxContextLost, so the engine hears of the loss
		// before the driver destroys the context.
		assertEquals(Arrays.asList("eglChooseConfig [0]", "eglCreateContext [12440, 2, 12344]",
			"eglDestroyContext [gameSetGfxContextLost]"), calls);
	}
}
