/*
 * Stand-in for the OpenFeint game service: a notification that the delegate may hide, shown as a
 * Toast otherwise.
 */
package com.openfeint.api;

import java.util.Map;

public class Notification {
	public enum Category { Achievement }
	public enum Type { Success }

	public interface Delegate {
		boolean canShowNotification(Notification notification);
	}

	private static Delegate delegate;

	private final String text;
	private final Category category;
	private final Type type;
	private final Map userData;

	public Notification(String text, Category category, Type type, Map userData) {
		this.text = text;
		this.category = category;
		this.type = type;
		this.userData = userData;
	}

	public static void setDelegate(Delegate d) {
		delegate = d;
	}

	public Category getCategory() {
		return category;
	}

	public Type getType() {
		return type;
	}

	public Map getUserData() {
		return userData;
	}

	/** Asks the delegate first; a notification that it allows is shown. */
	public void show() {
		if (delegate == null || delegate.canShowNotification(this))
			OpenFeint.showToast(text);
	}
}
