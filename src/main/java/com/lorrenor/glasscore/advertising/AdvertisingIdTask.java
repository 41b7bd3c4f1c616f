/*
 * Runs the Play services lookup on AsyncTask's background thread. onPostExecute runs on the main
 * thread, so the notifier is only ever called there.
 */
package com.lorrenor.glasscore.advertising;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Asks Google Play services for the advertising id off the main thread and hands it to the
 * activity on the main thread. A failed lookup is logged and nothing is notified.
 */
public class AdvertisingIdTask extends AsyncTask<Void, Void, String>
{
	private static final String LOG_TAG = "GLASSCORE ADVERTISING";

	private final Activity mActivity;
	private final INotifyAdvertisingRequest mNotifier;

	/**
	 * The two bounds on T make one object fill both fields: the Activity is the lookup's context,
	 * and the same object receives the id.
	 */
	public <T extends Activity & INotifyAdvertisingRequest> AdvertisingIdTask(T activity)
	{
		mActivity = activity;
		mNotifier = activity;
	}

	@Override
	protected String doInBackground(Void... params)
	{
		try
		{
			return AdvertisingIdClient.getAdvertisingIdInfo(mActivity).getId();
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "Could not get the advertising id: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String advertisingId)
	{
		if (advertisingId != null)
			mNotifier.notifyAdvertisingId(advertisingId);
	}
}
