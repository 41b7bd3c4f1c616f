/*
 * Robolectric tests of the Unity plugins. Local notifications are scheduled as RTC_WAKEUP alarms,
 * shown when an alarm's broadcast reaches AlarmBroadcastReceiver, and removed by id or all at
 * once. The alarm service and the plugin activity are checked for what they show. Immersive mode
 * is checked for restoring its flags when the bars reappear. Robolectric's shadow managers record
 * the alarms and notifications and fire nothing on their own.
 */
package com.evsatix.commonlibs.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evsatix.commonlibs.unity.plugin.immersivemode.ImmersiveMode;
import com.evsatix.commonlibs.unity.plugin.localnotifications.AlarmBroadcastReceiver;
import com.evsatix.commonlibs.unity.plugin.localnotifications.MainActivity;
import com.evsatix.commonlibs.unity.plugin.localnotifications.MyAlarmService;
import com.evsatix.commonlibs.unity.plugin.localnotifications.Notifications;
import com.evsatix.commonlibs.unity.plugin.localnotifications.R;
import com.veldator.eplanet.AppHost;
import com.veldator.eplanet.MainNativeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest
{
	private final Application application = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));

	@Test
	public void localNotificationsAreScheduledShownAndCancelled() throws Exception
	{
		AppHost.launch();
		Notifications plugin = Notifications.Instance();
		long first = plugin.addNotification("Energy full", "Come back and play", 60000L);
		// addNotification returns the time it scheduled from, and that value is also the id. A
		// return of 1,000,000 with 60000 ms requires an alarm at 1,060,000, give or take 1000.
		assertEquals(first + 60000L, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().type);
		// Moving the clock 1 ms keeps the second call from returning the same clock-based id as
		// the first.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		plugin.addNotification("Second", "Later", 120000L);
		assertEquals(2, alarms.getScheduledAlarms().size());

		// The next alarm is the 60-second one. Sending its PendingIntent queues a broadcast, and
		// idling the main looper delivers it to the receiver, which posts the notification.
		alarms.peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = notifications.getNotification(0);
		assertEquals("Energy full", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back and play", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.notification_icon, shown.getSmallIcon().getResId());
		assertEquals(MainNativeActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// Cancelling by the returned id removes only that alarm, leaving the 120-second one.
		plugin.cancelNotification(first);
		assertEquals(1, alarms.getScheduledAlarms().size());
		plugin.cancelAllNotifications();
		assertEquals(0, alarms.getScheduledAlarms().size());
		// cancelAllNotifications also clears the notification already shown, not only the pending
		// alarms.
		assertEquals(0, notifications.size());

		// A "class" that names no class shows nothing
		application.sendBroadcast(new Intent(application, AlarmBroadcastReceiver.class)
				.putExtra("class", "no.such.Activity").putExtra("title", "t").putExtra("body", "b"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notifications.size());
	}

	@Test
	public void alarmServiceShowsItsNotification()
	{
		// Creating the service and starting it once, with no flags and start id 1, is enough for
		// it to post its notification.
		Robolectric.buildService(MyAlarmService.class, new Intent(application, MyAlarmService.class)).create().startCommand(0, 1);
		Notification shown = notifications.getNotification(0);
		assertEquals("My notification", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Hello World!", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_launcher, shown.getSmallIcon().getResId());
	}

	@Test
	public void pluginActivityShowsItsLayout()
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The activity's layout lands in content as a single FrameLayout root.
		assertEquals(1, content.getChildCount());
		assertTrue(content.getChildAt(0) instanceof FrameLayout);
	}

	@Test
	public void immersiveModeComesBackWhenTheSystemBarsShow() throws Exception
	{
		MainNativeActivity activity = AppHost.launch();
		// The no-argument constructor is expected to hook the running activity, so the launch
		// above must come first.
		new ImmersiveMode();
		View decor = activity.getWindow().getDecorView();
		View content = activity.findViewById(android.R.id.content);

		// While the full-screen flag is reported, the content view is left with no flags.
		decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
		assertEquals(0, content.getSystemUiVisibility());
		// Visibility 0 means the bars are showing again, and the flags come back as 5894.
		decor.dispatchSystemUiVisibilityChanged(0);
		assertEquals(5894, content.getSystemUiVisibility());
	}
}
