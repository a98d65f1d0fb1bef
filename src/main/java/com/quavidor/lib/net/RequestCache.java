package com.quavidor.lib.net;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Bodies of GET requests kept in memory, by request key (url + query). A key is cached only while
 * setIsCache(key, true) holds for it; setIsCache(key, false) drops what was kept.
 */
public class RequestCache {

	private final Set<String> cachedKeys = new HashSet<String>();

	private final Map<String, String> bodies = new HashMap<String, String>();

	public RequestCache() {
	}

	public synchronized void setIsCache(String key, boolean useCache) {
		if (useCache) {
			cachedKeys.add(key);
		} else {
			cachedKeys.remove(key);
			bodies.remove(key);
		}
	}

	/** The kept body, or null when the key is not cached or nothing was kept yet. */
	public synchronized String get(String key) {
		return cachedKeys.contains(key) ? bodies.get(key) : null;
	}

	public synchronized void put(String key, String body) {
		if (cachedKeys.contains(key)) {
			bodies.put(key, body);
		}
	}

	public synchronized void clear() {
		bodies.clear();
	}
}
