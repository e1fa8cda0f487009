/*
 * Stand-in for the OpenFeint game service: it signs in a local player at once, checks no key, and
 * keeps the player's scores and achievements in memory for the running process.
 */
package com.openfeint.api;

import android.content.Context;
import android.widget.Toast;

import com.openfeint.api.resource.CurrentUser;

public class OpenFeint {
	private static Context context;
	private static boolean userLoggedIn = false;

	public static void initialize(Context ctx, OpenFeintSettings settings, OpenFeintDelegate delegate) {
		context = ctx;
		userLoggedIn = true;
		delegate.userLoggedIn(new CurrentUser("Local Player", "1"));
	}

	public static boolean isUserLoggedIn() {
		return userLoggedIn;
	}

	/** Shows what the service would show on its own screens as a short Toast. */
	public static void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
