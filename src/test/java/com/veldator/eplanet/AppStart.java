/*
 * Prints the state after a launch instead of asserting it, so the test passes whatever it finds
 * unless the launch throws. The output shows the logs, the Play services status, whether an error
 * dialog is up, and whether GlassCoreManager and PyroPaymentController were set up.
 */
package com.veldator.eplanet;

import android.app.Dialog;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lorrenor.glasscore.GlassCoreManager;
import com.lorrenor.glasscore.payments.PyroPaymentController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start under Robolectric (see the README): MainNativeActivity launched as Android
 * launches it, with the billing stand-in bound, printing what the app shows and did.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		AppHost.bindPlayStore();
		MainNativeActivity activity = AppHost.launch();

		System.out.println("== MainNativeActivity started, glasscore loaded");
		// Every line logged during the launch, under all tags.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			System.out.println("   log " + item.tag + ": " + item.msg);
		System.out.println("== Google Play services status: " + GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity));
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("== Google's error dialog showing: " + (dialog != null && dialog.isShowing()));
		// This compares identity, not equality: the stored context must be the activity itself.
		System.out.println("== GlassCoreManager context is the activity: " + (GlassCoreManager.getInstance().getContext() == activity));
		System.out.println("== Billing service bound, PyroPaymentController.isOK(): " + PyroPaymentController.getInstance().isOK());
	}
}
