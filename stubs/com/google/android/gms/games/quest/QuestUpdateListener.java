package com.google.android.gms.games.quest;

/** Stand-in for Play Games' QuestUpdateListener: told on the main thread when a quest completes. */
public interface QuestUpdateListener {
	void onQuestCompleted(Quest quest);
}
