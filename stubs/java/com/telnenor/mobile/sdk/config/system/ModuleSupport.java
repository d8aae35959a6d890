/*
 * Stand-in for the banner ad SDK's ModuleSupport: the modules the loaded common plugin says it
 * supports.
 */
package com.telnenor.mobile.sdk.config.system;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

final class ModuleSupport {
	enum MODULE {
		TAE
	}

	private static Set<String> supported = new HashSet<String>();

	static void _update(String[] modules) {
		supported = new HashSet<String>(Arrays.asList(modules));
	}

	static boolean isSupport(MODULE module) {
		return supported.contains(module.name());
	}
}
