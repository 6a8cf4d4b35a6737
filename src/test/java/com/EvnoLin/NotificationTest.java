/*
 * Drives local notifications through the public methods native code calls on the game activity,
 * then inspects Robolectric's shadow alarm and notification managers. Helper methods list the
 * scheduled alarms and filter them by the notificationType extra in each alarm's broadcast intent.
 * The tests check that scheduling replaces an alarm of the same type, that cancelling works per
 * type or for all types, and that sending an alarm's PendingIntent and then idling the looper
 * posts a notification under one fixed id.
 */
package com.EvnoLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.EvnoLin.Donuts.DonutsActivity;
import com.EvnoLin.Donuts.R;
import com.EvnoLin.notifications.NotificationHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

/** Local notifications as native code drives them: alarms scheduled and cancelled, and what a fired alarm posts. */
public class NotificationTest extends GameTestCase {

	private static List<ScheduledAlarm> alarms(Context context) {
		return shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	/** The scheduled alarms whose broadcast carries the given notification type. */
	private static List<ScheduledAlarm> alarmsFor(Context context, int type) {
		List<ScheduledAlarm> found = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm alarm : alarms(context)) {
			// An alarm whose intent lacks the extra reads as -1, so it matches no type the tests
			// use.
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("notificationType", -1) == type) {
				found.add(alarm);
			}
		}
		return found;
	}

	@Test
	public void scheduleLocalNotificationSetsOneWakeUpAlarmPerType() {
		DonutsActivity game = launch().get();
		game.scheduleLocalNotification(1, "Lives are full", 60);
		game.scheduleLocalNotification(2, "Daily bonus", 30);
		long before = Calendar.getInstance().getTimeInMillis();
		// Rescheduling type 1 is expected to replace its earlier alarm, so three calls leave two
		// alarms.
		game.scheduleLocalNotification(1, "Come back", 120);
		long after = Calendar.getInstance().getTimeInMillis();

		assertEquals(2, alarms(game).size());
		assertEquals(1, alarmsFor(game, 2).size());
		ScheduledAlarm alarm = alarmsFor(game, 1).get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The delay is in seconds: 120 becomes 120000 ms added to the time of the call, which lies
		// between before and after.
		assertTrue(alarm.triggerAtTime >= before + 120000 && alarm.triggerAtTime <= after + 120000);
		assertEquals("Come back", shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"));
	}

	@Test
	public void cancelLocalNotificationCancelsOnlyThatType() {
		DonutsActivity game = launch().get();
		game.scheduleLocalNotification(1, "Lives are full", 60);
		game.scheduleLocalNotification(2, "Daily bonus", 30);
		game.cancelLocalNotification(1);

		assertEquals(1, alarms(game).size());
		assertEquals(1, alarmsFor(game, 2).size());
	}

	@Test
	public void cancelAllLocalNotificationsCancelsAlarmsOfAnEarlierLaunch() {
		ActivityController<DonutsActivity> first = launch();
		first.get().scheduleLocalNotification(1, "Lives are full", 60);
		first.get().scheduleLocalNotification(2, "Daily bonus", 30);
		// The first activity is destroyed, but its alarms stay in the shared alarm manager.
		first.pause().stop().destroy();

		DonutsActivity game = launch().get();
		assertEquals(2, alarms(game).size());
		// The second launch cancels alarms it never scheduled itself.
		game.cancelAllLocalNotifications();
		assertEquals(0, alarms(game).size());
	}

	@Test
	public void firedAlarmPostsTheNotification() throws Exception {
		DonutsActivity game = launch().get();
		game.scheduleLocalNotification(3, "Your donuts are ready", 60);
		game.scheduleLocalNotification(4, "Lives are full", 90);
		NotificationManager manager = game.getSystemService(NotificationManager.class);

		// Sending the operation delivers the broadcast to NotificationHelper, and idle then runs
		// it on the main looper.
		alarmsFor(game, 3).get(0).operation.send();
		idle();
		Notification shown = shadowOf(manager).getNotification(NotificationHelper.LOCAL_NOTIFICATION_ID);
		assertEquals("Donuts", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your donuts are ready", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.notification_icon, shown.getSmallIcon().getResId());
		Intent launch = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(DonutsActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals(3, launch.getIntExtra("launchNotificationType", -1));

		new NotificationHelper(null); // the process died: no game activity
		// The alarm must still post its notification when no game activity is around.
		alarmsFor(game, 4).get(0).operation.send();
		idle();
		assertEquals("a later notification replaces the shown one", 1, shadowOf(manager).size());
		shown = shadowOf(manager).getNotification(NotificationHelper.LOCAL_NOTIFICATION_ID);
		assertEquals("Lives are full", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(4, shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("launchNotificationType", -1));
	}

	@Test
	public void broadcastWithoutExtrasIsOnlyLogged() {
		DonutsActivity game = launch().get();
		// An explicit broadcast to the receiver that carries neither a message nor a type extra.
		game.sendBroadcast(new Intent(game, NotificationHelper.class));
		idle();

		assertEquals(0, shadowOf(game.getSystemService(NotificationManager.class)).size());
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NotificationHelper")) {
			// Any ERROR-level entry under that tag is enough to pass.
			logged |= item.type == Log.ERROR;
		}
		assertTrue(logged);
	}
}
