package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's AccessTokenTracker: tracks from its construction until
 * stopTracking, and is told of every change of the current AccessToken meanwhile.
 */
public abstract class AccessTokenTracker {

	static final List<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();

	public AccessTokenTracker() {
		trackers.add(this);
	}

	public void stopTracking() {
		trackers.remove(this);
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	static void notifyTrackers(AccessToken oldAccessToken, AccessToken currentAccessToken) {
		for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(trackers)) {
			tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
		}
	}
}
