/*
 * Connects the game to Google Play Games through one GoogleApiClient and reports each outcome back
 * to the activity through its social callbacks. The lifecycle methods drive the client. onCreate
 * builds it and restores its flags, and onStart reconnects only when a stored flag says the user
 * signed in before. onStop disconnects, and onActivityResult finishes a sign-in resolution. Two
 * shared flags steer this together with the client's own state: m_hasConnected is kept in
 * SharedPreferences and m_resolvingError in the saved instance Bundle. Once connected, sync pushes
 * the current player, chains async loads of invitable and then connected players into one friends
 * JSON, and loads events separately; leaderboard, achievement, quest and event calls are dropped
 * while disconnected.
 */
package com.EvnoLin.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;

import com.EvnoLin.EvnoLinGameActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.plus.Plus;

import java.nio.charset.Charset;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServicesHandler extends SocialHandler  {
	private static final String TAG = "Space Inch GameServicesHandler";
	
	/**
	 * True from the moment a resolution screen is launched until onActivityResult receives
	 * REQUEST_RESOLVE_ERROR; while set, onStart does not connect and onConnectionFailed ignores
	 * further failures.
	 */
	private boolean m_resolvingError = false;	
	private GoogleApiClient m_googleApiClient = null;
	
    /**
     * Serves both as the page size for invitable-player loads and as the test for another page: a
     * page of exactly this many triggers a further load.
     */
    private static final int FRIENDS_PER_PAGE = 10;
    
	/**
	 * These two request codes let onActivityResult tell a sign-in resolution apart from the
	 * achievements screen, so they must stay distinct.
	 */
	private static final int REQUEST_RESOLVE_ERROR = 1001;
	private static final int GooglePlayUniqueRequestId = 42;
	private static final String STATE_RESOLVING_ERROR = "resolving_error";
	
	// This is a preference we can use to track if Google PLay has been connected before
	private static final String PREFERENCE_HAS_CONNECTED = "gp_has_connected";
	/**
	 * Set by connect(), cleared by disconnect() or a refused resolution, stored by
	 * saveConnectionPreferences and read back in onCreate; it gates the automatic connect in
	 * onStart and the disconnect in onStop.
	 */
	private boolean m_hasConnected = false;
	
	/**
	 * Writes the flag with commit(), which is synchronous, so storage matches the field at the
	 * moment of the call; it runs on connection success, on pause, on disconnect and on a refused
	 * resolution.
	 */
	private void saveConnectionPreferences()
	{
		SharedPreferences gameServicesDetails = gameActivity.getSharedPreferences("gameServicesDetails", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = gameServicesDetails.edit();		
		edit.putBoolean(PREFERENCE_HAS_CONNECTED, m_hasConnected);
		edit.commit();		
	}
	
	/**
	 * Success is reported to the game from here, while failures go through
	 * m_connectionFailedListener.
	 */
	GoogleApiClient.ConnectionCallbacks m_connectionCallbacks = new GoogleApiClient.ConnectionCallbacks()
	{
		@Override
	    public void onConnected(Bundle connectionHint) 
		{	
			Log.i(TAG, "Google Play Services Connected");		
					
	        // Connected to Google Play services!
	        gameActivity.socialCompletedConnectedToNetwork(
	        		SocialNetworkType.GOOGLE_PLUS.toInt(),
	        		true,	// success
	        		false); // not cancelled
	        
	        // Stores the current m_hasConnected, which connect() set to true, so later starts
	        // reconnect without the user signing in again.
	        saveConnectionPreferences();
	        
       		// Registered after each successful connection rather than in onCreate, since only from
       		// here is the client connected.
       		Games.Quests.registerQuestUpdateListener(m_googleApiClient, m_questUpdateListener);
	    }

		// @see ConnectionCallbacks
		@Override
	    public void onConnectionSuspended(int cause) 
		{
			// A suspension is only logged: the game is not told, and m_hasConnected keeps its
			// value.
			Log.i(TAG, "Connection suspended");
	    }		
	};

	// @see OnConnectionFailedListener
	GoogleApiClient.OnConnectionFailedListener m_connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() 
	{
	    @Override
	    public void onConnectionFailed(ConnectionResult result) 
	    {
	    	{
		        // While a resolution is in flight every further failure is ignored, so only one
		        // sign-in screen runs at a time.
		        if( !m_resolvingError ) 
		        {
		            if( result.hasResolution() ) 
		            {
		            	Log.i(TAG, "Google login failed but has a resolution");
		            	
		                try 
		                {
		                	// Set before the screen is launched so that a failure reported
		                	// meanwhile, or an activity recreated from the saved Bundle, does not
		                	// start a second resolution.
		                	m_resolvingError = true;
		                	
		                    result.startResolutionForResult(gameActivity, REQUEST_RESOLVE_ERROR);
		                } 
		                catch( IntentSender.SendIntentException e ) 
		                {
		                    // There was an error with the resolution intent. Try again.
		                    m_googleApiClient.connect();
		                }
		            } 
		            else 
		            {
		            	// The third argument, the cancelled flag in onConnected's call, is true
		            	// only for SIGN_IN_REQUIRED, so that case reaches the game as a cancel
		            	// rather than an error.
		            	Log.e(TAG, "Connection failed, errorCode: " + Integer.toString(result.getErrorCode()));
		            	
		            	// No resolution runs, so m_resolvingError stays clear: onStart and a later
		            	// connect try again, and later failures are reported too.
				    	gameActivity.socialCompletedConnectedToNetwork( 
				    			SocialNetworkType.GOOGLE_PLUS.toInt(), 
				    			false, // unsuccessful
				    			result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED);
		            }
		        }
	    	}
	    }
	};
	    
    public GameServicesHandler(EvnoLinGameActivity act) 
    {
		super(act);
	}

    // @see Activity
    public void onCreate(Bundle savedInstanceState) 
    {
    	// Plus is added beside Games because disconnect() clears the Plus default account; popups
    	// attach to the activity's content view, which findViewById can only return once the
    	// activity has one.
    	GoogleApiClient.Builder gpBuilder = 
    			new GoogleApiClient.Builder(gameActivity)
		        .addApi(Games.API)
		        .addApi(Plus.API)
		        .addScope(Games.SCOPE_GAMES)					// Add Games
		        .addScope(Plus.SCOPE_PLUS_LOGIN)			// Add Plus
		        .addConnectionCallbacks(m_connectionCallbacks)
		        .addOnConnectionFailedListener(m_connectionFailedListener)
		        .setViewForPopups(gameActivity.findViewById(android.R.id.content))
		        .setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			    
    	// Build the google api client for use
	    m_googleApiClient = gpBuilder.build();
    	
        // Restore the data if available
	    SharedPreferences gameServicesDetails = gameActivity.getSharedPreferences("gameServicesDetails", Context.MODE_PRIVATE);	    
	    m_hasConnected = gameServicesDetails.getBoolean(PREFERENCE_HAS_CONNECTED, false);
	    // A fresh launch with a null Bundle starts with the flag false; only a recreated activity
	    // resumes an earlier resolution state.
	    m_resolvingError = savedInstanceState != null && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);
    	Log.d(TAG, "Game Services created");
    }

    // @see Activity
    public void onStart() 
    {    	
    	// We only want to make this connection if they've connected before
    	// They should manually sign in
    	if( m_hasConnected && !m_resolvingError )
    	{
    		Log.i(TAG, "onStart: Connecting Game Services");
    		m_googleApiClient.connect();
    	}    		
    }
    
    // @see Activity
    public void onResume() 
    {    	
    }

    // @see Activity
    public void onPause() 
    {   
    	// Saving on every pause keeps storage in step with a connect() call that has not yet
    	// reached onConnected.
    	saveConnectionPreferences();
    }
  
    // @see Activity
    public void onStop() 
    {
    	// we only want to disconnect if we've attempted to connect before.
    	if( m_hasConnected )
    	{
    		Log.i(TAG, "onStop: Disconnecting Game Services");
    		m_googleApiClient.disconnect();    		
    	}
    }

    // @see Activity
    public void onDestroy() 
    {   	

    }
    
    // @see Activity
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    	Log.i(TAG, "Google Play onActivityResult: " + Integer.toString(requestCode) + 
    			", " + Integer.toString(resultCode));
    	
    	// the callback from showing the built in Google Play Games interface
    	if( requestCode == GooglePlayUniqueRequestId && resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED )
    	{
    		// Goes through disconnect() rather than the client alone, so the game is told and the
    		// stored flag is cleared as well.
    		Log.i(TAG, "Game Services auto disconnect");
    		
    		// from the Google Play API:
    		// 	Indicates that reconnecting is required.  If you see this error, you should disconnect
    		//  from the API client, then connect to it again.
    		disconnect();
    	}
    	
 	    // The resolution result is acted on only while m_hasConnected is set; otherwise
 	    // m_resolvingError keeps its value.
 	    if( m_hasConnected && requestCode == REQUEST_RESOLVE_ERROR )
	    {
	       	m_resolvingError = false;
   	        // Unless the result is OK, the client stays disconnected, the game is told, and the next
   	        // start does not ask again.
   	        if( resultCode == Activity.RESULT_OK  && !m_googleApiClient.isConnecting() && !m_googleApiClient.isConnected() ) 
   	        {
   	        	// we just want to reconnect, we already called connect and it resolved the error
  	            m_googleApiClient.connect();
  	        }
  	        else if( resultCode != Activity.RESULT_OK )
  	        {
  	        	m_hasConnected = false;
  	        	saveConnectionPreferences();
  	        	// Cancelled means the user backed out of the sign-in screen.
  	        	gameActivity.socialCompletedConnectedToNetwork(SocialNetworkType.GOOGLE_PLUS.toInt(), false, resultCode == Activity.RESULT_CANCELED);
  	        }
	    }    	
    }

    // @see Activity
    public void onSaveInstanceState(Bundle outState) 
    {
    	// Read back in onCreate, so a recreated activity does not connect in onStart while the
    	// resolution screen is still up.
    	outState.putBoolean(STATE_RESOLVING_ERROR, m_resolvingError);
    }

    // @see SocialHandler
    public void connect()
    {
    	// This prevent us from entering multiple login sessions
    	if( !m_googleApiClient.isConnected() && !m_googleApiClient.isConnecting() )
    	{
    	  	Log.i(TAG, "Attempting to connect game services");
    	  	
    	  	// save that we've connected so we can reconnect in the future
    	  	m_hasConnected = true;
    	  	
    	  	// The flag is set before the outcome is known and reaches storage only through
    	  	// onConnected, onPause or a later failure path; a failure without resolution leaves it
    	  	// true.
    	  	m_googleApiClient.connect();
    	}
    	else
    	{
    	  	Log.i(TAG, "Ignoring connect attempt");
    	}
    }
    
    // @see SocialHandler
    public void disconnect()
    {
    	Log.i(TAG, "Disconnecting game services");
    	
	    // Cleared before the client disconnects, since the Plus call goes through the client.
	    Plus.AccountApi.clearDefaultAccount(m_googleApiClient);
	    m_googleApiClient.disconnect();
	    
	    // we won't attempt to reconnect unless they sign-in again
	    m_hasConnected = false;	   
	    
	   	// The game is told the disconnect succeeded whatever state the client was in before.
	   	gameActivity.socialCompletedDisconnectedFromNetwork( 
	   			SocialNetworkType.GOOGLE_PLUS.toInt(), true);
	   	
	   	saveConnectionPreferences();
    }
    
	/**
	 * Loads invitable players page by page into one shared array, then hands it to
	 * syncConnectedPlayersAfterInviteable. For example, a page of 10 requests another page, while
	 * a page of 3 ends the chain. A failed page reports a sync error and drops the players
	 * gathered so far.
	 */
	private void syncInviteablePlayers() 
	{
		Log.i(TAG, "Syncing inviteable players");		
		
    	final JSONArray friends = new JSONArray();
    	
    	PendingResult<Players.LoadPlayersResult> invitablePlayersResult = 
    			Games.Players.loadInvitablePlayers(m_googleApiClient, FRIENDS_PER_PAGE, false);    	
    	// The same callback object is passed to each later page as this, so every page runs this
    	// code against the same friends array.
    	invitablePlayersResult.setResultCallback(new ResultCallback<Players.LoadPlayersResult>()
		{
			@Override
			public void onResult(Players.LoadPlayersResult result) 
			{
				if( result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK )
				{						
					PlayerBuffer playerBuffer = result.getPlayers();
					
					Iterator<Player> itPlayers = playerBuffer.iterator();
					while( itPlayers.hasNext() )
					{
						Player player = itPlayers.next();
						
    						JSONObject jo = new JSONObject();
    						try {
    							jo.put("id", player.getPlayerId());
    							jo.put("name", player.getDisplayName());
    							// Invitable entries are marked installed false, and the name parts
    							// and picture are left blank.
    							jo.put("installed", false);
    							jo.put("first_name", "");
    							jo.put("last_name", "");
    							jo.put("pictureUrl", "");
    							friends.put(jo);
    						} catch (JSONException e) {
    							// A failed put skips only this player; the loop continues with the
    							// rest.
    							e.printStackTrace();
    						}	
					}
					
					Log.i(TAG, "Loaded " + Integer.toString(playerBuffer.getCount()) + " players");
					
					// if our buffer equals however many were requested, there may be more
					if( playerBuffer.getCount() == FRIENDS_PER_PAGE )
					{	
						Log.i(TAG, "Loading more friends");
						
						Games.Players.loadMoreInvitablePlayers( m_googleApiClient, FRIENDS_PER_PAGE ).setResultCallback(this);
					}
					else
					{	
						// complete, sync the installed friends now
						Log.i(TAG, "Finished loading inviteable friends: " + friends.toString());

						// invitable (not installed) friends synced, sync installed friends now
						syncConnectedPlayersAfterInviteable(friends);		
					}
					// Closed only after the next page or stage has been started; the array holds
					// strings taken from each player, so closing the buffer leaves it intact.
					playerBuffer.close();
				}
				else
				{
					syncError("Failed to sync inviteable friends, status:" + 
							result.getStatus().toString());
				}
			}
		});
	}
	
	/**
	 * Appends connected players, marked installed true, after the invitable entries, then delivers
	 * the whole array to the game as one JSON string through runCallback.
	 */
	private void syncConnectedPlayersAfterInviteable(final JSONArray friends)
	{	
		Log.i(TAG, "Syncing connected players");	
		
    	PendingResult<Players.LoadPlayersResult> connectedPlayersResult = 
    			Games.Players.loadConnectedPlayers(m_googleApiClient, false);    	
    	connectedPlayersResult.setResultCallback(new ResultCallback<Players.LoadPlayersResult>()
		{
			@Override
			public void onResult(Players.LoadPlayersResult result) 
			{
				if( result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK )
				{						
					PlayerBuffer playerBuffer = result.getPlayers();
					
					Iterator<Player> itPlayers = playerBuffer.iterator();
					while( itPlayers.hasNext() )
					{
						Player player = itPlayers.next();
				
						JSONObject jo = new JSONObject();
						try {
							jo.put("id", player.getPlayerId());
							jo.put("name", player.getDisplayName());
							jo.put("installed", true);
							jo.put("first_name", "");
							jo.put("last_name", "");
							jo.put("pictureUrl", "");
							friends.put(jo);
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}	
					playerBuffer.close();
				
					Log.d(TAG, "Finished loading all friends: " + friends.toString());
				
       				gameActivity.runCallback(new Runnable() 
    				{
    					public void run() 
    					{
    						gameActivity.socialSetFriends( SocialNetworkType.GOOGLE_PLUS.toInt(), friends.toString());	
    					}
    				});
				}
				else
				{
					// On failure the invitable entries already collected are never delivered.
					syncError("Failed to download connected friends, status:" + 
							result.getStatus().toString());
				}	
			}
		});
	}
    
    // @see SocialHandler
	public void sync() 
	{	
		// Reads the current player synchronously, so the client must be connected; it then starts
		// two independent async chains, friends and events, whose completion order is not fixed.
		Log.i(TAG, "Starting Sync...");
		
		// grab the player details
    	Player player = Games.Players.getCurrentPlayer(m_googleApiClient);    	
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", player.getPlayerId());
			jo.put("name", player.getDisplayName());
			jo.put("installed", true);
			jo.put("first_name", "");
			jo.put("last_name", "");
			jo.put("pictureUrl", player.getHiResImageUrl());			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		// The current user goes to the game directly on this thread, while friends and sync errors
		// go through runCallback.
		gameActivity.socialSetCurrentUser( SocialNetworkType.GOOGLE_PLUS.toInt(), jo.toString());

		syncInviteablePlayers();
		
    	syncQuestEvents();
	}
	
	/**
	 * Uses runCallback so that errors reach the game the same way as the friends list.
	 */
	private void syncError(final String errorMsg)
	{
		Log.i(TAG, "SyncError: " + errorMsg);		
		
		gameActivity.runCallback(new Runnable() 
		{
			public void run() 
			{
				gameActivity.socialSyncError(SocialNetworkType.GOOGLE_PLUS.toInt(), errorMsg );
			}
		});
	}

	public boolean isConnected() 
	{	
		Log.d(TAG, "isConnected: " + Boolean.toString(m_googleApiClient.isConnected()));
		return m_googleApiClient.isConnected();
	}

	public String accessToken() 
	{		
		return "";
	}

	// @see SocialHandler
	public void sendRequests(final int requestSeqId, final SocialRequestType requestType, final String friendIdsJson) 
	{	

	}

	// @see SocialHandler
	public void post(final int requestSeqId, final String jsonParams, final boolean restrictToNetwork) 
	{

	}

	public void reportLeaderboardScore(String leaderboardId, long score)
	{
		// The score is dropped without notice when disconnected or when the id is null or empty,
		// and the result of the submit is not checked.
		if( isConnected() )
		{
			if( leaderboardId != null && leaderboardId.length() > 0 )
			{
				Games.Leaderboards.submitScore(m_googleApiClient, leaderboardId, score);
			}
		}
	}

	/**
	 * Example: 99.9 leaves the achievement locked, while 100 or 150 unlocks it; a call made while
	 * disconnected is lost, not queued.
	 */
	public void reportAchievementProgress(String achievementId, float percentComplete) 
	{
		if( isConnected() )
		{
			if( achievementId != null && achievementId.length() > 0 )
			{
				// only full completion is reported
				if( percentComplete >= 100 )
				{
					Log.i(TAG, "Reporting Achievement Complete: " + achievementId);
					Games.Achievements.unlock(m_googleApiClient, achievementId);
				}
			}
		}
	}

	public boolean setAchievmentBannerEnabled(boolean enabled) 
	{
		return false;
	}

	public void showAchievements() 
	{
		// this is the "generic interface" version, the info from the call will return in onActiviyResult
		
		// we want uniquely identify this activity from the
		// other google services stuff
		if( isConnected() )
		{
			Intent intent = Games.Achievements.getAchievementsIntent(m_googleApiClient);
			// Uses GooglePlayUniqueRequestId so that onActivityResult can catch
			// RESULT_RECONNECT_REQUIRED from this screen.
			gameActivity.startActivityForResult(intent, GooglePlayUniqueRequestId );
		}
	}

	// @see SocialHandler
	public boolean hasGrantedPermission(String regex) 
	{
		return false;
	}

	// @see SocialHandler
	public void requestNewPermission(String permissionRegex, boolean writePermission) 
	{
	}

	// @see SocialHandler
	public void sendInvites() 
	{

	}

	public void submitQuestEvent( String eventName, int value )
	{
		if( isConnected() )
		{
			// The name is passed where the API takes an event id, and the increment is lost if the
			// client is not connected.
			Games.Events.increment(m_googleApiClient, eventName, value);
		}
	}
	
	public void showQuests()
	{
		if( isConnected() )
		{
			Intent questsIntent = Games.Quests.getQuestsIntent(m_googleApiClient, 
	                new int[]{2, 101, 3});

			// Request code 0 matches neither branch of onActivityResult, so results from the
			// quests screen are only logged.
			gameActivity.startActivityForResult(questsIntent, 0);
		}
		
	}
	
	/**
	 * When a quest completes, claims its current milestone, then sends the quest's name,
	 * description, id, icon URL and reward text to the game on the GL thread.
	 */
	protected QuestUpdateListener m_questUpdateListener = new QuestUpdateListener() 
	{	  
	    
		@Override
		public void onQuestCompleted(final Quest quest) 
		{
			Log.i(TAG, "Quest Completed: " + quest.getQuestId() + ", Milestone: " + quest.getCurrentMilestone().getMilestoneId());

			Games.Quests.claim(m_googleApiClient, quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId());
			
			// The reward is raw bytes decoded as UTF-8, so bytes that are not valid UTF-8 become
			// replacement characters in the JSON.
			String reward = new String(quest.getCurrentMilestone().getCompletionRewardData(), Charset.forName("UTF-8"));
			
			JSONObject jo = null;	    			
			try 
   			{
				jo = new JSONObject();
				jo.put(EventName, quest.getName());
				jo.put(EventDesc, quest.getDescription());
				jo.put(EventId, quest.getQuestId());	
				jo.put(EventImageUrl, quest.getIconImageUrl());	
				jo.put(EventReward, reward);

				final JSONObject finalQuestJson = jo;
				// Uses runOnGLThread rather than runCallback; finalQuestJson is a final reference
				// to jo so the inner Runnable can capture it.
				gameActivity.runOnGLThread(new Runnable() {
	        		public void run() 
	        		{ 
	        			gameActivity.socialCompletedQuest(SocialNetworkType.GOOGLE_PLUS.toInt(), finalQuestJson.toString());
	        		}
				});
   			}
   			catch( JSONException e )
   			{
   				// A JSON failure is only logged, even though the milestone was already claimed.
   				Log.e(TAG, "Failed to notify native of quest: " + quest.getQuestId() );
   			}
			
		}
	};

	/**
	 * Keys shared by quest and event JSON; EventValue and EventPlayer appear only in event
	 * objects, and EventReward only in quest objects.
	 */
	protected static final String EventId = "id";
	protected static final String EventName = "name";
	protected static final String EventDesc = "desc";
	protected static final String EventValue = "value";
	protected static final String EventPlayer = "player";
	protected static final String EventImageUrl = "imageUrl";
	protected static final String EventReward = "reward";
	
	/**
	 * Null until the first events load completes; each later load replaces it with a fresh object.
	 */
	protected JSONObject m_eventsObject;
	protected ResultCallback m_eventResultCallback = new ResultCallback()
	{
		@Override
		public void onResult(Result response) 
		{			
			m_eventsObject = new JSONObject();

			Events.LoadEventsResult result = (Events.LoadEventsResult) response;
			EventBuffer eb = result.getEvents();
			Log.i(TAG, "Number of events: " + eb.getCount());
			
			// collect every event keyed by its name
			for( int i = 0; i < eb.getCount(); ++i )
			{	
				try {		
					JSONObject jo = new JSONObject();
					jo.put(EventName, eb.get(i).getName());
					jo.put(EventDesc, eb.get(i).getDescription());
					jo.put(EventValue, eb.get(i).getValue());
					jo.put(EventId, eb.get(i).getEventId());
				    jo.put(EventPlayer, eb.get(i).getPlayer().getPlayerId());
				    jo.put(EventImageUrl, eb.get(i).getIconImageUrl());
					// Keyed by name, so when two events share a name only the later one is kept.
					m_eventsObject.put(eb.get(i).getName(), jo);
				} 
				catch (JSONException e) 
				{
					// A failed event is skipped, and the rest are still collected.
					Log.e(TAG, "Failed to parse event: " + eb.get(i).getEventId());
				}
			}
			// Closed only after the loop, since each get(i) reads from the buffer.
			eb.close();    

			Log.i(TAG, "Events: " + m_eventsObject.toString());		
		}		
	};
	
	protected void syncQuestEvents()
	{
		// true asks for a forced reload rather than cached data; the result arrives later on
		// m_eventResultCallback, and nothing here waits for it.
		PendingResult<Events.LoadEventsResult> pr = Games.Events.load(m_googleApiClient, true);
		pr.setResultCallback(m_eventResultCallback);
	}
}
