/*
 * Robolectric tests of MainNativeActivity's start. The activity stores itself in GlassCoreManager,
 * shows a Play services error dialog and binds billing. It finishes only when request 1000 comes
 * back cancelled, and it stores an advertising id it is notified of.
 */
package com.veldator.eplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorrenor.glasscore.GlassCoreManager;
import com.lorrenor.glasscore.advertising.AdvertisingIdTask;
import com.lorrenor.glasscore.payments.PyroPaymentController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainNativeActivityTest
{
	private MainNativeActivity activity;

	/**
	 * Runs before each test, so each one gets a new activity with billing bound.
	 */
	@Before
	public void launch() throws Exception
	{
		AppHost.bindPlayStore();
		activity = AppHost.launch();
	}

	@Test
	public void startGivesGlassCoreTheActivityShowsPlayServicesDialogAndBindsBilling()
	{
		assertSame(activity, GlassCoreManager.getInstance().getContext());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());
		assertTrue(PyroPaymentController.getInstance().isOK());
	}

	@Test
	public void onlyACancelledPlayServicesDialogToastsAndFinishes()
	{
		activity.onActivityResult(1000, Activity.RESULT_OK, null);
		// A different request code is ignored, even when cancelled.
		activity.onActivityResult(7, Activity.RESULT_CANCELED, null);
		assertNull(ShadowToast.getLatestToast());
		assertFalse(activity.isFinishing());

		activity.onActivityResult(1000, Activity.RESULT_CANCELED, null);
		assertEquals("GooglePlayServices must be installed to run application!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void advertisingIdLookupWithoutPlayServicesIsLoggedAndNotNotified() throws Exception
	{
		// GlassCoreManager is a process-wide singleton, so an id left by earlier code is cleared
		// first.
		GlassCoreManager.getInstance().setAdvertisingId(null);
		// get() waits for the background lookup, but onPostExecute is posted to the main looper,
		// so idling is needed before checking.
		new AdvertisingIdTask(activity).execute(new Void[0]).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(GlassCoreManager.getInstance().getAdvertisingId());
		// The single log line shows that the lookup failed and returned null, so nothing was
		// notified.
		assertEquals(1, ShadowLog.getLogsForTag("GLASSCORE ADVERTISING").size());

		// Calling the callback directly shows what a successful lookup would store.
		activity.notifyAdvertisingId("some-id");
		assertEquals("some-id", GlassCoreManager.getInstance().getAdvertisingId());
	}
}
