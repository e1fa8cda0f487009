/*
 * Launches the game from its package's launch intent and checks three things. The window has no
 * title and is full screen. The game view is the first child of the frame at the top of the
 * content view. Losing focus makes gamePaused the engine's first call.
 */
package com.tordeno.dev.raz0r;

import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchIntentStartsTheGameFullScreenWithItsEngine() throws Exception {
		Raz0rActivity activity = GameLauncher.launch().get();

		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ViewGroup content = activity.findViewById(android.R.id.content);
		FrameLayout frame = (FrameLayout) content.getChildAt(0);
		assertSame(activity.getGameView(), frame.getChildAt(0));

		activity.onWindowFocusChanged(false);
		assertEquals("gamePaused", GameLauncher.engineLog().get(0));
	}
}
