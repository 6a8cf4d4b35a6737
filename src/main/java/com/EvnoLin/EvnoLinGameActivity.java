/*
 * Base Cocos2d-x activity that connects the native game engine to Android services. In onCreate it
 * first hands itself and its class loader to native code. It then loads the device id, user id and
 * push token from one private SharedPreferences file into static fields, and it forwards every
 * lifecycle callback to each SocialHandler in socialHandlers. Native code calls the public methods
 * to read device and app facts, to drive a social network chosen by an integer type, to schedule
 * notifications and to read A/B testing values. Results go back to the engine through native
 * methods such as pushTokenRegistered and nativeHandleDeeplink. The ad, analytics and crash hooks
 * are empty defaults that return false where they return anything.
 */
package com.EvnoLin;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.EvnoLin.Donuts.R;
import com.EvnoLin.abtesting.ABTestingManager;
import com.EvnoLin.notifications.NotificationHelper;
import com.EvnoLin.notifications.ParseDeepLinkActivity;
import com.EvnoLin.social.SocialHandler;
import com.EvnoLin.social.SocialNetworkType;
import com.EvnoLin.social.SocialRequestType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

// Wrapper class for all the applications needed native calls
public abstract class EvnoLinGameActivity extends Cocos2dxActivity {

	private static final String TAG = "EvnoLinGameActivity";

	/**
	 * Static handle used by openUrl and showQuitDialog; assigned as the last step of onCreate, so
	 * getInstance returns null before then.
	 */
	protected static EvnoLinGameActivity s_instance = null;

	/**
	 * These three caches are static, so a recreated activity reuses values already loaded; the
	 * getters below fill them lazily from SI_USER_DEFAULTS.
	 */
	private static String s_deviceId = null;
	private static String s_userId = null;
	protected static String s_pushToken = null;
	private static final String SI_USER_DEFAULTS = "SI_USER_DEFAULTS";
	private static final String DEFAULT_DEVICE_ID = "DEFAULT_DEVICE_ID";
	private static final String DEFAULT_USER_ID = "DEFAULT_USER_ID";
	private static final String DEFAULT_PUSH_TOKEN = "DEFAULT_PUSH_TOKEN";
	/**
	 * Used both as the asset folder name and as the subfolder created under the app's internal
	 * files directory.
	 */
	private static final String LEVEL_DATA_DIR = "leveldata";

    protected NotificationHelper notificationHelper;
    
    private ABTestingManager m_abTestingManager;

    /**
     * Native entry points implemented by the engine library; setGameActivity and setClassLoader
     * run in onCreate before any id is loaded.
     */
    private native void setGameActivity(EvnoLinGameActivity _activity);
    private native void setClassLoader(Context _context);
    private native void nativeHandleDeeplink(String deepLinkUrl);
    private native void pushTokenRegistered();
    
    public abstract String getName();
    public abstract int getNotificationIcon();

	public static EvnoLinGameActivity getInstance() {
		return s_instance;
	}

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Native code receives this activity and its class loader right after the engine's own
        // onCreate, before any other setup here.
        setGameActivity(this);
        setClassLoader(this);
        
        notificationHelper = new NotificationHelper(this);

		// Each getter returns its static value if already set, so these assignments only reload
		// from preferences when the fields are still null.
		s_deviceId = getDeviceId_2();
		s_userId = getUserId_2();
		s_pushToken = getPushToken();

		// Handlers get onCreate only after the ids are loaded; with an empty map this loop and
		// every other forwarding loop does nothing.
		Iterator<SocialHandler> socialIterator = socialHandlers.values().iterator();
		while(socialIterator.hasNext()) {
			SocialHandler aHandler = socialIterator.next();
			aHandler.onCreate(savedInstanceState);
		}

		// Only devices whose isTablet resource is true may rotate to any sensor orientation; other
		// devices keep whatever orientation was already requested.
		if (isDeviceConsideredTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}

        s_instance = this;
    }


    @Override
    protected void onStart() {
    	super.onStart();

		Iterator<SocialHandler> socialIterator = socialHandlers.values().iterator();
		while(socialIterator.hasNext()) {
			SocialHandler aHandler = socialIterator.next();
			aHandler.onStart();
		}

		// A deep link stashed by ParseDeepLinkActivity is handled once and then cleared, so a
		// later onStart does not replay it.
		if (ParseDeepLinkActivity.s_pendingDeepLink != null)
		{
			handleDeepLink(ParseDeepLinkActivity.s_pendingDeepLink);

			ParseDeepLinkActivity.s_pendingDeepLink = null;
		}
    }

    @Override
    protected void onResume() {
    	super.onResume();

		Iterator<SocialHandler> socialIterator = socialHandlers.values().iterator();
		while(socialIterator.hasNext()) {
			SocialHandler aHandler = socialIterator.next();
			aHandler.onResume();
		}
    }

    @Override
    protected void onPause() {
    	super.onPause();

		Iterator<SocialHandler> socialIterator = socialHandlers.values().iterator();
		while(socialIterator.hasNext()) {
			SocialHandler aHandler = socialIterator.next();
			aHandler.onPause();
		}
    }

    @Override
    protected void onStop() {
    	super.onStop();

		Iterator<SocialHandler> socialIterator = socialHandlers.values().iterator();
		while(socialIterator.hasNext()) {
			SocialHandler aHandler = socialIterator.next();
			aHandler.onStop();
		}
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();

		Iterator<SocialHandler> socialIterator = socialHandlers.values().iterator();
		while(socialIterator.hasNext()) {
			SocialHandler aHandler = socialIterator.next();
			aHandler.onDestroy();
		}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Every handler sees every result, whatever the requestCode; each handler must ignore
    	// results that are not its own.
    	Iterator<SocialHandler> socialIterator = socialHandlers.values().iterator();
		while(socialIterator.hasNext()) {
			SocialHandler aHandler = socialIterator.next();
			aHandler.onActivityResult(requestCode, resultCode, data);
		}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Handlers write into the same bundle after the engine has saved its own state.
		Iterator<SocialHandler> socialIterator = socialHandlers.values().iterator();
		while(socialIterator.hasNext()) {
			SocialHandler aHandler = socialIterator.next();
			aHandler.onSaveInstanceState(outState);
		}
    }

	// Wrapper for runOnGlThread
	public void runCallback(Runnable pRunnable) {
		// Queues the runnable on the engine's GL thread instead of running it on the caller's
		// thread; handleDeepLink relies on this.
		super.runOnGLThread(pRunnable);
	}

	public String getDeviceId_2() {
		// Order of lookup is the static cache, then preferences, then a new random UUID; a new id
		// is uppercased and saved with commit, which writes synchronously, so the same
		// 36-character id comes back after a restart.
		if (s_deviceId == null) {
	        final SharedPreferences sharedPrefs = getSharedPreferences(SI_USER_DEFAULTS, Context.MODE_PRIVATE);
	        s_deviceId = sharedPrefs.getString(DEFAULT_DEVICE_ID, null);
	        
	        if (s_deviceId == null) {
	        	s_deviceId = UUID.randomUUID().toString().toUpperCase();
	        	
	    		final SharedPreferences.Editor editor = sharedPrefs.edit();
	    		editor.putString(DEFAULT_DEVICE_ID, s_deviceId);
	    		editor.commit();
	        }
		}

		return s_deviceId;
	}

	public String getPkgName() {
		return getContext().getPackageName();
	}

	public String getAppVersion() {
		// Falls back to an empty string when the package lookup throws.
		String szVersion = "";
		try {
			PackageInfo pkgInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			szVersion = pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return szVersion;
	}

	public String getAppVersionCode() {
		String versionCode = "";
		try {
			PackageInfo pkgInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			// The integer versionCode is turned into text, so a versionCode of 42 returns "42";
			// the method returns "" if the lookup fails.
			versionCode = Integer.toString(pkgInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {

		}
		return versionCode;
	}

	public String getSuggestedResolution() {
		String szSuggestedSource = "SD";
		// The mask keeps only the size bucket of screenLayout and drops other bits, such as the
		// long-screen bits, so the switch sees a single size constant.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		Log.d(TAG, "Device Screen Size: " + Integer.toString(screenSize));
		// Small, normal and any unknown value give "SD", large and xlarge give "HD", and undefined
		// gives an empty string.
		switch (screenSize) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			default:
				szSuggestedSource = "SD";
				break;

			case Configuration.SCREENLAYOUT_SIZE_LARGE:
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				szSuggestedSource = "HD";
				break;

			case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
				szSuggestedSource = "";
				break;
		}
		return szSuggestedSource;
	}

	public String getPushToken() {
    	// Unlike the device id, no token is generated here: an absent or empty stored string
    	// leaves the value null until setPushToken supplies one.
    	if (s_pushToken == null) {
	        final SharedPreferences sharedPrefs = getSharedPreferences(SI_USER_DEFAULTS, Context.MODE_PRIVATE);
	        String pushToken = sharedPrefs.getString(DEFAULT_PUSH_TOKEN, null);
	        
	        if (pushToken != null && pushToken.length() > 0) {
	            s_pushToken = pushToken;
	        }
    	}

		return s_pushToken;
	}

	/**
	 * A non-null token that differs from the current one is stored and announced. The same token
	 * again is ignored.
	 */
	public void setPushToken(String pToken) {
		if (pToken != null && !pToken.equals(s_pushToken)) {
			// The static field and the preferences are both updated before pushTokenRegistered, so
			// a read triggered by that call sees the new token.
			s_pushToken = pToken;

    		final SharedPreferences sharedPrefs = getSharedPreferences(SI_USER_DEFAULTS, Context.MODE_PRIVATE);
    		final SharedPreferences.Editor editor = sharedPrefs.edit();
    		editor.putString(DEFAULT_PUSH_TOKEN, s_pushToken);
    		editor.commit();

            // Tell native code that a push token is available to be read.
    		pushTokenRegistered();
		}
	}

	public void setUserId(String pUserId) {
		Log.d(TAG, "Setting user id: " + pUserId);
		// A null id is ignored, so this cannot clear a stored id; any non-null string, including
		// an empty one, replaces the old value and is committed.
		if (pUserId != null){
			s_userId = pUserId;

    		final SharedPreferences sharedPrefs = getSharedPreferences(SI_USER_DEFAULTS, Context.MODE_PRIVATE);
    		final SharedPreferences.Editor editor = sharedPrefs.edit();
    		editor.putString(DEFAULT_USER_ID, s_userId);
    		editor.commit();
		}
	}

	public String getUserId_2() {
		// Returns null when no id was ever set; nothing is generated here.
		if (s_userId == null){
	        final SharedPreferences sharedPrefs = getSharedPreferences(SI_USER_DEFAULTS, Context.MODE_PRIVATE);
			s_userId = sharedPrefs.getString(DEFAULT_USER_ID, null);
		}
		return s_userId;
	}
	
	/**
	 * Copies shipped JSON config and level files from the APK assets into internal storage, in
	 * chunks of 1024 bytes until read returns -1. The master file is copied only when absent, so a
	 * local copy already there is kept. Every level file is rewritten on each call.
	 */
	public void copyShippedConfiguration() {
        try {
            {
                final String filename = getContext().getFilesDir() + "/" + getPkgName() + ".json";
                
                File file = new File(filename);
                // Copying happens only once; an existing file at this path, whatever its content,
                // blocks the copy.
                if (!file.exists()) {
                	Log.d(TAG, "Master config file doesn't exist, trying to copy from bundle.");
                    try
                    {
                        InputStream is = getContext().getAssets().open(getPkgName() + ".json");
                        OutputStream os = new BufferedOutputStream(new FileOutputStream(filename));
                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            os.write(buf, 0, len);
                        }
                        os.flush();
                        os.close();
                        is.close();
                    }
                    catch (FileNotFoundException fnfEx)
                    {
                        // A missing asset is only logged; execution continues with the level data.
                        Log.e(TAG, "Got an error copying master config file! " + fnfEx.toString());
                    }
                }
            }

            // Create level config directory if doesn't exist
            {
            	// mkdir creates just this one folder inside the files directory.
            	File file = new File(getContext().getFilesDir() + "/" + LEVEL_DATA_DIR);
            	if (!file.exists()) {
            		file.mkdir();
            	}
            }

            String[] files;
            // Each name listed under the asset folder is copied; FileOutputStream truncates an
            // existing file, so old level files are replaced.
            files = getContext().getAssets().list(LEVEL_DATA_DIR);
    	    for (String fileName: files) {
                try
                {
                    InputStream is = getContext().getAssets().open(LEVEL_DATA_DIR + "/" + fileName);
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(getContext().getFilesDir() + "/" + LEVEL_DATA_DIR + "/" + fileName));
                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                    os.flush();
                    os.close();
                    is.close();
                }
                catch (FileNotFoundException fnfEx)
                {
                    // A single missing level file is logged and skipped; the loop moves on to the
                    // next name.
                    Log.e(TAG, "Got an error copying leveldata file! " + fnfEx.toString());
                }
    	    }
        } catch (IOException e) {
            // Any other IOException, from list or from a copy, ends the method and skips the
            // remaining files.
            Log.e(TAG, "Got an error copying shipped configuration! " + e.toString());
        }
	}

	public boolean isDeviceConsideredTablet() {
		// The value comes from a boolean resource, so it varies with the resource qualifiers
		// chosen for the device.
		return getResources().getBoolean(R.bool.isTablet);
	}

	public void openUrl(String url) {
		// ACTION_VIEW lets the system choose the app that handles the URL's scheme.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		getInstance().startActivity(i);
	}

	public String getAppStoreUrl() {
		// Builds a market: scheme link to this package's store page.
		return "market://details?id=" + getPackageName();
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true at the first network whose state is CONNECTED; it returns false when the
		// service or the network list is null, or when no network is connected.
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void removeSplashView() {
		// The view change is posted to the UI thread; the null check makes extra calls do nothing
		// once the splash is gone.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (splashView != null) {
					mFrameLayout.removeView(splashView);
					splashView = null;
				} 
			}
		});
	}
	/**
	 * Shared by setSplashView and removeSplashView; only the most recently set view is tracked.
	 */
	protected View splashView = null;
	public void setSplashView(View view) {
		// A null view is ignored; unlike removeSplashView, the add happens on the calling thread.
		if (view != null) {
			splashView = view;
			mFrameLayout.addView(splashView);
		}
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Log.e("cocos2d-x "+TAG, "onCreateView ");
		// Immersive settings are applied as soon as the engine has built its GL view.
		Cocos2dxGLSurfaceView view = super.onCreateView();
        configUI(view);
		return view;
	}
	 
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.e("cocos2d-x "+TAG, "onWindowFocusChangedSI "+hasFocus);
		super.onWindowFocusChanged(hasFocus);  
		
		// The flags are applied again each time the window regains focus, so the system bars are
		// hidden again after something else held focus.
		if (hasFocus){
			configUI(getGLSurfaceView());
		}
	}

	/**
	 * Set additional UI framework parameters after the screen has been created
	 */
	public void configUI(Cocos2dxGLSurfaceView view){
		Log.e("cocos2d-x "+TAG, "configUI ");
		// The immersive flags used by hideSystemUI need API level 19, so older devices skip this
		// step.
		if ( Build.VERSION.SDK_INT >= 19 ) {
			hideSystemUI(view);
		}
	}
	
	/**
	 * Hide system bars( Status bar and Navigation bar, needs API 19
	 * Use the system UI flags to hide the system bars.
	 * This will allow your activity to take up the entire screen.
	 */
	@TargetApi(19)
	private void hideSystemUI(Cocos2dxGLSurfaceView view) {
		Log.e("cocos2d-x "+TAG, "hideSystemUI ");
		// Lays the view out as if the bars were absent and hides them; sticky immersive mode lets
		// a swipe show the bars only for a short time.
		view.setSystemUiVisibility(
		                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
		                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
		                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
		                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
		                    View.SYSTEM_UI_FLAG_FULLSCREEN|
		                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public void showQuitDialog(final String title, final String message, final String quitLabel, final String cancelLabel) {
		// Run GUI items on the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                 // The dialog cannot be cancelled, so the user must choose one of the two buttons.
                 AlertDialog.Builder builder = new AlertDialog.Builder(EvnoLinGameActivity.getInstance());
                 builder.setTitle(title);
                 builder.setMessage(message);
                 builder.setCancelable(false);
                 builder.setPositiveButton(quitLabel, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                     	 dialog.dismiss();
                         // Quitting starts the home screen rather than finishing this activity, so
                         // the game stays alive in the background.
                         Intent i = new Intent(Intent.ACTION_MAIN);
                         i.addCategory(Intent.CATEGORY_HOME);
                         getInstance().startActivity(i);
                      }
                 });
                 builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
                	  public void onClick(DialogInterface dialog, int id) {
                	       dialog.dismiss();
                	  }
                 });

                 AlertDialog alert = builder.create();
                 alert.show();
            }

       });
	}
	
	public String getLocaleGroupingSeparator() {
		// Uses the default locale, for example a comma for US English and a period for German.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
		return String.valueOf(symbols.getGroupingSeparator());
	}
	
	public String getLocaleDecimalSeparator() {
		// Gives a period for US English and a comma for German.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
		return String.valueOf(symbols.getDecimalSeparator());
	}

	/**
	 * Implemented in the native engine library; the social methods pass the network type as an
	 * integer.
	 */
	public native void incentivizedVideoCompleted(boolean isLoaded, int rewardNum);

	public native void socialCompletedConnectedToNetwork(int networkType, boolean success, boolean newConnection);
	public native void socialCompletedDisconnectedFromNetwork(int networkType, boolean success);
	public native void socialCompletedQuest(int networkType, String questId);
	public native void socialSyncError(int networkType, String error);
	public native void socialSetCurrentUser(int networkType, String jsonDictionary);
	public native void socialSetFriends(int networkType, String friendUids);
	public native void socialCompletedSendRequests(int networkType, int requestType, int dialogIdentifier, boolean dialogCompleted, String recipients);
	public native void socialCompletedPost(int networkType, int dialogIdentifier, boolean dialogCompleted);

	public void socialConnectToNetwork(int networkType) {
		// Every social method follows this pattern: convert the integer with fromInteger, look up
		// the handler, and do nothing when there is none.
		SocialNetworkType network = SocialNetworkType.fromInteger(networkType);
		SocialHandler handler = socialHandlers.get(network);
		if (handler != null) {
			handler.connect();
		}
	}

	public void socialDisconnectFromNetwork(int networkType) {
		SocialNetworkType network = SocialNetworkType.fromInteger(networkType);
		SocialHandler handler = socialHandlers.get(network);
		if (handler != null) {
			handler.disconnect();
		}
	}
	
	public boolean socialIsConnected(int networkType) {
		SocialNetworkType network = SocialNetworkType.fromInteger(networkType);
		SocialHandler handler = socialHandlers.get(network);
		if (handler != null) {
			return handler.isConnected();
		}
		return false;
	}

	public String socialNetworkAccessToken(int networkType) {
		SocialNetworkType network = SocialNetworkType.fromInteger(networkType);
		SocialHandler handler = socialHandlers.get(network);
		if (handler != null) {
			return handler.accessToken();
		}
		// An unknown or unregistered network gives an empty token rather than null.
		return "";
	}

	public void socialSyncNetwork(int networkType) {
		SocialNetworkType network = SocialNetworkType.fromInteger(networkType);
		SocialHandler handler = socialHandlers.get(network);
		if (handler != null) {
			handler.sync();
		}
	}

	public void socialSendRequests(int networkType, int dialogIdentifier, int requestType,String dialogTitle) {
		SocialNetworkType network = SocialNetworkType.fromInteger(networkType);
		SocialHandler handler = socialHandlers.get(network);
		if (handler != null) {
			// The request type is converted only when a handler exists for the network.
			SocialRequestType type = SocialRequestType.fromInteger(requestType);
			handler.sendRequests(dialogIdentifier, type, dialogTitle);
		}
	}
	
	public void socialPost(int networkType, int dialogIdentifier, String dialogTitle,boolean answerChallenge){
		SocialNetworkType network = SocialNetworkType.fromInteger(networkType);
		SocialHandler handler = socialHandlers.get(network);
		if(handler != null){
			handler.post(dialogIdentifier, dialogTitle, answerChallenge);
		}
	}
	
	public void reportLeaderboardScore(int networkType, String leaderboardId, long score) {
		SocialNetworkType network = SocialNetworkType.fromInteger(networkType);
		SocialHandler handler = socialHandlers.get(network);
		if (handler != null) {
			handler.reportLeaderboardScore(leaderboardId, score);
		}
	}
	
	public void reportAchievementProgress(int networkType, String achievementId, float percent) {
		SocialNetworkType network = SocialNetworkType.fromInteger(networkType);
		SocialHandler handler = socialHandlers.get(network);
		if (handler != null) {
			handler.reportAchievementProgress(achievementId, percent);
		}
	}
	
	public boolean setAchievmentBannerEnabled(int networkType, boolean enabled){
		SocialNetworkType network = SocialNetworkType.fromInteger(networkType);
		SocialHandler handler = socialHandlers.get(network);
		if (handler != null) {
			// Returns false when no handler is registered for this network.
			return handler.setAchievmentBannerEnabled(enabled);
		}
		return false;
	}
	
	public void socialShowAchievements(int networkType){
		SocialNetworkType network = SocialNetworkType.fromInteger(networkType);
		SocialHandler handler = socialHandlers.get(network);
		if(handler != null){
			handler.showAchievements();
		}
	}

	public boolean socialHasUserGrantedPermission(int networkType, String permissions){
		SocialNetworkType network = SocialNetworkType.fromInteger(networkType);
		SocialHandler handler = socialHandlers.get(network);
		if(handler != null){
			return handler.hasGrantedPermission(permissions);
		}
		return false;
	}

	public void socialRequestNewPermission(int networkType, String permissions, boolean writePermission){
		SocialNetworkType network = SocialNetworkType.fromInteger(networkType);
		SocialHandler handler = socialHandlers.get(network);
		if(handler != null){
			handler.requestNewPermission(permissions, writePermission);
		}
	}

	public void socialSendInvites(int networkType) {
		SocialNetworkType network = SocialNetworkType.fromInteger(networkType);
		SocialHandler handler = socialHandlers.get(network);
		if(handler != null){
			handler.sendInvites();
		}
	}

	public void socialSubmitQuestEvent(int networkType, String eventIdentifier, int count) {
		SocialNetworkType network = SocialNetworkType.fromInteger(networkType);
		SocialHandler handler = socialHandlers.get(network);
		if(handler != null){
			handler.submitQuestEvent(eventIdentifier, count);
		}
	}

	public void socialShowQuests(int networkType) {
		SocialNetworkType network = SocialNetworkType.fromInteger(networkType);
		SocialHandler handler = socialHandlers.get(network);
		if(handler != null){
			handler.showQuests();
		}
	}

	/**
	 * Holds one handler per network type; the forwarding loops walk it in HashMap order, which is
	 * not defined.
	 */
	protected HashMap<SocialNetworkType, SocialHandler> socialHandlers = new HashMap<SocialNetworkType, SocialHandler>();

	/**
	 * The crash, tracking, messaging and ad hooks from here on are empty defaults: void ones do
	 * nothing and boolean ones return false.
	 */
	public void crashLog(String message){

	}

	public boolean loadInterstitial(){
		return false;
	}

	public void trackEvent(String eventName, String paramString){

	}

	public void updateUserProperty(String property, String value){

	}

	public void trackAttributionEvent(String eventName, String paramString){

	}

	public void addMessagingTag(String name, boolean refresh){

	}

	public void removeMessagingTag(String name){

	}

	public boolean isInterstitialLoaded() {
		return false;
	}

	public boolean showInterstitial() {
		return false;
	}

	public boolean loadIncentivizedVideo() {
		return false;
	}

	public boolean isIncentivizedVideoLoaded(boolean prompt) {
		return false;
	}

	public boolean showIncentivizedVideo(){
		return false;
	}

	public void scheduleLocalNotification(int notificationType, String msg, int secs)
	{
		// Relies on notificationHelper, which onCreate creates, so these three calls need onCreate
		// to have run.
		notificationHelper.scheduleLocalNotification(notificationType, msg, secs);
	}

	public void cancelLocalNotification(int notificationType)
	{
		notificationHelper.cancelLocalNotification(notificationType);
	}

	public void cancelAllLocalNotifications() {
		notificationHelper.cancelAllLocalNotifications();
	}

	public void setCrashInt(String key, int value){

	}

	public void setCrashBool(String key, boolean value){

	}

	public void setCrashFloat(String key, float value){

	}

	public void setCrashString(String key, String value){

	}
	/**
	 * The link is handed to the engine on the GL thread through runCallback, not on the thread
	 * that calls this method.
	 */
	public void handleDeepLink(final String deepLink){

		runCallback(new Runnable() {

			@Override
			public void run() {
				nativeHandleDeeplink(deepLink);

			}
		});
	}
	
	public String getExternalStorageDirectory(){
		String result="";
		String state = Environment.getExternalStorageState();
		// Returns an empty string unless external storage is mounted.
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			File path = Environment.getExternalStorageDirectory();
			result = path.getAbsolutePath();
		}
		return result;
	}
	
	public void configABTesting(String key, String privateKey){
		// Only the first call creates and configures the manager; later calls are logged and
		// ignored, keeping the first key pair.
		if (m_abTestingManager == null){
			m_abTestingManager = new ABTestingManager();
			m_abTestingManager.configABTesting(key, privateKey, getContext());
		}else{
			Log.e(TAG, "ab testing already initiated");
		}
	}
	
	public void loadABProjects(String string){
		// This method and the getters below delegate to the manager that configABTesting assigns,
		// so configABTesting must be called before any of them.
		m_abTestingManager.loadABProjects(string);
	}
	
	public String getString(String key){
		return m_abTestingManager.getString(key);
	}
	
	public int getInt(String key){
		return m_abTestingManager.getInt(key);
	}
	
	public double getDouble(String key){
		return m_abTestingManager.getDouble(key);
	}
	
	public boolean getBool(String key){
		return m_abTestingManager.getBool(key);
	}
	
	public void sendEvent(String key){
		m_abTestingManager.sendEvent(key);
	}
	
	public void flushEvents(){
		m_abTestingManager.flushEvents();
	}
}
