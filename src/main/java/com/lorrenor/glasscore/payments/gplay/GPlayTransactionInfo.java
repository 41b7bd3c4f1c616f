/*
 * Holds one Google Play purchase, built either as a cancelled placeholder keyed by a nonce or from
 * a purchase JSON string. Fields start as empty strings, a time of -1 and CANCELLED status, and
 * any field a factory does not set keeps its default.
 */
package com.lorrenor.glasscore.payments.gplay;

import com.lorrenor.glasscore.payments.PyroPaymentController;
import com.lorrenor.glasscore.payments.enums.GPlayPurchaseStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class GPlayTransactionInfo {

	public static GPlayTransactionInfo createCancelled(String nonce)
	{
		GPlayTransactionInfo txn = new GPlayTransactionInfo();
		
		txn.mNonce = nonce;
		txn.mOrderId = nonce;
		// The time here is in seconds since the epoch, while createFromJSON stores purchaseTime as
		// the JSON gives it.
		txn.mPurchaseTime = System.currentTimeMillis() / 1000L;
		txn.mPurchaseStatus = GPlayPurchaseStatus.CANCELLED.ordinal();
		
		return txn;
	}
	
	public static GPlayTransactionInfo createFromJSON(String json) 
	{
		GPlayTransactionInfo txn = new GPlayTransactionInfo();
		
		if (json != null && !json.equals(""))
		{
			// A missing key stops parsing at that point: fields read before it keep their values,
			// and the rest keep their defaults.
			try 
			{
				JSONObject jsonTxn = new JSONObject(json);

				txn.mOrderId = jsonTxn.getString("orderId");
				// The stored product id comes from the payment controller's product, looked up by
				// the JSON id.
				txn.mProductId = PyroPaymentController.getInstance().getProduct(jsonTxn.getString("productId")).getProductId();
				txn.mNonce = jsonTxn.getString("developerPayload");
				txn.mPurchaseTime = jsonTxn.getLong("purchaseTime");
				// Stores the raw purchaseState number, whereas setPurchaseStatus stores an enum
				// ordinal; getPurchaseStatus reads either one through GPlayPurchaseStatus.valueOf.
				txn.mPurchaseStatus = jsonTxn.getInt("purchaseState");
				txn.mPurchaseToken = jsonTxn.getString("purchaseToken");
			} 
			catch (JSONException e) 
			{
			}
		}
		
		return txn;
	}
	
	public String getPurchaseToken()
	{
		return mPurchaseToken;
	}
	
	public String getOrderId()
	{
		return mOrderId;
	}
	
	public Long getPurchaseTime()
	{
		return mPurchaseTime;
	}
	
	public String getNonce()
	{
		return mNonce;
	}
	
	public String getProductId()
	{
		return mProductId;
	}
	
	public void setPurchaseStatus(GPlayPurchaseStatus status) 
	{
		mPurchaseStatus = status.ordinal();
	}
	
	public GPlayPurchaseStatus getPurchaseStatus() 
	{
		return GPlayPurchaseStatus.valueOf(mPurchaseStatus);
	}
	
	private String mNonce = "";
	private String mProductId = "";
	private String mOrderId = "";
	private long mPurchaseTime = -1;
	private int mPurchaseStatus = GPlayPurchaseStatus.CANCELLED.ordinal();
	private String mPurchaseToken = "";
}
