/*
 * Tests the Facebook side of the launcher activity: native code calls the social methods with
 * network id 1, and the helpers answer the login and game request screens by feeding results back
 * through onActivityResult. Each native callback the activity makes is read from NativeCalls by
 * name, as a formatted string of its arguments. A cached login is set directly on AccessToken, so
 * a test can start signed in without any screen.
 */
package com.EvnoLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.EvnoLin.Donuts.DonutsActivity;
import com.facebook.AccessToken;
import com.facebook.StandInFacebook;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The Facebook jobs, driven through the launcher activity as native code and the login and dialog screens do. */
public class FacebookTest extends GameTestCase {

	/**
	 * Network id for Facebook; it is also the first argument in the Facebook callback strings.
	 */
	private static final int FACEBOOK = 1;
	/**
	 * The connected callback for a success; in these tests the last flag turns true only when the
	 * user cancels the login, as in (1, false, true).
	 */
	private static final String CONNECTED = "socialCompletedConnectedToNetwork(1, true, false)";

	private static void signInCached(String token, String... permissions) {
		AccessToken.setCurrentAccessToken(new AccessToken(token, Arrays.asList(permissions)));
	}

	/** Answers the login screen the activity started last; a null token makes the login fail. */
	private static void answerLogin(DonutsActivity activity, int resultCode, String token, String... granted) {
		// Takes the login screen off the started activities and checks its action and request
		// code, so the result below is routed back to the Facebook login.
		IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.facebook.standin.LOGIN", login.intent.getAction());
		assertEquals(LoginManager.LOGIN_REQUEST_CODE, login.requestCode);
		Intent data = new Intent();
		// Without a token the result carries no extras, and the handler treats that as a failed
		// login even with RESULT_OK.
		if (token != null) {
			data.putExtra(LoginManager.EXTRA_TOKEN, token);
			data.putStringArrayListExtra(LoginManager.EXTRA_GRANTED_PERMISSIONS, new ArrayList<String>(Arrays.asList(granted)));
		}
		// Goes through DonutsActivity, so the store helper sees the result first and has to pass
		// it on.
		activity.onActivityResult(login.requestCode, resultCode, data);
		idle();
	}

	/**
	 * Works like answerLogin, but for the game request screen; a null requestId sends a result
	 * with no extras.
	 */
	private static void answerGameRequest(DonutsActivity activity, int resultCode, String requestId, String... recipients) {
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GameRequestDialog.GAME_REQUEST_CODE, request.requestCode);
		Intent data = new Intent();
		if (requestId != null) {
			data.putExtra(GameRequestDialog.EXTRA_REQUEST_ID, requestId);
			data.putStringArrayListExtra(GameRequestDialog.EXTRA_RECIPIENTS, new ArrayList<String>(Arrays.asList(recipients)));
		}
		activity.onActivityResult(request.requestCode, resultCode, data);
		idle();
	}

	@Test
	public void connectLogsInThroughTheLoginScreenAndReportsSuccess() {
		DonutsActivity activity = launch().get();
		assertEquals("signed out: nothing reported at start", Collections.emptyList(), NativeCalls.named("socialCompletedConnectedToNetwork"));

		// The connect call only opens the login screen; the report comes once answerLogin feeds
		// the result back and idles.
		activity.socialConnectToNetwork(FACEBOOK);
		answerLogin(activity, Activity.RESULT_OK, "tok-1", "public_profile", "user_friends");
		// Reported (at least once), and nothing but success.
		assertEquals(Collections.singleton(CONNECTED), new HashSet<String>(NativeCalls.named("socialCompletedConnectedToNetwork")));
		assertEquals("tok-1", activity.socialNetworkAccessToken(FACEBOOK));
	}

	@Test
	public void connectReportsCancelAndErrorAsFailures() {
		DonutsActivity activity = launch().get();

		activity.socialConnectToNetwork(FACEBOOK);
		answerLogin(activity, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("socialCompletedConnectedToNetwork(1, false, true)"), NativeCalls.named("socialCompletedConnectedToNetwork"));

		// Cleared so the second assertion sees only the second attempt.
		NativeCalls.log.clear();
		activity.socialConnectToNetwork(FACEBOOK);
		answerLogin(activity, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("socialCompletedConnectedToNetwork(1, false, false)"), NativeCalls.named("socialCompletedConnectedToNetwork"));
		assertFalse(activity.socialIsConnected(FACEBOOK));
	}

	@Test
	public void cachedLoginIsReportedAtStartAndLaterTokenChangesToo() {
		signInCached("cached", "public_profile");
		DonutsActivity activity = launch().get();
		assertEquals(Arrays.asList(CONNECTED), NativeCalls.named("socialCompletedConnectedToNetwork"));
		assertEquals("cached", activity.socialNetworkAccessToken(FACEBOOK));

		NativeCalls.log.clear();
		signInCached("refreshed", "public_profile");
		idle();
		assertEquals(Arrays.asList(CONNECTED), NativeCalls.named("socialCompletedConnectedToNetwork"));
	}

	@Test
	public void disconnectClearsTheTokenAndTellsNative() {
		signInCached("cached", "public_profile");
		DonutsActivity activity = launch().get();

		// Disconnecting clears the current AccessToken and reports success; the launch report is
		// still the only connected one.
		activity.socialDisconnectFromNetwork(FACEBOOK);
		idle();
		assertNull(AccessToken.getCurrentAccessToken());
		assertFalse(activity.socialIsConnected(FACEBOOK));
		assertEquals(Arrays.asList("socialCompletedDisconnectedFromNetwork(1, true)"), NativeCalls.named("socialCompletedDisconnectedFromNetwork"));
		assertEquals("only the cached login", Arrays.asList(CONNECTED), NativeCalls.named("socialCompletedConnectedToNetwork"));
	}

	@Test
	public void connectionStateTokenAndPermissionsFollowTheCurrentToken() {
		DonutsActivity activity = launch().get();
		assertFalse(activity.socialIsConnected(FACEBOOK));
		assertEquals("", activity.socialNetworkAccessToken(FACEBOOK));
		assertFalse(activity.socialHasUserGrantedPermission(FACEBOOK, "public_profile"));

		signInCached("tok-2", "public_profile", "user_friends");
		assertTrue(activity.socialIsConnected(FACEBOOK));
		assertEquals("tok-2", activity.socialNetworkAccessToken(FACEBOOK));
		assertTrue(activity.socialHasUserGrantedPermission(FACEBOOK, "user_friends"));
		assertFalse(activity.socialHasUserGrantedPermission(FACEBOOK, "email"));
	}

	@Test
	public void syncSendsTheUserAndTheFriendsWithBlankPictures() throws Exception {
		signInCached("cached", "public_profile", "user_friends");
		StandInFacebook.putGraphObject("me", new JSONObject("{\"id\":\"10\",\"name\":\"Ann\"}"));
		StandInFacebook.putGraphObject("me/friends", new JSONObject(
				"{\"data\":[{\"id\":\"11\",\"name\":\"Bob\",\"installed\":true},{\"id\":\"12\",\"name\":\"Cy\"}]}"));
		DonutsActivity activity = launch().get();

		activity.socialSyncNetwork(FACEBOOK);
		idle();
		assertEquals(Arrays.asList("socialSetCurrentUser(1, {\"id\":\"10\",\"name\":\"Ann\"})"), NativeCalls.named("socialSetCurrentUser"));
		assertEquals(Arrays.asList("socialSetFriends(1, [{\"id\":\"11\",\"name\":\"Bob\",\"installed\":true,\"pictureUrl\":\"\"},"
				+ "{\"id\":\"12\",\"name\":\"Cy\",\"pictureUrl\":\"\"}])"), NativeCalls.named("socialSetFriends"));
		assertEquals(Collections.emptyList(), NativeCalls.named("socialSyncError"));
	}

	@Test
	public void syncReportsAFailedFriendsRequestAsSyncError() throws Exception {
		signInCached("cached", "public_profile");
		StandInFacebook.putGraphObject("me", new JSONObject("{\"id\":\"10\"}"));
		DonutsActivity activity = launch().get();

		activity.socialSyncNetwork(FACEBOOK);
		idle();
		assertEquals(Arrays.asList("socialSyncError(1, Nothing found at graph path 'me/friends'.)"), NativeCalls.named("socialSyncError"));
		assertEquals(Collections.emptyList(), NativeCalls.named("socialSetFriends"));
		assertEquals(1, NativeCalls.named("socialSetCurrentUser").size());
	}

	@Test
	public void sendRequestsShowsTheRequestScreenAndReportsTheRecipients() {
		DonutsActivity activity = launch().get();

		activity.socialSendRequests(FACEBOOK, 7, 2, "{\"message\":\"Have a life\",\"title\":\"Gift\",\"to\":\"11,12\"}");
		Intent shown = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals("Have a life", shown.getStringExtra(GameRequestDialog.EXTRA_MESSAGE));
		assertEquals("Gift", shown.getStringExtra(GameRequestDialog.EXTRA_TITLE));
		assertEquals("11,12", shown.getStringExtra(GameRequestDialog.EXTRA_TO));
		answerGameRequest(activity, Activity.RESULT_OK, "req-1", "11", "12");
		assertEquals(Arrays.asList("socialCompletedSendRequests(1, 7, 2, false, {\"request\":\"req-1\",\"to[0]\":\"11\",\"to[1]\":\"12\"})"),
				NativeCalls.named("socialCompletedSendRequests"));
	}

	@Test
	public void sendRequestsReportsCancelAndErrorAsCompletedEmptyAndOnlyLogsBadParams() {
		DonutsActivity activity = launch().get();

		activity.socialSendRequests(FACEBOOK, 8, 1, "{\"message\":\"m\"}");
		answerGameRequest(activity, Activity.RESULT_CANCELED, null);
		activity.socialSendRequests(FACEBOOK, 9, 1, "{\"message\":\"m\"}");
		answerGameRequest(activity, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("socialCompletedSendRequests(1, 8, 1, true, )", "socialCompletedSendRequests(1, 9, 1, true, )"),
				NativeCalls.named("socialCompletedSendRequests"));

		NativeCalls.log.clear();
		activity.socialSendRequests(FACEBOOK, 10, 1, "not json");
		idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(Collections.emptyList(), NativeCalls.named("socialCompletedSendRequests"));
	}

	@Test
	public void sendInvitesShowsTheInviteScreenWithTheManifestUrl() {
		DonutsActivity activity = launch().get();

		activity.socialSendInvites(FACEBOOK);
		IntentForResult invite = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AppInviteDialog.INVITE_REQUEST_CODE, invite.requestCode);
		// The invite screen is started with the invite request code and carries this applink URL.
		assertEquals("https://example.com/donuts/applink", invite.intent.getStringExtra(AppInviteDialog.EXTRA_APPLINK_URL));
	}
}
