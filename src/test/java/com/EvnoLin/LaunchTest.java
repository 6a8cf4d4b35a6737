/*
 * Builds the launcher activity with Robolectric and takes it through the lifecycle the way the
 * system would, then checks what reaches native code and the registered social handlers. A
 * recording handler goes into the activity's socialHandlers map before setup, so it sees every
 * callback from onCreate on. Other tests change the device qualifiers to check tablet detection,
 * toggle window focus to check the immersive flags, and send a VIEW link through the parser
 * activity into the game.
 */
package com.EvnoLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.EvnoLin.Donuts.DonutsActivity;
import com.EvnoLin.notifications.ParseDeepLinkActivity;
import com.EvnoLin.social.SocialNetworkType;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The launcher activity started and taken through its lifecycle, as the system does it. */
public class LaunchTest extends GameTestCase {

	@Test
	public void launchHandsEveryLifecycleCallToTheHandlers() {
		// Built but not yet created, so the handler can be registered before onCreate starts
		// handing out lifecycle calls.
		ActivityController<DonutsActivity> controller = Robolectric.buildActivity(DonutsActivity.class);
		RecordingHandler handler = new RecordingHandler(controller.get());
		controller.get().socialHandlers.put(SocialNetworkType.GAME_CENTER, handler);

		controller.setup();
		DonutsActivity activity = controller.get();
		// The first two recorded native calls must be these, in this order; the shadow keeps only
		// the simple class name.
		assertEquals(Arrays.asList("setGameActivity(DonutsActivity)", "setClassLoader(DonutsActivity)"), NativeCalls.log.subList(0, 2));
		assertNull("getInstance() is set only when onCreate ends", handler.instanceAtCreate);
		assertSame(activity, EvnoLinGameActivity.getInstance());
		// Under the default phone qualifiers the activity must not ask for full-sensor
		// orientation.
		assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());

		// Called directly while the activity is resumed, so it lands between onResume and
		// onSaveInstanceState in the handler's list.
		activity.onActivityResult(5, Activity.RESULT_OK, null);
		controller.saveInstanceState(new Bundle()).pause().stop().destroy();
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onActivityResult 5",
				"onSaveInstanceState", "onPause", "onStop", "onDestroy"), handler.calls);
	}

	@Test
	@Config(qualifiers = "sw600dp-large")
	public void tabletGetsFullSensorOrientationAndHdArt() {
		DonutsActivity activity = launch().get();
		assertTrue(activity.isDeviceConsideredTablet());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
		assertEquals("HD", activity.getSuggestedResolution());
	}

	@Test
	public void immersiveFlagsAreSetOnCreationAndWhenFocusReturns() {
		DonutsActivity activity = launch().get();
		View view = activity.getGLSurfaceView();
		// Masked to these three bits, since other visibility flags may be set as well.
		int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		assertEquals(immersive, view.getSystemUiVisibility() & immersive);

		view.setSystemUiVisibility(0);
		// Losing focus must leave the cleared flags alone; only regaining focus sets them again.
		activity.onWindowFocusChanged(false);
		assertEquals(0, view.getSystemUiVisibility());
		activity.onWindowFocusChanged(true);
		assertEquals(immersive, view.getSystemUiVisibility() & immersive);
	}

	@Test
	public void deepLinkReachesNativeOnce() {
		Uri link = Uri.parse("evnolindonuts://level/7");
		Intent view = new Intent(Intent.ACTION_VIEW, link);
		// The manifest must route the link's scheme to the parser activity.
		assertEquals(ParseDeepLinkActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);

		ParseDeepLinkActivity parser = Robolectric.buildActivity(ParseDeepLinkActivity.class, view).setup().get();
		assertTrue(parser.isFinishing());
		// The parser finishes at once and forwards to the game with an explicit component.
		Intent forward = shadowOf(parser).getNextStartedActivity();
		assertEquals(DonutsActivity.class.getName(), forward.getComponent().getClassName());

		ActivityController<DonutsActivity> game = Robolectric.buildActivity(DonutsActivity.class, forward).setup();
		idle();
		// A second resume must not deliver the link again, so exactly one call is expected.
		game.pause().stop().restart().start().resume();
		idle();
		assertEquals(Arrays.asList("nativeHandleDeeplink(evnolindonuts://level/7)"), NativeCalls.named("nativeHandleDeeplink"));
	}
}
