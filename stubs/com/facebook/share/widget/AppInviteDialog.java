package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook SDK's AppInviteDialog: always showable; showing starts the stand-in
 * invite screen carrying the app-link URL. Its result is not reported to anyone.
 */
public class AppInviteDialog {

	public static final String ACTION_INVITE = "com.facebook.standin.APP_INVITE";
	public static final int INVITE_REQUEST_CODE = 0xFB03;
	/** Request extra: the app-link URL. */
	public static final String EXTRA_APPLINK_URL = "com.facebook.standin.APPLINK_URL";

	public static boolean canShow() {
		return true;
	}

	public static void show(Activity activity, AppInviteContent content) {
		Intent intent = new Intent(ACTION_INVITE);
		intent.putExtra(EXTRA_APPLINK_URL, content.getApplinkUrl());
		activity.startActivityForResult(intent, INVITE_REQUEST_CODE);
	}
}
