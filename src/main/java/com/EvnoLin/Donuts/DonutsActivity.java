/*
 * Launcher activity for the game. onCreate puts a Facebook handler and a Google Play Games handler
 * into the inherited socialHandlers map before the base onCreate runs. It then builds the store
 * helper from the Play key resource and asks the Facebook handler to check its access token.
 * Activity results go to the store helper first, and only those it does not handle reach the base
 * class.
 */
package com.EvnoLin.Donuts;

import android.content.Intent;
import android.os.Bundle;

import com.EvnoLin.EvnoLinGameActivity;
import com.EvnoLin.social.FacebookHandler;
import com.EvnoLin.social.GameServicesHandler;
import com.EvnoLin.social.SocialNetworkType;
import com.EvnoLin.store.GooglePlayHelper;

// The game's launcher activity
public class DonutsActivity extends EvnoLinGameActivity {

	private FacebookHandler m_facebookHandler;
	private GooglePlayHelper m_googlePlayHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The handlers are registered before the base class hands them the lifecycle calls.
		m_facebookHandler = new FacebookHandler(this);
		socialHandlers.put(SocialNetworkType.FACEBOOK, m_facebookHandler);
		socialHandlers.put(SocialNetworkType.GOOGLE_PLUS, new GameServicesHandler(this));

		super.onCreate(savedInstanceState);

		m_googlePlayHelper = new GooglePlayHelper(getString(R.string.google_play_key), this);
		m_googlePlayHelper.init();

		// FacebookTest expects a cached login to be reported to native code as connected right
		// after launch.
		m_facebookHandler.checkAccessToken();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!m_googlePlayHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public String getName() {
		return getString(R.string.app_name);
	}

	@Override
	public int getNotificationIcon() {
		return R.drawable.notification_icon;
	}
}
