package com.EvnoLin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.EvnoLin.Donuts.DonutsActivity;
import com.EvnoLin.notifications.ParseDeepLinkActivity;
import com.amazon.insights.StandInInsightsServer;
import com.android.iabhelper.StandInIabStore;
import com.facebook.StandInFacebook;
import com.google.android.gms.games.StandInPlayGames;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts each test in a fresh process as far as the game's static state goes: the statics the code
 * keeps across launches, the stand-in services and the recorded native calls are cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {

	@Before
	public void freshProcess() throws Exception {
		NativeCalls.log.clear();
		for (String name : new String[] {"s_instance", "s_deviceId", "s_userId", "s_pushToken"}) {
			Field field = EvnoLinGameActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		ParseDeepLinkActivity.s_pendingDeepLink = null;
		StandInFacebook.reset();
		StandInPlayGames.reset();
		StandInIabStore.reset();
		StandInInsightsServer.reset();
	}

	/** Launches the game's launcher activity up to onResume. */
	protected static ActivityController<DonutsActivity> launch() {
		return Robolectric.buildActivity(DonutsActivity.class).setup();
	}

	/** Runs what was posted to the main looper, which also stands in for the GL thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
