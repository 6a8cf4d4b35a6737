/*
 * Abstract base for one social network integration. It holds the game activity and declares
 * lifecycle hooks named after Activity callbacks, plus the account, friends, score, achievement
 * and quest operations. GameServicesHandler is one such handler; a subclass must supply every
 * method, using an empty body where a network has nothing to do.
 */
package com.EvnoLin.social;

import android.content.Intent;
import android.os.Bundle;

import com.EvnoLin.EvnoLinGameActivity;

public abstract class SocialHandler 
{
	/**
	 * Set once by the constructor; subclasses use it to reach the activity and to report results
	 * back to the game.
	 */
	protected EvnoLinGameActivity gameActivity = null;
	
    public SocialHandler(EvnoLinGameActivity act) 
    {
		gameActivity = act;
	}
    
    public abstract void onCreate(Bundle savedInstanceState); 
    public abstract void onStart();    
    public abstract void onResume();
    public abstract void onPause();     
    public abstract void onStop();    
    public abstract void onDestroy();
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void onSaveInstanceState(Bundle savedInstanceState);
	
	public abstract void connect();
	public abstract void disconnect();
	public abstract void sync();	
	public abstract boolean isConnected();
	public abstract String accessToken();
	public abstract void sendRequests(int callbackIdentifier, SocialRequestType requestType, String jsonParams);
	public abstract void sendInvites();
	public abstract void post(int id, String params, boolean restrictToNetwork);	
	public abstract void reportLeaderboardScore(String leaderboardId, long score);
	public abstract void reportAchievementProgress(String achievementId, float percentComplete);
	public abstract boolean setAchievmentBannerEnabled(boolean enabled);
	public abstract void showAchievements();
	public abstract boolean hasGrantedPermission(String permissionRegex);
	public abstract void requestNewPermission(String permissionRegex, boolean writePermission);
	public abstract void submitQuestEvent( String eventName, int value );
	public abstract void showQuests();
}
