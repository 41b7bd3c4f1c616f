/*
 * Schedules and cancels local notifications for the Unity activity through one lazily created
 * shared instance. addNotification sets an AlarmManager broadcast to AlarmBroadcastReceiver and
 * records its PendingIntent in pendingList under a time-based id. The cancel methods look alarms
 * up in that map.
 */
package com.evsatix.commonlibs.unity.plugin.localnotifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class Notifications 
{	
	private Activity mainActivity = UnityPlayer.currentActivity;
	
	private PendingIntent pendingIntent;
	/**
	 * Maps the ids returned by addNotification to their alarm intents; entries stay until they are
	 * cancelled, even after the alarm fires.
	 */
	private HashMap<Long, PendingIntent> pendingList = new HashMap<Long, PendingIntent>();
	
	// Singleton stuff
	private static Notifications instance = null;
	public static Notifications Instance() 
	{
		if (instance == null) 
			instance = new Notifications();
	
		return instance;
	}
	
	// Prevent implicit constructor
	private Notifications(){}
	
	public void cancelAllNotifications() 
	{
		NotificationManager nMgr = (NotificationManager)mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancelAll();
		
		if (pendingList != null) 
		{
			for (PendingIntent pi : pendingList.values()) 
				((AlarmManager)mainActivity.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
		}
		
		pendingList.clear();
		
		System.out.println("<-- Notif --> Cancelling ALL notifications");
	}
	
	public void cancelNotification(Long id) 
	{	
		if (pendingList != null) 
		{
			// Only the pending alarm is cancelled; a notification already on screen is left alone.
			if (pendingList.size() > 0) 
				if (pendingList.get(id) != null) 
					((AlarmManager)mainActivity.getSystemService(Context.ALARM_SERVICE)).cancel(pendingList.get(id));
		}
		
		pendingList.remove(id);
		
		System.out.println("<-- Notif --> Cancelling notification ID: " + id);
	}

	public long addNotification(String title, String body, Long timeToNotify) 
	{	
		Intent myIntent = new Intent(mainActivity, AlarmBroadcastReceiver.class);
		myIntent.putExtra("class", mainActivity.getClass().getCanonicalName());
		myIntent.putExtra("body",body);
		myIntent.putExtra("title",title);
	
		// The id is the wall-clock time in milliseconds, and callers pass it to
		// cancelNotification.
		Long id = System.currentTimeMillis();
		System.out.println("<-- Notif --> Adding notification ID: " + id);
	
		// A distinct request code per notification keeps each alarm and its extras separate
		pendingIntent = PendingIntent.getBroadcast(mainActivity, id.intValue(), myIntent, 0);
		// timeToNotify is a delay in milliseconds from now, so 60000 fires about one minute after
		// this call; RTC_WAKEUP wakes the device for it.
		pendingList.put(id,pendingIntent);
		((AlarmManager)mainActivity.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeToNotify, pendingIntent);
	
		return id;
	}
}
