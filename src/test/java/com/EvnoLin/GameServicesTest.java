/*
 * Tests Google Play Games through the launcher activity with network id 2: connecting and the
 * sign-in screen, disconnecting, friend sync, scores, achievements, quests, and the results the
 * games screens return. StandInPlayGames holds the signed-in player, the players, the quests and
 * the recorded scores. ActivityController drives the activity through stop, restart, recreate and
 * destroy to show what survives each step.
 */
package com.EvnoLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.EvnoLin.Donuts.DonutsActivity;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.StandInPlayGames;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Google Play Games, driven through the launcher activity as native code and the system do it. */
public class GameServicesTest extends GameTestCase {

	/**
	 * Network id for Google Play; its callbacks appear in the native log as name(2, ...).
	 */
	private static final int GP = 2;
	private static final String CONNECTED = "socialCompletedConnectedToNetwork(2, true, false)";

	/** Signs the player in on the service and connects the activity to it. */
	private static void connect(DonutsActivity activity) {
		// A player signed in on the service beforehand lets the connect finish without any sign-in
		// screen.
		StandInPlayGames.signIn("me", "Me", "http://img/me.png");
		activity.socialConnectToNetwork(GP);
		idle();
		assertTrue(activity.socialIsConnected(GP));
	}

	/**
	 * Calls launch() and then connect, and returns the controller so a test can still stop or
	 * destroy the activity.
	 */
	private static ActivityController<DonutsActivity> launchConnected() {
		ActivityController<DonutsActivity> controller = launch();
		connect(controller.get());
		return controller;
	}

	private static IntentForResult nextScreen(Activity activity) {
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private static void assertScreen(Activity activity, String action, int requestCode) {
		IntentForResult screen = nextScreen(activity);
		assertEquals(action, screen.intent.getAction());
		assertEquals(requestCode, screen.requestCode);
	}

	/** The JSON argument of the one call to the named native method, made for Google Play. */
	private static String onlyJson(String name) {
		List<String> calls = NativeCalls.named(name);
		assertEquals(calls.toString(), 1, calls.size());
		// Strips the name, the network id and the closing parenthesis, so socialSetFriends(2,
		// [..]) gives [..].
		String prefix = name + "(2, ";
		assertTrue(calls.get(0), calls.get(0).startsWith(prefix));
		return calls.get(0).substring(prefix.length(), calls.get(0).length() - 1);
	}

	@Test
	public void connectSignsInThroughTheSignInScreenAndReconnectsOnNextLaunch() {
		ActivityController<DonutsActivity> controller = launch();
		DonutsActivity activity = controller.get();
		activity.socialConnectToNetwork(GP);
		idle();
		assertScreen(activity, StandInPlayGames.ACTION_SIGN_IN, 1001);
		activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
		controller.pause().stop().restart().start().resume();
		idle();
		assertFalse(activity.socialIsConnected(GP));
		assertNull("a cancelled sign-in is not asked again at start", nextScreen(activity));
		String cancelled = "socialCompletedConnectedToNetwork(2, false, true)";
		assertEquals(Arrays.asList(cancelled), NativeCalls.named("socialCompletedConnectedToNetwork"));

		activity.socialConnectToNetwork(GP);
		idle();
		assertScreen(activity, StandInPlayGames.ACTION_SIGN_IN, 1001);
		StandInPlayGames.signIn("me", "Me", null);
		activity.onActivityResult(1001, Activity.RESULT_OK, null);
		idle();
		assertTrue(activity.socialIsConnected(GP));
		assertEquals(Arrays.asList(cancelled, CONNECTED), NativeCalls.named("socialCompletedConnectedToNetwork"));

		controller.pause().stop().destroy();
		DonutsActivity next = launch().get();
		idle();
		assertTrue(next.socialIsConnected(GP));
		assertNull(nextScreen(next));
		assertEquals(Arrays.asList(cancelled, CONNECTED, CONNECTED), NativeCalls.named("socialCompletedConnectedToNetwork"));
	}

	@Test
	public void connectFailuresWithoutResolutionAreEachReportedToNativeAndALaterConnectStillWorks() {
		StandInPlayGames.setConnectError(7);
		DonutsActivity activity = launch().get();
		activity.socialConnectToNetwork(GP);
		idle();
		activity.socialConnectToNetwork(GP);
		idle();
		assertNull(nextScreen(activity));
		assertFalse(activity.socialIsConnected(GP));
		String failed = "socialCompletedConnectedToNetwork(2, false, false)";
		assertEquals(Arrays.asList(failed, failed), NativeCalls.named("socialCompletedConnectedToNetwork"));

		StandInPlayGames.setConnectError(0);
		connect(activity);
		assertEquals(CONNECTED, NativeCalls.named("socialCompletedConnectedToNetwork").get(2));
	}

	@Test
	public void disconnectClearsTheAccountTellsNativeAndStaysOffOnNextLaunch() {
		ActivityController<DonutsActivity> controller = launchConnected();
		DonutsActivity activity = controller.get();
		activity.socialDisconnectFromNetwork(GP);
		idle();
		assertFalse(activity.socialIsConnected(GP));
		assertNull(StandInPlayGames.getCurrentPlayer());
		assertEquals(Arrays.asList("socialCompletedDisconnectedFromNetwork(2, true)"), NativeCalls.named("socialCompletedDisconnectedFromNetwork"));

		controller.pause().stop().destroy();
		StandInPlayGames.signIn("me", "Me", null);
		DonutsActivity next = launch().get();
		idle();
		assertFalse(next.socialIsConnected(GP));
		assertEquals(1, NativeCalls.named("socialCompletedConnectedToNetwork").size());
	}

	@Test
	public void syncSendsTheCurrentPlayerThenEveryInvitableAndConnectedPlayerInOneCall() throws Exception {
		for (int i = 0; i < 12; i++) {
			StandInPlayGames.addInvitablePlayer("inv" + i, "Invitable " + i, "http://img/inv.png");
		}
		StandInPlayGames.addConnectedPlayer("pal", "Pal", "http://img/pal.png");
		DonutsActivity activity = launchConnected().get();
		activity.socialSyncNetwork(GP);
		idle();

		// The current user carries the picture URL given at sign-in.
		JSONObject me = new JSONObject(onlyJson("socialSetCurrentUser"));
		assertEquals("me", me.getString("id"));
		assertEquals("http://img/me.png", me.getString("pictureUrl"));
		JSONArray friends = new JSONArray(onlyJson("socialSetFriends"));
		assertEquals(13, friends.length());
		for (int i = 0; i < 12; i++) {
			assertEquals("inv" + i, friends.getJSONObject(i).getString("id"));
			assertFalse(friends.getJSONObject(i).getBoolean("installed"));
		}
		assertEquals("pal", friends.getJSONObject(12).getString("id"));
		assertTrue(friends.getJSONObject(12).getBoolean("installed"));
		assertEquals(Collections.emptyList(), NativeCalls.named("socialSyncError"));
	}

	@Test
	public void syncReportsAFailedLoadOfEitherListAsSyncError() {
		ActivityController<DonutsActivity> controller = launchConnected();
		DonutsActivity activity = controller.get();
		activity.socialSyncNetwork(GP);
		controller.pause().stop(); // the client disconnects before the connected players load
		idle();
		assertEquals(1, NativeCalls.named("socialSyncError").size());

		for (int i = 0; i < 10; i++) {
			StandInPlayGames.addInvitablePlayer("inv" + i, "Invitable " + i, null);
		}
		controller.restart().start().resume();
		idle();
		activity.socialSyncNetwork(GP);
		controller.pause().stop(); // ... and now before the second page of invitable players loads
		idle();
		List<String> errors = NativeCalls.named("socialSyncError");
		// Each failed load produces exactly one socialSyncError, and socialSetFriends is called
		// for neither attempt.
		assertEquals(2, errors.size());
		assertTrue(errors.toString(), errors.get(0).startsWith("socialSyncError(2, ") && errors.get(1).startsWith("socialSyncError(2, "));
		assertEquals(Collections.emptyList(), NativeCalls.named("socialSetFriends"));
	}

	@Test
	public void scoresAndAchievementsAreReportedOnlyWhileConnectedWithAnIdAndAchievementsOnlyWhenComplete() {
		DonutsActivity activity = launch().get();
		activity.reportLeaderboardScore(GP, "board", 5);
		activity.reportAchievementProgress(GP, "ach", 100);
		assertNull(StandInPlayGames.getScore("board"));
		assertFalse(StandInPlayGames.isUnlocked("ach"));

		connect(activity);
		activity.reportLeaderboardScore(GP, "board", 500);
		activity.reportLeaderboardScore(GP, "", 7);
		activity.reportLeaderboardScore(GP, null, 7);
		assertEquals(Long.valueOf(500), StandInPlayGames.getScore("board"));
		assertNull(StandInPlayGames.getScore(""));

		activity.reportAchievementProgress(GP, "ach", 99.9f);
		assertFalse(StandInPlayGames.isUnlocked("ach"));
		activity.reportAchievementProgress(GP, "ach", 100);
		activity.reportAchievementProgress(GP, "", 100);
		activity.reportAchievementProgress(GP, null, 100);
		assertTrue(StandInPlayGames.isUnlocked("ach"));
		assertFalse(StandInPlayGames.isUnlocked(""));
	}

	@Test
	public void showAchievementsAndDisconnectWhenItsScreenAsksToReconnect() {
		DonutsActivity activity = launchConnected().get();
		activity.socialShowAchievements(GP);
		assertScreen(activity, StandInPlayGames.ACTION_ACHIEVEMENTS, 42);

		activity.onActivityResult(42, Activity.RESULT_CANCELED, null);
		activity.onActivityResult(0, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		idle();
		assertTrue(activity.socialIsConnected(GP));
		activity.onActivityResult(42, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		idle();
		assertFalse(activity.socialIsConnected(GP));
		assertEquals(Arrays.asList("socialCompletedDisconnectedFromNetwork(2, true)"), NativeCalls.named("socialCompletedDisconnectedFromNetwork"));
	}

	@Test
	public void questEventsAndTheQuestsAndAchievementsScreensOnlyWhileConnected() {
		DonutsActivity activity = launch().get();
		activity.socialShowAchievements(GP);
		activity.socialSubmitQuestEvent(GP, "bake", 3);
		activity.socialShowQuests(GP);
		assertEquals(0, StandInPlayGames.getEventCount("bake"));
		assertNull(nextScreen(activity));

		connect(activity);
		activity.socialSubmitQuestEvent(GP, "bake", 3);
		assertEquals(3, StandInPlayGames.getEventCount("bake"));
		activity.socialShowQuests(GP);
		assertEquals(StandInPlayGames.ACTION_QUESTS, nextScreen(activity).intent.getAction());
	}

	@Test
	public void completedQuestIsClaimedAndSentToNativeAsJson() throws Exception {
		StandInPlayGames.addQuest("q1", "Bake off", "Bake 5 donuts", "http://img/q1.png", "m1", "bake", 5,
				"gems:10".getBytes(Charset.forName("UTF-8")));
		DonutsActivity activity = launchConnected().get();
		// Submitting five bake events completes the quest, which is then claimed and sent to
		// native code with its name, description, id, image URL and its reward bytes as text.
		activity.socialSubmitQuestEvent(GP, "bake", 5);
		idle();

		assertTrue(StandInPlayGames.isClaimed("q1"));
		JSONObject quest = new JSONObject(onlyJson("socialCompletedQuest"));
		assertEquals("Bake off", quest.getString("name"));
		assertEquals("Bake 5 donuts", quest.getString("desc"));
		assertEquals("q1", quest.getString("id"));
		assertEquals("http://img/q1.png", quest.getString("imageUrl"));
		assertEquals("gems:10", quest.getString("reward"));
	}

	@Test
	public void pendingSignInResolutionIsKeptWhenTheActivityIsRecreated() {
		ActivityController<DonutsActivity> controller = launch();
		controller.get().socialConnectToNetwork(GP);
		idle();
		assertScreen(controller.get(), StandInPlayGames.ACTION_SIGN_IN, 1001);

		controller.recreate();
		idle();
		DonutsActivity recreated = controller.get();
		assertNull("the recreated activity must not start a second sign-in", nextScreen(recreated));

		StandInPlayGames.signIn("me", "Me", null);
		recreated.onActivityResult(1001, Activity.RESULT_OK, null);
		idle();
		assertTrue(recreated.socialIsConnected(GP));
		assertEquals(Arrays.asList(CONNECTED), NativeCalls.named("socialCompletedConnectedToNetwork"));
	}
}
