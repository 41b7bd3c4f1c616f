/*
 * Wraps the Google Play In-app Billing v3 AIDL service in a Service object that the app creates
 * and drives itself, rather than one the system starts. Call setContext first so bindService has a
 * base context, then init with the package name. Billing calls are made only after
 * onServiceConnected has stored the binder. Each query method forwards to the remote service with
 * API version 3 and the "inapp" item type, and returns null or -1 when the remote call throws.
 */
package com.lorrenor.glasscore.payments;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class PyroBillingService extends Service implements ServiceConnection {

	// Billing support version. 
	private static final int BILLING_API_VERSION = 3;
	// Google Play service api
	private static IInAppBillingService m_billingService = null;
	//Detect if is initialized.
	private boolean 	m_isOK = false;
	/**
	 * Empty until init runs; every billing call sends it as the package whose items are queried.
	 */
	private String		m_packageName = "";
	
	
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	/**
	 * A true result only means bindService accepted the request; the binder arrives later in
	 * onServiceConnected, so billing calls must wait for that callback.
	 */
	public boolean init( String packageName)
	{
		m_isOK = bindToMarketBillingService();
		m_packageName = packageName;
		return m_isOK;
	}
	 
	@Override
	public IBinder onBind(Intent intent) {
		// Returns no binder of its own, since this class only consumes the Play billing
		// connection.
		return null;
	}
	
	@Override
	public void onServiceConnected(ComponentName componentName, IBinder service)
	{
		Log.v("PYRO TEST BILLING", "Connecting to googlePlay Service");
		// Static, so the binder is shared by every instance of this class.
		m_billingService = IInAppBillingService.Stub.asInterface(service);
	}
	
	@Override
	public void onServiceDisconnected(ComponentName componentName) 
	{
		// Once cleared, billing calls need a new binding before they can reach Play again.
		m_billingService = null;
	}

	public void setContext(Context context)
	{
		// Service is a ContextWrapper, so without an attached base context the later bindService
		// call has nothing to delegate to; this must run before init.
		attachBaseContext(context);
	}
	
	
	// Conecto con el servicio Google Play Billing. 
	// Billing service intent must set the package name of the server to the according market vending application.
	private boolean bindToMarketBillingService() 
	{

		try 
		{
			Log.i("PYRO TEST BILLING", "binding to InApp billing service");
			Intent billingServiceIntent = new Intent(MARKET_BILLING_SERVICE_ACTION);
			// Limits the intent to the Play Store package so no other app can answer the bind.
			billingServiceIntent.setPackage("com.android.vending");

			boolean bindResult = bindService(billingServiceIntent, this, Context.BIND_AUTO_CREATE);

			if (bindResult) {
				return true;
			} else {
				Log.e("PYRO TEST BILLING", "Could not bind to service.");
			}
		} catch (SecurityException e) {
			Log.e("PYRO TEST BILLING", "Security exception: " + e);
		}

		return false;
	}
	
	public Bundle getInAppProducts( String [] skuIds )
	{
		Bundle querySkus = new Bundle();
    	ArrayList<String> pList = new ArrayList<String>();
    	// Lower case string items and add them to ArrayList 
    	for (String sku : skuIds)
    	{
    		// SKUs are lower-cased before the query, so "Gold_Pack" is sent as "gold_pack".
    		pList.add(sku.toLowerCase());
    	}
    	querySkus.putStringArrayList("ITEM_ID_LIST", pList);
    	Bundle products = null;
    	
    	try
    	{
    		 products = m_billingService.getSkuDetails(PyroBillingService.BILLING_API_VERSION, this.m_packageName, "inapp", querySkus);
    	}
    	catch (RemoteException e) 
    	{
			e.printStackTrace();
		}
    	    	   
    	return products;   	
	}
	
	public int isBillingSupported()
	{
		// Stays -1 if the remote call throws, which keeps a failure apart from Play's own response
		// codes.
		int responseCode = -1;

		try
		{
			responseCode = m_billingService.isBillingSupported(PyroBillingService.BILLING_API_VERSION, this.m_packageName, "inapp");
		}
		catch (RemoteException e) 
		{
			e.printStackTrace();
		}
		
		return responseCode;
	}
	
	public Bundle buyProduct( String itemId, String developerPayload )
	{
		Bundle buyIntentBundle = null;
		try
		{
			// The returned bundle carries the Play purchase intent; the launching activity
			// receives its result under request code 1001.
			buyIntentBundle = m_billingService.getBuyIntent(PyroBillingService.BILLING_API_VERSION, this.m_packageName,
                itemId, "inapp", developerPayload);
			
		}
		catch (RemoteException e) 
		{
			e.printStackTrace();
		}
		
		return buyIntentBundle;
	}
   
    public int consumePurchase(String token)
    {
    	int response = -1;
    	try
    	{
    		response = m_billingService.consumePurchase(PyroBillingService.BILLING_API_VERSION, this.m_packageName, token );
    	}
    	catch (RemoteException e) 
		{
			e.printStackTrace();
		}
    	return response;
    }
	
	/*
     * Retrieve information about pending transactions.
     */
	public Bundle getPendingTransactions()
	{
		Bundle ownedItems = null;
 	    
 	    try
 	    {
 	    	// A null continuation token asks for owned items from the start of the list.
 	    	ownedItems =  m_billingService.getPurchases(PyroBillingService.BILLING_API_VERSION, this.m_packageName, "inapp", null);


  		}
  		catch (RemoteException e) 
  		{
  			e.printStackTrace();
  		}
	   	    
 	    return ownedItems;
	}

}
