package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Play Games service itself: the state of one process, kept in memory. It holds the
 * signed-in player, invitable and connected players, leaderboard scores, unlocked achievements,
 * event counts and quests, all empty until a test's own call puts them there; reset() empties it.
 * The first block of methods is for tests, the second for the other stand-in classes.
 */
public final class StandInPlayGames {
	/** Intent actions of the stand-in screens. */
	public static final String ACTION_SIGN_IN = "com.google.android.gms.standin.SIGN_IN";
	public static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.standin.ACHIEVEMENTS";
	public static final String ACTION_QUESTS = "com.google.android.gms.standin.QUESTS";
	/** int[] extra of the quests screen: the quest selectors asked for. */
	public static final String EXTRA_QUEST_SELECTORS = "com.google.android.gms.standin.QUEST_SELECTORS";

	private static Player currentPlayer;
	private static int connectError;
	private static final List<Player> invitablePlayers = new ArrayList<Player>();
	private static int invitableLoaded;
	private static final List<Player> connectedPlayers = new ArrayList<Player>();
	private static final Map<String, Long> scores = new HashMap<String, Long>();
	private static final Set<String> unlocked = new HashSet<String>();
	private static final Map<String, Long> eventCounts = new LinkedHashMap<String, Long>();
	private static final List<Quest> quests = new ArrayList<Quest>();
	private static final Set<String> completed = new HashSet<String>();
	private static final Set<String> claimed = new HashSet<String>();
	private static QuestUpdateListener questListener;

	/** What the sign-in screen does: the next connect succeeds with this player. */
	public static void signIn(String playerId, String displayName, String hiResImageUrl) {
		currentPlayer = new Player(playerId, displayName, hiResImageUrl);
	}

	/** A non-zero code makes every connect fail with it and no resolution; 0 clears it. */
	public static void setConnectError(int errorCode) {
		connectError = errorCode;
	}

	public static void addInvitablePlayer(String playerId, String displayName, String hiResImageUrl) {
		invitablePlayers.add(new Player(playerId, displayName, hiResImageUrl));
	}

	public static void addConnectedPlayer(String playerId, String displayName, String hiResImageUrl) {
		connectedPlayers.add(new Player(playerId, displayName, hiResImageUrl));
	}

	/** A quest whose one milestone completes when the event's count reaches target. */
	public static void addQuest(String questId, String name, String description, String iconImageUrl,
			String milestoneId, String eventId, long target, byte[] rewardData) {
		quests.add(new Quest(questId, name, description, iconImageUrl,
				new Milestone(milestoneId, eventId, target, rewardData)));
		if (!eventCounts.containsKey(eventId)) {
			eventCounts.put(eventId, 0L);
		}
	}

	/** The last score submitted to the leaderboard, or null. */
	public static Long getScore(String leaderboardId) {
		return scores.get(leaderboardId);
	}

	public static boolean isUnlocked(String achievementId) {
		return unlocked.contains(achievementId);
	}

	public static long getEventCount(String eventId) {
		Long count = eventCounts.get(eventId);
		return count == null ? 0 : count;
	}

	public static boolean isClaimed(String questId) {
		return claimed.contains(questId);
	}

	public static void reset() {
		currentPlayer = null;
		connectError = 0;
		invitablePlayers.clear();
		invitableLoaded = 0;
		connectedPlayers.clear();
		scores.clear();
		unlocked.clear();
		eventCounts.clear();
		quests.clear();
		completed.clear();
		claimed.clear();
		questListener = null;
	}

	// For the stand-in classes.

	public static Player getCurrentPlayer() {
		return currentPlayer;
	}

	public static void signOut() {
		currentPlayer = null;
	}

	public static int getConnectError() {
		return connectError;
	}

	/** STATUS_OK while the client is connected, else the status asking to reconnect. */
	public static Status statusFor(GoogleApiClient client) {
		return new Status(client.isConnected() ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
	}

	/** The next page of invitable players; from the first one when fromStart. */
	public static List<Player> nextInvitablePage(boolean fromStart, int pageSize) {
		int from = fromStart ? 0 : invitableLoaded;
		invitableLoaded = Math.min(from + pageSize, invitablePlayers.size());
		return new ArrayList<Player>(invitablePlayers.subList(Math.min(from, invitableLoaded), invitableLoaded));
	}

	public static List<Player> getConnectedPlayers() {
		return new ArrayList<Player>(connectedPlayers);
	}

	public static void submitScore(String leaderboardId, long score) {
		scores.put(leaderboardId, score);
	}

	public static void unlock(String achievementId) {
		unlocked.add(achievementId);
	}

	public static Map<String, Long> getEventCounts() {
		return new LinkedHashMap<String, Long>(eventCounts);
	}

	/** Adds to the event's count; a quest whose milestone target it reaches completes, once. */
	public static void increment(String eventId, int amount) {
		eventCounts.put(eventId, getEventCount(eventId) + amount);
		for (final Quest quest : quests) {
			Milestone milestone = quest.getCurrentMilestone();
			if (milestone.getEventId().equals(eventId) && getEventCount(eventId) >= milestone.getTargetProgress()
					&& completed.add(quest.getQuestId()) && questListener != null) {
				final QuestUpdateListener listener = questListener;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						listener.onQuestCompleted(quest);
					}
				});
			}
		}
	}

	public static void setQuestListener(QuestUpdateListener listener) {
		questListener = listener;
	}

	public static void claim(String questId) {
		claimed.add(questId);
	}
}
