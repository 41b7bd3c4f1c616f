/*
 * Sets only currentActivity; Unity's activity also builds a UnityPlayer view.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Unity engine's player activity: a plain Activity that makes itself the current
 * activity, as Unity does before any plug-in runs.
 */
public class UnityPlayerNativeActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
