/*
 * Stand-in for the OpenFeint game service: its dashboard pages, each shown as a Toast naming it.
 */
package com.openfeint.api.ui;

import com.openfeint.api.OpenFeint;

public class Dashboard {
	public static void open() {
		OpenFeint.showToast("OpenFeint dashboard");
	}

	public static void openAchievements() {
		OpenFeint.showToast("OpenFeint achievements");
	}

	public static void openLeaderboards() {
		OpenFeint.showToast("OpenFeint leaderboards");
	}
}
