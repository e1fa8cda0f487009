/*
 * Stand-in for the OpenFeint game service: an achievement, kept by its ID once it has progress.
 * isUnlocked tells whether it is unlocked, percentComplete how far it is.
 */
package com.openfeint.api.resource;

import com.openfeint.api.Notification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Achievement {
	private static final Map<String, Achievement> kept = new LinkedHashMap<>();

	private final String id;
	public boolean isUnlocked;
	public float percentComplete;

	public Achievement(String id) {
		this.id = id;
	}

	public String resourceID() {
		return id;
	}

	/** Unlocking it shows a notification, which Notification's delegate may hide. */
	public void updateProgression(float percentComplete, UpdateProgressionCB cb) {
		boolean wasUnlocked = isUnlocked;
		this.percentComplete = percentComplete;
		isUnlocked = isUnlocked || percentComplete >= 100.0f;
		kept.put(id, this);
		if (isUnlocked && !wasUnlocked)
			new Notification("Achievement unlocked: " + id, Notification.Category.Achievement,
				Notification.Type.Success, Collections.singletonMap(id, this)).show();
		cb.onSuccess(isUnlocked);
	}

	public static void list(ListCB cb) {
		cb.onSuccess(new ArrayList<>(kept.values()));
	}

	public interface UpdateProgressionCB {
		void onSuccess(boolean completed);
		void onFailure(String exceptionMessage);
	}

	public interface ListCB {
		void onSuccess(List achievements);
	}
}
