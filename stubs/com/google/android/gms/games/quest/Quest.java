/*
 * Unlike Play Games' Quest, keeps no state, timestamps or banner image.
 */
package com.google.android.gms.games.quest;

/** Stand-in for a Play Games quest with its one current milestone. */
public class Quest {
	private final String questId;
	private final String name;
	private final String description;
	private final String iconImageUrl;
	private final Milestone currentMilestone;

	public Quest(String questId, String name, String description, String iconImageUrl, Milestone currentMilestone) {
		this.questId = questId;
		this.name = name;
		this.description = description;
		this.iconImageUrl = iconImageUrl;
		this.currentMilestone = currentMilestone;
	}

	public String getQuestId() {
		return questId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getIconImageUrl() {
		return iconImageUrl;
	}

	public Milestone getCurrentMilestone() {
		return currentMilestone;
	}
}
