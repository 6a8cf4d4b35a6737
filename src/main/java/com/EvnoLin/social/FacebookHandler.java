/*
 * Connects the game to Facebook for login, profile and friend sync, game requests and app invites.
 * onCreate must run first: it initialises the SDK and creates the callback manager that
 * onActivityResult feeds. The login callback and each request dialog are registered on that
 * manager. Results go back to the game through gameActivity.runCallback, tagged with the Facebook
 * network type, and Graph requests and dialogs are started inside runOnUiThread. Connection state
 * is read from the SDK's current access token, not stored here. The leaderboard, achievement,
 * quest, post and permission-request overrides do nothing.
 */
package com.EvnoLin.social;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.EvnoLin.EvnoLinGameActivity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHandler extends SocialHandler {
	
 	/**
 	 * Created in onCreate; onActivityResult dereferences it, so it needs onCreate to have run.
 	 */
 	protected CallbackManager m_callbackManager = null;
	/**
	 * Set by checkAccessToken and stopped in onDestroy; it stays null if checkAccessToken is never
	 * called.
	 */
	protected AccessTokenTracker m_accessTokenTracker;
	private static final String TAG = "Space Inch FacebookHandler";

	// An Arrays.asList() returns a fixed list backed by the original
	// array so you can't lengthen the list,
	private final List<String> defaultPermissions = Arrays.asList("public_profile", "user_friends", "email");

	// Login results are passed back to the game through runCallback so that
	// they are handled on the game's thread.

	FacebookCallback<LoginResult> m_loginCallback = new FacebookCallback<LoginResult>() {

		// The two flags sent to socialCompletedConnectedToNetwork are true,false on success,
		// false,true on cancel and false,false on error.
		@Override
		public void onSuccess(LoginResult loginResult) {
			gameActivity.runCallback(new Runnable() {
				@Override
				public void run() {
					gameActivity.socialCompletedConnectedToNetwork(SocialNetworkType.FACEBOOK.toInt(), true, false);
				}
			});
		}

		@Override
		public void onCancel() {
			gameActivity.runCallback(new Runnable() {
				@Override
				public void run() {
					gameActivity.socialCompletedConnectedToNetwork(SocialNetworkType.FACEBOOK.toInt(), false, true);
				}
			});
		}
		
		@Override
		public void onError(FacebookException exception) {
			gameActivity.runCallback(new Runnable() {
				@Override
				public void run() {
					gameActivity.socialCompletedConnectedToNetwork(SocialNetworkType.FACEBOOK.toInt(), false, false);
				}
			});
		}
	};

	public FacebookHandler(EvnoLinGameActivity act)  {
		super(act);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The SDK is initialised with the application context before the callback manager and
		// LoginManager are used.
		FacebookSdk.sdkInitialize(gameActivity.getApplicationContext());

		m_callbackManager = CallbackManager.Factory.create();
 		// LoginManager is a singleton, so this callback receives every login started through it,
 		// including connect.
 		LoginManager.getInstance().registerCallback(m_callbackManager, m_loginCallback);
   	}

	/**
	 * Reports connected at once when a token is already cached. The tracker reports every later
	 * change to a token as a connection; a change to none (logout) is not.
	 */
	public void checkAccessToken() {
		// AccessTokenTracker starts tracking when it is constructed, so changes are reported from
		// here until onDestroy stops it.
		m_accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
				if (currentAccessToken == null) {
					return;
				}
				gameActivity.runCallback(new Runnable() {
					@Override
					public void run() {
						gameActivity.socialCompletedConnectedToNetwork(SocialNetworkType.FACEBOOK.toInt(), true, false);
					}
				});
			}
		};

 		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token != null) {
			gameActivity.runCallback(new Runnable() {
				@Override
				public void run() {
					gameActivity.socialCompletedConnectedToNetwork(SocialNetworkType.FACEBOOK.toInt(), true, false);
				}
			});
		}
	}

	
	@Override
	public void onStart() {
	}
		
	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
 	}

	@Override
	public void onDestroy() {
		if (m_accessTokenTracker != null) {
			m_accessTokenTracker.stopTracking();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Login and request dialogs return through the activity result; forwarding it here is what
	    // lets their callbacks fire.
	    m_callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {

	}
	
	@Override
	public void connect() {
		// Asks for read permissions only; the outcome arrives later in m_loginCallback, not from
		// this call.
		LoginManager.getInstance().logInWithReadPermissions(gameActivity, defaultPermissions);
	}
	
	@Override
	public void disconnect() {
		// Logout is reported to the game as succeeding at once, with true and without waiting on
		// any callback.
		LoginManager.getInstance().logOut();
		gameActivity.runCallback(new Runnable() {
			@Override
			public void run() {
				gameActivity.socialCompletedDisconnectedFromNetwork(SocialNetworkType.FACEBOOK.toInt(), true);
			}
		});
	}

	@Override
	public void sync() {		
		// Both Graph requests are built and started on the UI thread, and their results are posted
		// back through runCallback.
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GraphRequest meRequest = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me", new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						// The user is set only from a response with a JSON body; this request
						// reports no error to the game when it fails.
						if (response != null && response.getJSONObject() != null)
						{
							JSONObject user = response.getJSONObject();
							if (user != null)
							{
								// The whole profile object, with the fields asked for below, is
								// passed on as a JSON string.
								final String userString = user.toString();

								gameActivity.runCallback(new Runnable() {
									@Override
									public void run() {
										gameActivity.socialSetCurrentUser(SocialNetworkType.FACEBOOK.toInt(), userString);
									}
								});
							}
						}
					}
				});
				Bundle meParams = new Bundle();
				meParams.putString("fields", "id, name, first_name, last_name");
				meRequest.setParameters(meParams);
				// executeAsync can throw IllegalStateException; catching and logging it lets the
				// friends request below still run.
				try {
					meRequest.executeAsync();
				} catch (IllegalStateException e) {
					Log.w(TAG, "Caught IllegalStateException syncing Facebook user! " + e.toString());
				}


				GraphRequest friendsRequest = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me/friends", new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						if (response != null && response.getJSONObject() != null)
						{
							JSONObject gData = response.getJSONObject();
							if (gData != null)
							{
								try {
									// The friends are the response's data array. Each entry gets
									// an empty pictureUrl before the array is sent, e.g.
									// [{"id":"1","name":"A","pictureUrl":""}].
									JSONArray friends = gData.getJSONArray("data");
									// Friends get a blank picture URL
									for (int i = 0; i < friends.length(); ++i) {
										((JSONObject)(friends.get(i))).put("pictureUrl", "");
									}
									final String friendsString = friends.toString();

									gameActivity.runCallback(new Runnable() {
										@Override
										public void run() {
											gameActivity.socialSetFriends(SocialNetworkType.FACEBOOK.toInt(), friendsString);
										}
									});

									// Returning here keeps a successful sync from also reporting
									// an error below.
									return;
								} catch (JSONException e) {
									// A malformed body ends the sync silently, with no sync error.
									return;
								}
							}
						}

						// Reached only when the response or its JSON body is missing; the error
						// text comes from the response when there is one.
						if (response == null) {
							syncError("An unknown error occurred.");
						} else {
							syncError(response.getError().getErrorUserMessage());
						}
					}
				});

				Bundle friendParams = new Bundle();
				// One request of up to 5000 friends; no further pages are fetched.
				friendParams.putString("limit", "5000");
				friendParams.putString("fields", "id, name, first_name, last_name, installed");
				friendsRequest.setParameters(friendParams);
				try {
					friendsRequest.executeAsync();
				} catch (IllegalStateException e) {
					Log.w(TAG, "Caught IllegalStateException syncing Facebook friends! " + e.toString());
				}
			}
		});
	}

	/**
	 * Posts the error text to the game through runCallback, tagged as Facebook.
	 */
	private void syncError(final String errorMsg) {
		gameActivity.runCallback(new Runnable() {
			@Override
			public void run() {
				gameActivity.socialSyncError(SocialNetworkType.FACEBOOK.toInt(), errorMsg);
			}
		});
	}
	
	@Override
	public boolean isConnected() {
		// Connection means only that the SDK holds a current token; its expiry is not checked
		// here.
		return (AccessToken.getCurrentAccessToken() != null);
	}
	
	@Override
	public String accessToken() {
		// Returns an empty string when not connected.
		return (isConnected() ? AccessToken.getCurrentAccessToken().getToken() : "");
	}
	
	@Override
	public void reportLeaderboardScore(String leaderboardId, long score) {
	}

	@Override
	public void reportAchievementProgress(String achievementId, float percent) {
	}
	
	/**
	 * Always returns false; no banner setting is applied for this network.
	 */
	@Override
	public boolean setAchievmentBannerEnabled(boolean enabled) {
		return false;
	}
	
	@Override
	public void showAchievements() {
	}
	
	@Override
	public void submitQuestEvent(String eventId,
			int incrementalValue) {
	}

	@Override
	public void showQuests() {
	}

	@Override
	public boolean hasGrantedPermission(String permission) {
		// False when not connected; otherwise looks the exact permission name, e.g. "email", up in
		// the token's granted set.
		return (isConnected() ?
				AccessToken.getCurrentAccessToken().getPermissions().contains(permission) :
				false);
	}

	@Override
	public void requestNewPermission(String permission, boolean isPublish) {
	}
	
	/**
	 * requestSeqId and the request type are echoed back in every result so the game can match it
	 * to this call.
	 */
	@Override
	public void sendRequests(final int requestSeqId,
			final SocialRequestType requestType, String paramsJsonString)
	{
		GameRequestContent content = null;
		try {
			// optString gives an empty string for a missing key, so only invalid JSON aborts here;
			// that case is logged and nothing is reported to the game.
			JSONObject jsonParams = new JSONObject(paramsJsonString);
			content = new GameRequestContent.Builder()
				.setMessage(jsonParams.optString("message"))
				.setTitle(jsonParams.optString("title"))
				.setTo(jsonParams.optString("to"))
				.build();
		} catch (JSONException e) {
			Log.e(TAG, "Error parsing JSON for request params!");
			return;
		}
		final GameRequestContent finalContent = content;
		
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Each call gets a new dialog and callback, registered on the shared callback
				// manager so onActivityResult can deliver the result.
				GameRequestDialog requestDialog = new GameRequestDialog(gameActivity);

				requestDialog.registerCallback(m_callbackManager,
						new FacebookCallback<GameRequestDialog.Result>() {

							@Override
							public void onSuccess(GameRequestDialog.Result result) {
								try {
									// The result JSON holds the request id and one key per
									// recipient, e.g. two recipients give
									// {"request":"R","to[0]":"a","to[1]":"b"}.
									JSONObject json = new JSONObject();
									json.put("request", result.getRequestId());
									for (int i = 0; i < result.getRequestRecipients().size(); ++i) {
										json.put("to[" + i + "]", result.getRequestRecipients().get(i));
									}
									final String jsonString = json.toString();

									gameActivity.runCallback(
											new Runnable() {
												@Override
												public void run() {
													gameActivity.socialCompletedSendRequests(
															SocialNetworkType.FACEBOOK.toInt(),
															requestSeqId, requestType.toInt(), false, jsonString);
												}
											});
								} catch (JSONException e) {
									// No completion is sent to the game on this failure.
									Log.e(TAG, "Error parsing JSON for Facebook requests response!");
								}
							}

							@Override
							public void onCancel() {
								// Cancel and error report alike, with the flag true and an empty
								// result string.
								gameActivity.runCallback(new Runnable() {
									@Override
									public void run() {
										gameActivity.socialCompletedSendRequests(
												SocialNetworkType.FACEBOOK.toInt(),
												requestSeqId, requestType.toInt(), true, "");
									}
								});
							}

							@Override
							public void onError(FacebookException error) {
								gameActivity.runCallback(new Runnable() {
									@Override
									public void run() {
										gameActivity.socialCompletedSendRequests(
												SocialNetworkType.FACEBOOK.toInt(),
												requestSeqId, requestType.toInt(), true, "");
									}
								});
							}
						});

				requestDialog.show(finalContent);

			}
		});
	}
	
	@Override
	public void post(int requestSeqId, String paramsJsonString, boolean showDialog)
	{
	}
	
	@Override
	public void sendInvites()
	{
	    // The invite link comes from the application meta-data key facebookInviteUrl.
	    String appLinkUrl = null;
	    try {
	        ApplicationInfo ai = 
	                gameActivity.getPackageManager().getApplicationInfo(gameActivity.getPackageName(), PackageManager.GET_META_DATA);
	        Bundle aBundle = ai.metaData;
	        appLinkUrl = aBundle.getString("facebookInviteUrl");
	        

	    } catch (PackageManager.NameNotFoundException e) {
	        Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
	        return;
	    } catch (NullPointerException e) {
	        Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
	    }
	    // The invite dialog is shown only when the SDK can show it and a link was found; no result
	    // is reported to the game either way.
	    if (AppInviteDialog.canShow() && appLinkUrl != null) {
	        AppInviteContent content = new AppInviteContent.Builder()
	            .setApplinkUrl(appLinkUrl)
	            .build();
	        AppInviteDialog.show(gameActivity, content);
	    } else {
            Log.w(TAG, "AppInviteDialog.canShow() is false; appLinkUrl=" + appLinkUrl);
	    }
	}

}
