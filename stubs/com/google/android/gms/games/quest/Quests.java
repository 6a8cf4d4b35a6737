package com.google.android.gms.games.quest;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.StandInPlayGames;

/**
 * Stand-in for Play Games' Quests: completion is told to the registered listener, claims are kept
 * by the stand-in service, and the quests screen is an Intent with action
 * StandInPlayGames.ACTION_QUESTS carrying the selectors in EXTRA_QUEST_SELECTORS.
 */
public class Quests {
	public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
		StandInPlayGames.setQuestListener(listener);
	}

	public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
		return new Intent(StandInPlayGames.ACTION_QUESTS).putExtra(StandInPlayGames.EXTRA_QUEST_SELECTORS, questSelectors);
	}

	public void claim(GoogleApiClient client, String questId, String milestoneId) {
		StandInPlayGames.claim(questId);
	}
}
