/*
 * Packs the content's message, title and recipients into an intent started for GAME_REQUEST_CODE;
 * the handler registered on the CallbackManager then gives onCancel for a non-OK result, onError
 * when no request id came back, and otherwise a Result, with an empty recipient list if none were
 * returned.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's GameRequestDialog: showing starts the stand-in request screen
 * for a result; the result reaches the registered callback.
 */
public class GameRequestDialog {

	public static final String ACTION_GAME_REQUEST = "com.facebook.standin.GAME_REQUEST";
	public static final int GAME_REQUEST_CODE = 0xFB02;
	/** Request extras: the content's message, title and recipients ("to" string). */
	public static final String EXTRA_MESSAGE = "com.facebook.standin.MESSAGE";
	public static final String EXTRA_TITLE = "com.facebook.standin.TITLE";
	public static final String EXTRA_TO = "com.facebook.standin.TO";
	/** Result extras: the request id, and the recipient ids (string ArrayList). */
	public static final String EXTRA_REQUEST_ID = "com.facebook.standin.REQUEST_ID";
	public static final String EXTRA_RECIPIENTS = "com.facebook.standin.RECIPIENTS";

	public static class Result {
		private final String requestId;
		private final List<String> requestRecipients;

		public Result(String requestId, List<String> requestRecipients) {
			this.requestId = requestId;
			this.requestRecipients = requestRecipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return requestRecipients;
		}
	}

	private final Activity activity;

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		callbackManager.registerResultHandler(GAME_REQUEST_CODE, new CallbackManager.ResultHandler() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
				} else if (data == null || data.getStringExtra(EXTRA_REQUEST_ID) == null) {
					callback.onError(new FacebookException("Game request returned no request id."));
				} else {
					List<String> recipients = data.getStringArrayListExtra(EXTRA_RECIPIENTS);
					callback.onSuccess(new Result(data.getStringExtra(EXTRA_REQUEST_ID),
							recipients != null ? recipients : new ArrayList<String>()));
				}
			}
		});
	}

	public void show(GameRequestContent content) {
		Intent intent = new Intent(ACTION_GAME_REQUEST);
		intent.putExtra(EXTRA_MESSAGE, content.getMessage());
		intent.putExtra(EXTRA_TITLE, content.getTitle());
		intent.putExtra(EXTRA_TO, content.getTo());
		activity.startActivityForResult(intent, GAME_REQUEST_CODE);
	}
}
