package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * Stand-in for the Play Store's billing service, bound in place of the Play Store by the host
 * set-up, which fills its listing. It answers unpaid: an item becomes owned only through pay(),
 * which only a test's own call makes, and no purchase is signed.
 */
public class InAppBillingStandIn extends IInAppBillingService.Stub
{
	private final Context context;
	private final HashMap<String, JSONObject> listing = new LinkedHashMap<String, JSONObject>();
	// Owned purchases by token
	private final HashMap<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	private int orders = 0;

	public InAppBillingStandIn(Context context)
	{
		this.context = context;
	}

	public void addProduct(String productId, String price, String title) throws JSONException
	{
		listing.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
				.put("price", price).put("title", title));
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
		{
			if (listing.containsKey(sku))
				details.add(listing.get(sku).toString());
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle result = new Bundle();
		if (!listing.containsKey(sku))
		{
			result.putInt("RESPONSE_CODE", 4);
		}
		else if (isOwned(sku))
		{
			result.putInt("RESPONSE_CODE", 7);
		}
		else
		{
			Intent purchase = new Intent("com.android.vending.billing.PURCHASE")
					.putExtra("productId", sku).putExtra("developerPayload", developerPayload);
			result.putInt("RESPONSE_CODE", 0);
			result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return result;
	}

	/**
	 * Pays for what a buy intent opened: the product becomes owned, and the purchase JSON that the
	 * Play Store hands back as INAPP_PURCHASE_DATA is returned.
	 */
	public String pay(Intent purchaseScreen) throws JSONException
	{
		JSONObject purchase = new JSONObject()
				.put("orderId", "order." + (++orders))
				.put("productId", purchaseScreen.getStringExtra("productId"))
				.put("developerPayload", purchaseScreen.getStringExtra("developerPayload"))
				.put("purchaseTime", System.currentTimeMillis())
				.put("purchaseState", 0)
				.put("purchaseToken", UUID.randomUUID().toString());
		owned.put(purchase.getString("purchaseToken"), purchase);
		return purchase.toString();
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (JSONObject purchase : owned.values())
		{
			items.add(purchase.optString("productId"));
			data.add(purchase.toString());
			// Every signature is empty here, whereas the Play Store signs each purchase's data
			// with the app's key.
			signatures.add("");
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}

	private boolean isOwned(String sku)
	{
		for (JSONObject purchase : owned.values())
		{
			if (sku.equals(purchase.optString("productId")))
				return true;
		}
		return false;
	}
}
