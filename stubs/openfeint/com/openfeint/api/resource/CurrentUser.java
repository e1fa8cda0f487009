/*
 * Stand-in for the OpenFeint game service: the signed-in player.
 */
package com.openfeint.api.resource;

public class CurrentUser {
	public String name;
	private final String id;

	public CurrentUser(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String userID() {
		return id;
	}
}
