package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's AccessToken: a token string with its granted permissions, and
 * the process-wide current token. Every change of the current token is told to the trackers.
 */
public final class AccessToken {

	static AccessToken current;

	private final String token;
	private final Set<String> permissions;

	public AccessToken(String token, Collection<String> permissions) {
		this.token = token;
		this.permissions = new HashSet<String>(permissions);
	}

	public String getToken() {
		return token;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessToken old = current;
		current = accessToken;
		if (old != accessToken) {
			AccessTokenTracker.notifyTrackers(old, accessToken);
		}
	}
}
