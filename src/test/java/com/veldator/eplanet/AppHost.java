/*
 * Sets up what a device would provide: bindPlayStore registers InAppBillingStandIn for the billing
 * bind, and launch starts the manifest's launcher. bindPlayStore must run first, because the
 * activity binds billing as it starts.
 */
package com.veldator.eplanet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;
import com.lorrenor.glasscore.payments.PyroBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device around the app under Robolectric: the Play Store's billing service and the launcher.
 */
public final class AppHost
{
	/**
	 * Binds the billing stand-in, listing two products, to the billing intent, as the Play Store
	 * does on a device.
	 */
	public static InAppBillingStandIn bindPlayStore() throws Exception
	{
		Application application = RuntimeEnvironment.getApplication();
		InAppBillingStandIn playStore = new InAppBillingStandIn(application);
		playStore.addProduct("gem_pack", "0.99 EUR", "Gem pack");
		playStore.addProduct("coins", "1.99 EUR", "Coins");
		// Action and package must match the bind intent that PyroBillingService uses, or
		// Robolectric will not hand back this binder.
		Intent billing = new Intent(PyroBillingService.MARKET_BILLING_SERVICE_ACTION).setPackage("com.android.vending");
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(billing,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), playStore);
		return playStore;
	}

	/**
	 * Starts the app's launcher activity from its launch intent, as Android does, and lets the main
	 * looper run.
	 */
	public static MainNativeActivity launch() throws Exception
	{
		Application application = RuntimeEnvironment.getApplication();
		Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		// Loading the launcher by name follows whatever the manifest declares. The cast on return
		// throws ClassCastException unless the launcher is MainNativeActivity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Idling runs work posted during the start, such as the service connection, before the
		// activity is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return (MainNativeActivity) activity;
	}
}
