/*
 * Robolectric tests of billing against InAppBillingStandIn, which AppHost.bindPlayStore binds with
 * gem_pack and coins listed. bindPlayStore must come before AppHost.launch, since the launch is
 * what binds billing and initialises PyroPaymentController. Purchases are driven by replaying the
 * buy intent that the controller launched and paying on the screen it opens. No purchase here is
 * signed, so every purchase result ends CANCELLED, and the tests check ids, nonce and token rather
 * than a completed purchase.
 */
package com.lorrenor.glasscore.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;
import com.lorrenor.glasscore.payments.enums.GPlayPurchaseStatus;
import com.lorrenor.glasscore.payments.gplay.GPlayTransactionInfo;
import com.veldator.eplanet.AppHost;
import com.veldator.eplanet.MainNativeActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest
{
	private final Application application = RuntimeEnvironment.getApplication();

	@Test
	public void connectedBillingServiceMakesTheFiveCalls() throws Exception
	{
		InAppBillingStandIn playStore = AppHost.bindPlayStore();
		MainNativeActivity activity = AppHost.launch();
		PyroBillingService billing = new PyroBillingService();
		billing.setContext(activity);
		assertTrue(billing.init(activity.getPackageName()));
		// Idling delivers the service connection that init asked for; every call below needs it.
		shadowOf(Looper.getMainLooper()).idle();

		// 0 is OK: billing is supported for in-app items.
		assertEquals(0, billing.isBillingSupported());
		// Mixed-case ids reach the service lower-cased and match. "sword" is not listed and is
		// dropped, leaving two entries in request order.
		Bundle products = billing.getInAppProducts(new String[] {"Gem_Pack", "COINS", "sword"});
		assertEquals(2, products.getStringArrayList("DETAILS_LIST").size());
		assertEquals("gem_pack", new JSONObject(products.getStringArrayList("DETAILS_LIST").get(0)).getString("productId"));

		Bundle buy = billing.buyProduct("coins", "nonce-1");
		// A buy intent alone owns nothing, so the pending list stays empty until pay().
		assertEquals(0, buy.getInt("RESPONSE_CODE"));
		assertNotNull(buy.getParcelable("BUY_INTENT"));
		assertEquals(Collections.emptyList(), billing.getPendingTransactions().getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));

		// Paying makes coins owned and returns the purchase JSON, whose token consumePurchase
		// needs.
		String token = new JSONObject(playStore.pay(new Intent().putExtra("productId", "coins"))).getString("purchaseToken");
		assertEquals(Arrays.asList("coins"), billing.getPendingTransactions().getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
		// Consuming by token returns 0 and empties the list; consuming the same token again would
		// return 8.
		assertEquals(0, billing.consumePurchase(token));
		assertEquals(Collections.emptyList(), billing.getPendingTransactions().getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
	}

	@Test
	public void purchaseResultIsCancelledUnlessItsSignatureVerifies() throws Exception
	{
		InAppBillingStandIn playStore = AppHost.bindPlayStore();
		MainNativeActivity activity = AppHost.launch();
		// The launch has already run init on this instance.
		PyroPaymentController payments = PyroPaymentController.getInstance();
		// The game's spelling is requested so that results map back to "Gem_Pack".
		payments.requestProducts(new String[] {"Gem_Pack", "Coins"});

		assertTrue(payments.buyProduct("Gem_Pack"));
		Intent purchaseScreen = openPurchaseScreen(activity);
		JSONObject purchase = new JSONObject(playStore.pay(purchaseScreen));
		// Request 1001 with data but no INAPP_DATA_SIGNATURE: the activity passes it to
		// setBuyResult, which keeps the parsed fields and marks the result CANCELLED.
		activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", purchase.toString()));
		GPlayTransactionInfo result = payments.getBuyResult();
		assertEquals("Gem_Pack", result.getProductId());
		assertEquals(purchase.getString("orderId"), result.getOrderId());
		// The developerPayload on the purchase screen is the nonce that buyProduct generated.
		assertEquals(purchaseScreen.getStringExtra("developerPayload"), result.getNonce());
		assertEquals(purchase.getString("purchaseToken"), result.getPurchaseToken());
		assertEquals(GPlayPurchaseStatus.CANCELLED, result.getPurchaseStatus());

		// A signature that the shipped key can't check fails verification without throwing
		activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", purchase.toString())
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
		assertEquals(GPlayPurchaseStatus.CANCELLED, payments.getBuyResult().getPurchaseStatus());

		// coins was never paid for, so a buy intent is still given for it.
		assertTrue(payments.buyProduct("coins"));
		String nonce = openPurchaseScreen(activity).getStringExtra("developerPayload");
		// With no data, the result is a cancellation under this purchase's nonce.
		activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
		assertEquals(nonce, payments.getBuyResult().getNonce());
		assertEquals(GPlayPurchaseStatus.CANCELLED, payments.getBuyResult().getPurchaseStatus());
	}

	@Test
	public void billingBroadcastsAreHandledOnlyWhileBillingIsNotOK() throws Exception
	{
		// With the billing action unbindable, init fails and isOK stays false.
		shadowOf(application).declareActionUnbindable(PyroBillingService.MARKET_BILLING_SERVICE_ACTION);
		AppHost.launch();
		assertFalse(PyroPaymentController.getInstance().isOK());

		// A response broadcast without a code is logged as DEVELOPER_ERROR for request 7.
		broadcast(new Intent(PyroAsyncBillingReceiver.RESPONSE_CODE_ACTION).putExtra("request_id", 7L));
		assertTrue(lastAsyncLog().endsWith("RequestID: 7 Status: DEVELOPER_ERROR"));

		// An empty signature is refused before any key is read.
		broadcast(new Intent(PyroAsyncBillingReceiver.PURCHASE_STATE_CHANGED_ACTION)
				.putExtra("inapp_signed_data", "{\"nonce\":1,\"orders\":[]}").putExtra("inapp_signature", ""));
		assertEquals("There was a problem validating Payment info", lastAsyncLog());

		try
		{
			// Both values present: the check reaches GPLAY_PUBLIC_KEY, which can't be read
			broadcast(new Intent(PyroAsyncBillingReceiver.PURCHASE_STATE_CHANGED_ACTION)
					.putExtra("inapp_signed_data", "{\"nonce\":1,\"orders\":[]}").putExtra("inapp_signature", "c2lnbmF0dXJl"));
			// Reached only if the broadcast did not throw. The exception can escape because idling
			// runs the receiver on the test's own thread.
			fail();
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void billingBroadcastsAreDroppedWhileBillingIsOK() throws Exception
	{
		AppHost.bindPlayStore();
		AppHost.launch();
		assertTrue(PyroPaymentController.getInstance().isOK());
		broadcast(new Intent(PyroAsyncBillingReceiver.RESPONSE_CODE_ACTION));
		// With billing bound, the receiver writes nothing under its log tag.
		assertEquals(0, ShadowLog.getLogsForTag("PYRO ASYNC").size());
	}

	@Test
	public void transactionsFromJsonEmptyJsonAndCancelled() throws Exception
	{
		AppHost.bindPlayStore();
		AppHost.launch();
		// The product map must hold Gem_Pack, or createFromJSON cannot map "gem_pack" back to it.
		PyroPaymentController.getInstance().requestProducts(new String[] {"Gem_Pack"});

		// purchaseState 2 gives REFUNDED.
		GPlayTransactionInfo refunded = GPlayTransactionInfo.createFromJSON("{\"orderId\":\"o1\",\"productId\":\"gem_pack\","
				+ "\"developerPayload\":\"n1\",\"purchaseTime\":5,\"purchaseState\":2,\"purchaseToken\":\"t1\"}");
		assertEquals("Gem_Pack", refunded.getProductId());
		assertEquals(5L, (long) refunded.getPurchaseTime());
		assertEquals(GPlayPurchaseStatus.REFUNDED, refunded.getPurchaseStatus());

		// An empty string gives purchase time -1 and a CANCELLED status instead of throwing.
		GPlayTransactionInfo empty = GPlayTransactionInfo.createFromJSON("");
		assertEquals(-1L, (long) empty.getPurchaseTime());
		assertEquals(GPlayPurchaseStatus.CANCELLED, empty.getPurchaseStatus());

		// createCancelled uses the nonce as the order id as well.
		GPlayTransactionInfo cancelled = GPlayTransactionInfo.createCancelled("n2");
		assertEquals("n2", cancelled.getNonce());
		assertEquals("n2", cancelled.getOrderId());
		assertEquals(GPlayPurchaseStatus.CANCELLED, cancelled.getPurchaseStatus());
	}

	/** The buy intent launched for request 1001 opens the Play Store's purchase screen. */
	private Intent openPurchaseScreen(Activity activity)
	{
		// The last launch must be buyProduct's buy intent, sent with code 1001.
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		assertEquals(1001, request.requestCode);
		// Sending it starts the activity that the PendingIntent wraps; that Intent carries the
		// productId and developerPayload extras.
		request.send();
		return shadowOf(application).getNextStartedActivity();
	}

	private void broadcast(Intent intent)
	{
		// sendBroadcast only queues the broadcast; idling runs the receiver before the caller's
		// assertions.
		application.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String lastAsyncLog()
	{
		// This throws if nothing was logged under the tag, so callers expect at least one entry.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PYRO ASYNC");
		return logs.get(logs.size() - 1).msg;
	}
}
