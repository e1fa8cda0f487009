/*
 * Stand-in for the OpenFeint game service: hears that the player signed in.
 */
package com.openfeint.api;

import com.openfeint.api.resource.CurrentUser;

public interface OpenFeintDelegate {
	void userLoggedIn(CurrentUser user);
}
