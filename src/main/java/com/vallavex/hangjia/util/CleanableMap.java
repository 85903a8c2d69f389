/*
 * Drops every entry whose key does not map to true in a given table of valid keys.
 */
package com.vallavex.hangjia.util;

import java.util.HashMap;

public class CleanableMap<K, V> extends HashMap<K, V> {
	private static final long serialVersionUID = -6326521908040377263L;

	public void clean(HashMap<Long, Boolean> validKeys) {
		// Iterates over an array copy of the keys so that removing entries inside the loop does
		// not disturb the key set being walked.
		for (Object key : keySet().toArray()) {
			// A key that is missing from validKeys counts as invalid, the same as one mapped to
			// false.
			if (validKeys.get(key) == null || !validKeys.get(key))
				remove(key);
		}
	}
}
