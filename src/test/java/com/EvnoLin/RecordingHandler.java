/*
 * A SocialHandler subclass that lists, in order, the activity lifecycle callbacks it receives and
 * turns every social action into a no-op.
 */
package com.EvnoLin;

import android.content.Intent;
import android.os.Bundle;

import com.EvnoLin.social.SocialHandler;
import com.EvnoLin.social.SocialRequestType;

import java.util.ArrayList;
import java.util.List;

/** A social handler that records the activity's lifecycle calls it is handed. */
class RecordingHandler extends SocialHandler {
	/**
	 * Holds the callback names in call order; LaunchTest compares the whole list against the
	 * expected lifecycle sequence.
	 */
	final List<String> calls = new ArrayList<String>();
	/**
	 * Set from onCreate, so LaunchTest can check whether getInstance() was already set at that
	 * point.
	 */
	EvnoLinGameActivity instanceAtCreate;

	RecordingHandler(EvnoLinGameActivity act) { super(act); }

	@Override public void onCreate(Bundle savedInstanceState) { calls.add("onCreate"); instanceAtCreate = EvnoLinGameActivity.getInstance(); }
	@Override public void onStart() { calls.add("onStart"); }
	@Override public void onResume() { calls.add("onResume"); }
	@Override public void onPause() { calls.add("onPause"); }
	@Override public void onStop() { calls.add("onStop"); }
	@Override public void onDestroy() { calls.add("onDestroy"); }
	/**
	 * Only the request code is kept, giving entries such as "onActivityResult 5".
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("onActivityResult " + requestCode); }
	@Override public void onSaveInstanceState(Bundle outState) { calls.add("onSaveInstanceState"); }
	/**
	 * The remaining overrides do nothing and return false or an empty token, so this handler never
	 * reaches a social network.
	 */
	@Override public void connect() { }
	@Override public void disconnect() { }
	@Override public void sync() { }
	@Override public boolean isConnected() { return false; }
	@Override public String accessToken() { return ""; }
	@Override public void sendRequests(int id, SocialRequestType type, String params) { }
	@Override public void sendInvites() { }
	@Override public void post(int id, String params, boolean restrict) { }
	@Override public void reportLeaderboardScore(String id, long score) { }
	@Override public void reportAchievementProgress(String id, float percent) { }
	@Override public boolean setAchievmentBannerEnabled(boolean enabled) { return false; }
	@Override public void showAchievements() { }
	@Override public boolean hasGrantedPermission(String permission) { return false; }
	@Override public void requestNewPermission(String permission, boolean write) { }
	@Override public void submitQuestEvent(String event, int value) { }
	@Override public void showQuests() { }
}
