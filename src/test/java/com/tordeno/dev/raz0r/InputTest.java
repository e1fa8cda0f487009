/*
 * Feeds touch, key and low-memory events to a freshly launched activity and compares the engine
 * calls it logs. touch builds MotionEvents from id, x, y triples, so multi-pointer moves and
 * pointer-up events can be made directly. The log keeps every call since launch, so each expected
 * list starts from the first event.
 */
package com.tordeno.dev.raz0r;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
	/** A touch event with pointers given as id, x, y. */
	private static MotionEvent touch(int action, int... pointers) {
		// Integer division drops any trailing numbers that do not complete a triple.
		int n = pointers.length / 3;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = pointers[3 * i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers[3 * i + 1];
			coords[i].y = pointers[3 * i + 2];
		}
		// Times, meta state, buttons, device, edge flags, source and flags are all zero, and both
		// precisions are 1.
		return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineOnePointerAtATimeWhileFocused() throws Exception {
		Raz0rActivity activity = GameLauncher.launch().get();

		assertTrue(activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20)));
		assertTrue(activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 11, 21, 1, 30, 40)));
		// The second pointer (index 1, id 5) is lifted.
		assertTrue(activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 11, 21, 5, 30, 40)));
		assertTrue(activity.onTouchEvent(touch(MotionEvent.ACTION_UP, 0, 12, 22)));
		// Each line holds the pointer id, the masked action, x and y, with one line per pointer.
		// The two-pointer move gives two lines with action 2. The pointer-up gives action 6 for
		// both pointers, each tagged with 5, the id of the pointer at the action index.
		assertEquals(Arrays.asList("gameSetTouchEvent 0 0 10 20", "gameSetTouchEvent 0 2 11 21", "gameSetTouchEvent 1 2 30 40",
			"gameSetTouchEvent 5 6 11 21", "gameSetTouchEvent 5 6 30 40", "gameSetTouchEvent 0 1 12 22"), GameLauncher.engineLog());

		// Losing focus pauses the engine and makes touches return false without reaching it, so
		// the log grows by that one line to seven.
		activity.onWindowFocusChanged(false);
		assertFalse(activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20)));
		assertEquals("gamePaused", GameLauncher.engineLog().get(6));
		assertEquals(7, GameLauncher.engineLog().size());
	}

	@Test
	public void menuAndBackAloneReachTheEngine() throws Exception {
		Raz0rActivity activity = GameLauncher.launch().get();

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		// Menu and back reach the engine as their key codes, 82 and 4. Any other key returns false
		// and logs nothing.
		assertEquals(Arrays.asList("gameSetHWButtonEvent 82", "gameSetHWButtonEvent 4"), GameLauncher.engineLog());
	}

	@Test
	public void lowMemoryReachesTheEngine() throws Exception {
		GameLauncher.launch().get().onLowMemory();
		assertEquals(Collections.singletonList("gameOnLowMemory"), GameLauncher.engineLog());
	}
}
