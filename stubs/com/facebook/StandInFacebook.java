package com.facebook;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Test entry point of the Facebook stand-in: the in-memory graph that GraphRequest reads (empty
 * until a test puts an object under a path), and a reset of all the stand-in's static state.
 */
public final class StandInFacebook {

	static final Map<String, String> graph = new HashMap<String, String>();

	/** Puts a copy of object under a graph path, e.g. "me" or "me/friends". */
	public static void putGraphObject(String graphPath, JSONObject object) {
		graph.put(graphPath, object.toString());
	}

	/** Empties the graph, clears the current token without telling anyone, and drops all trackers. */
	public static void reset() {
		graph.clear();
		AccessToken.current = null;
		AccessTokenTracker.trackers.clear();
		FacebookSdk.applicationContext = null;
	}
}
