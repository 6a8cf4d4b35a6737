package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk: initialization only keeps the context.
 */
public final class FacebookSdk {

	static Context applicationContext;

	public static void sdkInitialize(Context context) {
		applicationContext = context;
	}
}
