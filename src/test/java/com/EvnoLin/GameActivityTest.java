/*
 * Tests the services the game activity offers native code: ids and tokens kept across launches,
 * app and device facts, copying shipped files, opening URLs, the quit dialog, the splash view and
 * connectivity reports. freshProcess() is used wherever a value has to survive into a later
 * launch.
 */
package com.EvnoLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.EvnoLin.Donuts.DonutsActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The services the game activity offers native code. */
public class GameActivityTest extends GameTestCase {

	/**
	 * Captured when the test object is built and restored after each test, because one test
	 * changes the default locale.
	 */
	private final Locale defaultLocale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(defaultLocale);
	}

	@Test
	public void deviceIdIsAnUppercaseUuidKeptAcrossLaunches() throws Exception {
		// The id must be an uppercase UUID and must match after freshProcess, so it is stored
		// rather than made anew on each launch.
		String deviceId = launch().get().getDeviceId_2();
		assertTrue(deviceId, deviceId.matches("[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}"));

		freshProcess();
		assertEquals(deviceId, launch().get().getDeviceId_2());
	}

	@Test
	public void userIdAndPushTokenAreStoredAndEachNewTokenIsAnnounced() throws Exception {
		DonutsActivity activity = launch().get();
		assertNull(activity.getUserId_2());
		assertNull(activity.getPushToken());

		// The null set after user-1 still leaves user-1 for the next launch, and the second,
		// identical push token is not announced again.
		activity.setUserId("user-1");
		activity.setUserId(null);
		activity.setPushToken("token-1");
		activity.setPushToken("token-1");
		assertEquals(Arrays.asList("pushTokenRegistered()"), NativeCalls.named("pushTokenRegistered"));

		freshProcess();
		activity = launch().get();
		assertEquals("user-1", activity.getUserId_2());
		assertEquals("token-1", activity.getPushToken());
		// A new token is announced once and replaces the stored one.
		activity.setPushToken("token-2");
		assertEquals(Arrays.asList("pushTokenRegistered()"), NativeCalls.named("pushTokenRegistered"));
		assertEquals("token-2", activity.getPushToken());
	}

	@Test
	public void appFactsComeFromTheManifestScreenLocaleAndDevice() {
		DonutsActivity activity = launch().get();
		assertEquals("com.EvnoLin.Donuts", activity.getPkgName());
		assertEquals("1.0", activity.getAppVersion());
		assertEquals("1", activity.getAppVersionCode());
		assertEquals("market://details?id=com.EvnoLin.Donuts", activity.getAppStoreUrl());
		// These values come from the test build's manifest and resources: the package, version 1.0
		// with code 1, and a market URL built from the package.
		assertEquals("SD", activity.getSuggestedResolution());
		assertEquals("Donuts", activity.getName());

		// With the German locale the grouping separator is a dot and the decimal separator a
		// comma, so the separators are read from the default locale at call time.
		Locale.setDefault(Locale.GERMANY);
		assertEquals(".", activity.getLocaleGroupingSeparator());
		assertEquals(",", activity.getLocaleDecimalSeparator());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), activity.getExternalStorageDirectory());
		// When storage is not mounted the path is an empty string.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("", activity.getExternalStorageDirectory());

		assertTrue(activity.isNetworkAvailable());
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marking every network disconnected must turn isNetworkAvailable false.
		for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		assertFalse(activity.isNetworkAvailable());
	}

	@Test
	public void shippedConfigurationCopiesTheMasterOnlyWhenAbsentAndLevelsEveryTime() throws Exception {
		DonutsActivity activity = launch().get();
		File master = new File(activity.getFilesDir(), "com.EvnoLin.Donuts.json");
		File level = new File(activity.getFilesDir(), "leveldata/level1.json");
		byte[] shipped = Files.readAllBytes(new File("src/main/assets/leveldata/level1.json").toPath());

		// The first copy writes both the master JSON and leveldata/level1.json from the assets;
		// the second keeps the changed master but rewrites the level file.
		activity.copyShippedConfiguration();
		assertEquals(new String(Files.readAllBytes(new File("src/main/assets/com.EvnoLin.Donuts.json").toPath())),
				new String(Files.readAllBytes(master.toPath())));
		assertEquals(new String(shipped), new String(Files.readAllBytes(level.toPath())));

		Files.write(master.toPath(), "downloaded".getBytes(StandardCharsets.UTF_8));
		Files.write(level.toPath(), "stale".getBytes(StandardCharsets.UTF_8));
		activity.copyShippedConfiguration();
		assertEquals("downloaded", new String(Files.readAllBytes(master.toPath())));
		assertEquals(new String(shipped), new String(Files.readAllBytes(level.toPath())));
	}

	@Test
	public void openUrlStartsAViewOfTheUrl() {
		DonutsActivity activity = launch().get();
		activity.openUrl("https://example.com/news");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://example.com/news", started.getDataString());
	}

	@Test
	public void quitDialogSendsTheUserHomeOrOnlyCloses() {
		DonutsActivity activity = launch().get();
		activity.showQuitDialog("Quit?", "Leave the game?", "Quit", "Stay");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave the game?", shadowOf(dialog).getMessage().toString());
		// The negative button only closes the dialog; the positive one starts the home screen and
		// leaves the activity running rather than finishing it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.showQuitDialog("Quit?", "Leave the game?", "Quit", "Stay");
		idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void splashViewIsShownAndRemoved() {
		DonutsActivity activity = launch().get();
		View splash = new View(activity);
		activity.setSplashView(splash);
		assertTrue(splash.getParent() != null);

		// Removal takes effect after idle, and a second call with no splash shown must not fail.
		activity.removeSplashView();
		idle();
		assertNull(splash.getParent());
		activity.removeSplashView();
		idle();
	}

	@Test
	public void connectivityChangesReachNative() {
		DonutsActivity activity = launch().get();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkType", 1);

		// The first broadcast, which has a network type, reports true; once the active wifi
		// network is set disconnected it reports false; a broadcast with no networkType extra
		// reports nothing.
		activity.sendBroadcast(change);
		idle();
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		activity.sendBroadcast(change);
		idle();
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(Arrays.asList("networkStateChanged(true)", "networkStateChanged(false)"), NativeCalls.named("networkStateChanged"));
	}
}
