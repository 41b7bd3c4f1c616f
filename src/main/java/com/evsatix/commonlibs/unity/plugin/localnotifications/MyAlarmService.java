/*
 * A started service that, on every start request, posts a fixed notification whose tap opens
 * MainActivity. Binding is not supported, since onBind returns null.
 */
package com.evsatix.commonlibs.unity.plugin.localnotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class MyAlarmService extends Service 
{
	private NotificationManager mManager;
	 
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	 
	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		super.onStartCommand(intent, flags, startId);
		 
		mManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		 
		// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
		// stacking a new copy.
		Intent activityIntent = new Intent(this.getApplicationContext(),MainActivity.class);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, activityIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		 
		Notification notification = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle("My notification")
					.setContentText("Hello World!")
					.setVibrate(new long[]{100, 500, 300, 500, 300, 500})
					.setContentIntent(pendingNotificationIntent)
					.build();
		 
		// With id 0, repeated starts replace the same notification rather than adding more.
		mManager.notify(0, notification);
	 
		// START_STICKY asks the system to restart the service if it is killed, and the restart
		// posts the notification again.
		return START_STICKY;
	}
	 
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

 
}
