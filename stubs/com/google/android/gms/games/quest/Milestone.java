/*
 * Has no current progress or state, unlike Play Games' Milestone; StandInPlayGames tracks
 * completion instead.
 */
package com.google.android.gms.games.quest;

/** Stand-in for a Play Games quest milestone: reached when its event's count reaches the target. */
public class Milestone {
	private final String milestoneId;
	private final String eventId;
	private final long targetProgress;
	private final byte[] completionRewardData;

	public Milestone(String milestoneId, String eventId, long targetProgress, byte[] completionRewardData) {
		this.milestoneId = milestoneId;
		this.eventId = eventId;
		this.targetProgress = targetProgress;
		this.completionRewardData = completionRewardData;
	}

	public String getMilestoneId() {
		return milestoneId;
	}

	public String getEventId() {
		return eventId;
	}

	public long getTargetProgress() {
		return targetProgress;
	}

	public byte[] getCompletionRewardData() {
		return completionRewardData;
	}
}
