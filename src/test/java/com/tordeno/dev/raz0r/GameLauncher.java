package com.tordeno.dev.raz0r;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tordeno.dev.yachtydeluxe.YachtyActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Starts the game as a launcher does, and reads what the engine stand-in reported. */
public final class GameLauncher {
	@SuppressWarnings("unchecked")
	public static ActivityController<YachtyActivity> launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<YachtyActivity> activity = (Class<YachtyActivity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(activity, intent).setup();
	}

	/** The engine's calls so far, one line each, after the UI thread's pending work has run. */
	public static List<String> engineLog() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("yachtyDeluxe"))
			calls.add(item.msg);
		return calls;
	}
}
