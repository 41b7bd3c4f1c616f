/*
 * Keeps one lazily created instance whose context and advertising id are plain slots: each getter
 * returns whatever its setter last stored. Both are null until a setter has run, so anything
 * reading them early must cope with null.
 */
package com.lorrenor.glasscore;

import android.content.Context;

/**
 * Holds what the glasscore native library reads from the Java side: the app context and the
 * advertising id.
 */
public class GlassCoreManager
{
	private static GlassCoreManager instance = null;

	private Context mContext = null;
	private String mAdvertisingId = null;

	public static GlassCoreManager getInstance()
	{
		if (instance == null)
			instance = new GlassCoreManager();

		return instance;
	}

	private GlassCoreManager() {}

	public void setContext(Context context)
	{
		mContext = context;
	}

	public Context getContext()
	{
		return mContext;
	}

	public void setAdvertisingId(String advertisingId)
	{
		mAdvertisingId = advertisingId;
	}

	public String getAdvertisingId()
	{
		return mAdvertisingId;
	}
}
