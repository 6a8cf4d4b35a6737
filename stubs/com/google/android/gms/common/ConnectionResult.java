package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.games.StandInPlayGames;

/**
 * Stand-in for Play services' ConnectionResult: why a connect failed. Its resolution is the
 * stand-in sign-in screen, started as an Intent with action StandInPlayGames.ACTION_SIGN_IN.
 */
public class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;
	private final boolean hasResolution;

	public ConnectionResult(int errorCode, boolean hasResolution) {
		this.errorCode = errorCode;
		this.hasResolution = hasResolution;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasResolution() {
		return hasResolution;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		activity.startActivityForResult(new Intent(StandInPlayGames.ACTION_SIGN_IN), requestCode);
	}
}
