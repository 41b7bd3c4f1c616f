/*
 * Turns a fired alarm into a visible notification. It reads the activity class name, title and
 * body from the extras that Notifications.addNotification writes, then builds a tap intent to that
 * activity and posts the notification.
 */
package com.evsatix.commonlibs.unity.plugin.localnotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class AlarmBroadcastReceiver extends BroadcastReceiver 
{	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		NotificationManager notificationManager;
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		try 
		{
			// An unknown class name throws ClassNotFoundException, which is only printed, so no
			// notification is shown.
			Intent activityIntent = new Intent(context, Class.forName(intent.getExtras().getString("class")));
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0, activityIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			 
			// The vibrate pattern alternates wait and buzz times in milliseconds: wait 100, then
			// three 400 ms buzzes separated by 200 ms pauses.
			Notification notification = new NotificationCompat.Builder(context)
						.setSmallIcon(context.getResources().getIdentifier("notification_icon", "drawable", context.getPackageName()))
						.setContentTitle(intent.getExtras().getString("title"))
						.setContentText(intent.getExtras().getString("body"))
						.setContentInfo(intent.getExtras().getString("body"))
						.setVibrate(new long[]{100, 400, 200, 400, 200, 400})
						.setContentIntent(pendingNotificationIntent)
						.setAutoCancel(true)
						.build();
			 
			// With the fixed id 0, each new notification replaces the one still shown.
			notificationManager.notify(0, notification);
		} 
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		}
	}
}
