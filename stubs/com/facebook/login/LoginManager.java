package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's LoginManager: login starts the stand-in login screen for a
 * result; the result sets the current AccessToken and reaches the registered callback.
 */
public class LoginManager {

	public static final String ACTION_LOGIN = "com.facebook.standin.LOGIN";
	public static final int LOGIN_REQUEST_CODE = 0xFB01;
	/** Request extra: the asked read permissions (string ArrayList). */
	public static final String EXTRA_PERMISSIONS = "com.facebook.standin.PERMISSIONS";
	/** Result extra: the token string. */
	public static final String EXTRA_TOKEN = "com.facebook.standin.TOKEN";
	/** Result extra: the granted permissions (string ArrayList). */
	public static final String EXTRA_GRANTED_PERMISSIONS = "com.facebook.standin.GRANTED_PERMISSIONS";

	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerResultHandler(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
				} else if (data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
					callback.onError(new FacebookException("Login returned no access token."));
				} else {
					List<String> granted = data.getStringArrayListExtra(EXTRA_GRANTED_PERMISSIONS);
					AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
							granted != null ? granted : new ArrayList<String>());
					AccessToken.setCurrentAccessToken(token);
					callback.onSuccess(new LoginResult(token));
				}
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
