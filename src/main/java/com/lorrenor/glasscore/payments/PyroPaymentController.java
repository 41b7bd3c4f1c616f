/*
 * Drives Play in-app billing through PyroBillingService in a fixed order. init binds the service,
 * requestProducts fills the product map, and buyProduct launches the purchase screen under a fresh
 * nonce. setBuyResult then turns what comes back into the transaction that getBuyResult hands out.
 * Ids go to Play lower-cased, and the product map keeps the game's own spelling for each of them.
 * mNonce and mBuyResult hold one purchase at a time, shared between these calls.
 */
package com.lorrenor.glasscore.payments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lorrenor.glasscore.payments.enums.GPlayPurchaseStatus;
import com.lorrenor.glasscore.payments.enums.GPlayResponseCode;
import com.lorrenor.glasscore.payments.gplay.GPlayProductInfo;
import com.lorrenor.glasscore.payments.gplay.GPlayTransactionInfo;

import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's entry to Play in-app billing: binds the billing service, keeps the products that
 * Play lists, launches purchases and turns their results into transactions.
 */
public class PyroPaymentController
{
	private static final String LOG_TAG = "PYRO PAYMENTS";
	// The request code that MainNativeActivity hands back to setBuyResult
	private static final int BUY_REQUEST_CODE = 1001;

	private static PyroPaymentController instance = null;

	private PyroBillingService mBillingService = null;
	private Activity mActivity = null;
	private String mKey = null;
	/**
	 * Set only by init, from PyroBillingService.init; false until init has run.
	 */
	private boolean mIsOK = false;
	// Products keyed by the lower-cased id under which Play lists them
	private HashMap<String, GPlayProductInfo> mProducts = new HashMap<String, GPlayProductInfo>();
	private SecureRandom mRandom = new SecureRandom();
	/**
	 * Nonce of the latest buyProduct call, sent with the buy request. A second buyProduct before
	 * the first result arrives replaces it, and setBuyResult reports a cancellation under the
	 * newer one.
	 */
	private String mNonce = null;
	private GPlayTransactionInfo mBuyResult = null;

	public static PyroPaymentController getInstance()
	{
		if (instance == null)
			instance = new PyroPaymentController();

		return instance;
	}

	private PyroPaymentController() {}

	/**
	 * Binds the billing service through the activity; key is the Base64 public key that purchases
	 * are verified against.
	 */
	public boolean init(Activity activity, String key)
	{
		// init must run before the other calls: requestProducts and buyProduct use
		// mBillingService, and buyProduct launches through mActivity, both null until here.
		mActivity = activity;
		mKey = key;
		mBillingService = new PyroBillingService();
		mBillingService.setContext(activity);
		// isOK only reports this result; no other method here checks it before using the service.
		mIsOK = mBillingService.init(activity.getPackageName());
		return mIsOK;
	}

	public boolean isOK()
	{
		return mIsOK;
	}

	public void requestProducts(String[] productIds)
	{
		Bundle products = mBillingService.getInAppProducts(productIds);
		if (!isResponseOK(products, "Products request"))
			return;

		// Play sends one JSON string per listed id and leaves out ids it does not list, so
		// getProduct later gives null for those.
		for (String details : products.getStringArrayList("DETAILS_LIST"))
		{
			try
			{
				String listedId = new JSONObject(details).getString("productId");
				// Each listed id is compared with every requested id lower-cased: requesting
				// "Gem_Pack" when Play lists "gem_pack" stores GPlayProductInfo("Gem_Pack") under
				// "gem_pack". The map is never cleared, so products from earlier calls stay.
				for (String productId : productIds)
				{
					if (productId.toLowerCase().equals(listedId))
						mProducts.put(listedId, new GPlayProductInfo(productId));
				}
			}
			catch (JSONException e)
			{
				// A malformed entry is logged and skipped; the rest of the list is still read.
				Log.e(LOG_TAG, "Product details are not JSON encoded: " + details);
			}
		}
	}

	public GPlayProductInfo getProduct(String productId)
	{
		// Lower-cased to meet the key that requestProducts stored, so "GEM_PACK" finds the
		// "gem_pack" entry.
		return mProducts.get(productId.toLowerCase());
	}

	/**
	 * Launches Play's purchase flow for the product; its result comes back to the activity as
	 * request 1001.
	 */
	public boolean buyProduct(String productId)
	{
		// A fresh random long per purchase, which may be negative, as in "-42".
		mNonce = Long.toString(mRandom.nextLong());
		Bundle buyIntentBundle = mBillingService.buyProduct(productId.toLowerCase(), mNonce);
		if (!isResponseOK(buyIntentBundle, "Buy intent"))
			return false;

		PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		try
		{
			// 1001 is the request code that the activity routes to setBuyResult. The empty Intent
			// adds nothing, and the three zeros set no flags.
			mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), BUY_REQUEST_CODE, new Intent(), 0, 0, 0);
			return true;
		}
		catch (IntentSender.SendIntentException e)
		{
			Log.e(LOG_TAG, "Could not launch the purchase: " + e);
			return false;
		}
	}

	/**
	 * Turns the purchase result into a transaction: cancelled under the purchase's nonce when no
	 * data came back, and cancelled as well when the data's signature does not verify.
	 */
	public void setBuyResult(String purchaseData, String dataSignature)
	{
		// With no data, the nonce of the latest buyProduct is the only thing known, so it is what
		// names the cancelled purchase.
		if (purchaseData == null)
		{
			mBuyResult = GPlayTransactionInfo.createCancelled(mNonce);
		}
		else
		{
			mBuyResult = GPlayTransactionInfo.createFromJSON(purchaseData);
			// Only the status is overwritten: the order id, token and nonce parsed from the data
			// stay, but an unverified purchase never reports PURCHASED.
			if (!isSignatureValid(purchaseData, dataSignature))
				mBuyResult.setPurchaseStatus(GPlayPurchaseStatus.CANCELLED);
		}
	}

	public GPlayTransactionInfo getBuyResult()
	{
		return mBuyResult;
	}

	private static boolean isResponseOK(Bundle response, String request)
	{
		// Bundle.getInt gives 0 for a missing key, so a bundle without RESPONSE_CODE counts as OK.
		if (response != null && response.getInt("RESPONSE_CODE") == 0)
			return true;

		// The code is logged by name, for example 7 as ITEM_ALREADY_OWNED. A null bundle, or a
		// code outside the enum, prints as null.
		Log.e(LOG_TAG, request + " failed: " + (response == null ? null : GPlayResponseCode.valueOf(response.getInt("RESPONSE_CODE"))));
		return false;
	}

	private boolean isSignatureValid(String purchaseData, String dataSignature)
	{
		// A null or empty signature fails before the key is decoded; the purchases in the tests
		// carry none, so their results end CANCELLED.
		if (TextUtils.isEmpty(dataSignature))
			return false;

		try
		{
			// mKey is decoded again on every check. Only IllegalArgumentException becomes false;
			// any other exception from these calls propagates.
			return PyroAsyncBillingReceiver.verifySignature(dataSignature, purchaseData, PyroAsyncBillingReceiver.getPublicKeyFromString(mKey));
		}
		catch (IllegalArgumentException e)
		{
			Log.e(LOG_TAG, "Purchase not verified: " + e);
			return false;
		}
	}
}
