package com.EvnoLin.notifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by the app's deep links. It keeps the URL for the game activity, which hands it to native
 * code in onStart, brings the game forward and finishes.
 */
public class ParseDeepLinkActivity extends Activity {

	public static String s_pendingDeepLink = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		s_pendingDeepLink = getIntent().getDataString();

		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(launchIntent);
		finish();
	}
}
