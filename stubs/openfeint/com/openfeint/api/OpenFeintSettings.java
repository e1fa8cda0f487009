/*
 * Stand-in for the OpenFeint game service: the game's credentials, which the stand-in does not check.
 */
package com.openfeint.api;

import java.util.Map;

public class OpenFeintSettings {
	public OpenFeintSettings(String name, String key, String secret, String id, Map options) {
	}
}
