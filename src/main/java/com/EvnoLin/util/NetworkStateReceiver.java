/*
 * Forwards connectivity broadcasts to native code as a connected or disconnected flag. It reports
 * connected only when an active network exists and is connected, and it ignores broadcasts when
 * there is no game activity instance or the intent carries no extras.
 */
package com.EvnoLin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.EvnoLin.EvnoLinGameActivity;

public class NetworkStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (EvnoLinGameActivity.getInstance() == null || intent.getExtras() == null) {
			return;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo        activeNetInfo        = connectivityManager.getActiveNetworkInfo();

		if (activeNetInfo != null &&
		    activeNetInfo.isConnected()) {
			networkStateChanged(true);
		}
		
		else {
			networkStateChanged(false);
		}
	}

	/**
	 * Implemented in a native library and called on the main thread, where onReceive runs.
	 */
	public native void networkStateChanged(boolean connected);
}
