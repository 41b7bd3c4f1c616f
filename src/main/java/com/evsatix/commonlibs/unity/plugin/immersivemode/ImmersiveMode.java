/*
 * Keeps the Unity activity in sticky immersive full-screen mode. The constructor posts work to the
 * UI thread. On API 19 and later, that work registers a listener on the window's decor view, which
 * sets the bar-hiding flags on the content view again whenever the full-screen bit is cleared.
 */
package com.evsatix.commonlibs.unity.plugin.immersivemode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.unity3d.player.UnityPlayer;

public class ImmersiveMode {
	/**
	 * Read once when the object is built, so a later current activity is not seen.
	 */
	private Activity mainActivity = UnityPlayer.currentActivity;
	
	public ImmersiveMode()
	{
		mainActivity.runOnUiThread(new Runnable()
	    {
	      @SuppressLint("InlinedApi")
	      public void run()
	      {
	    	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					mainActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
					{
						@Override
						public void onSystemUiVisibilityChange(int visibility)
						{
							// Re-apply immersive flags whenever the system bars become visible again
							if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
							{
								int visibilityFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_FULLSCREEN
									| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
								mainActivity.findViewById(android.R.id.content).setSystemUiVisibility(visibilityFlags);
							}
						}
					});
				}
	      }
	    });
	}
}
