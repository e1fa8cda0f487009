/*
 * Checks two platform bridges on YachtyActivity. openURL starts a view intent, and
 * presentDialogBox reports the chosen button to the engine along with the caller's id. Robolectric
 * records the started activities and the latest dialog, which the tests read back.
 */
package com.tordeno.dev.yachtydeluxe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.tordeno.dev.raz0r.GameLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YachtyActivityTest {
	@Test
	public void openUrlViewsItOrDropsItQuietly() throws Exception {
		YachtyActivity activity = GameLauncher.launch().get();
		activity.openURL("http://example.com/yachty");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://example.com/yachty"), intent.getData());

		// No app takes the URL: the launch throws, and openURL returns quietly.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.openURL("yachty://nowhere");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void dialogChoicesReachTheEngine() throws Exception {
		YachtyActivity activity = GameLauncher.launch().get();
		activity.presentDialogBox("Quit?", "Leave the game", 7);
		// Runs pending UI-thread work before the latest dialog is fetched.
		GameLauncher.engineLog();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Quit?", shadowOf(dialog).getTitle().toString());
		assertEquals("Leave the game", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button reports true with the id that was passed, 7.
		assertEquals(Collections.singletonList("yachty_HandleDialogBoxResult 7 true"), GameLauncher.engineLog());

		activity.presentDialogBox("Quit?", "Leave the game", 8);
		GameLauncher.engineLog();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Index 1, because the first answer stays in the log; the negative button reports false
		// with id 8.
		assertEquals("yachty_HandleDialogBoxResult 8 false", GameLauncher.engineLog().get(1));
	}
}
