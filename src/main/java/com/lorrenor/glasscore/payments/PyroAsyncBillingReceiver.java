package com.lorrenor.glasscore.payments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lorrenor.glasscore.payments.enums.GPlayResponseCode;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives Google Play billing broadcasts and handles each one by its action string.
 */
public class PyroAsyncBillingReceiver extends BroadcastReceiver 
{
	// Log- debug messages
	private static final String LOG_TAG = "PYRO ASYNC";
	
	// Google Play ACTIONS. 
	// res_00 - This broadcast intent is sent when the status of a purchase changes.
	public static final String PURCHASE_STATE_CHANGED_ACTION = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	// res_01 - In-app notification broadcast intent.
	public static final String IN_APP_NOTIFY_ACTION = "com.android.vending.billing.IN_APP_NOTIFY";
	// res_02 - This broadcast intent is sent with the status of a request.
	public static final String RESPONSE_CODE_ACTION = "com.android.vending.billing.RESPONSE_CODE";

	// Pyro Signature Verification - Base64 key to verify purcharses signature
	private static final String GPLAY_PUBLIC_KEY = "PUBLIC KEY";
    /**
     * The key string must be the Base64 of an X.509-encoded RSA public key, and signatures are RSA
     * over SHA-1 of the signed data.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
		
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		PyroPaymentController paymentController = PyroPaymentController.getInstance();
	
		// Broadcasts are handled only while isOK() returns false; otherwise they are dropped.
		if (!paymentController.isOK())
		{
			if (IN_APP_NOTIFY_ACTION.equals(action))
			{
				// res_01 - In-app notification broadcast intent.
				Log.d(LOG_TAG, "Received incoming call: IN_APP_NOTIFY_ACTION");
				
				String notifyId = intent.getStringExtra("notification_id");				
			}
			else if(RESPONSE_CODE_ACTION.equals(action)) 
			{
				// res_02 - This broadcast intent is sent with the status of a request.
				
				// extract data					
				long requestId = intent.getLongExtra("request_id", -1);
				// A missing response_code falls back to 5 before conversion.
				GPlayResponseCode responseCode = GPlayResponseCode.valueOf(intent.getIntExtra("response_code", 5));
				
				Log.d(LOG_TAG, "Received incoming call: RESPONSE_CODE_ACTION. RequestID: "+ requestId + " Status: " + responseCode);
			
				// TODO: Review what do, whit this information from Google Play

			}
			else if(PURCHASE_STATE_CHANGED_ACTION.equals(action))
			{
				// res_00 - This broadcast intent is sent when the status of a purchase changes.
				
				Log.d(LOG_TAG, "Received incoming call: PURCHASE_STATE_CHANGED_ACTION");
				
				// extract data
				String signature = intent.getStringExtra("inapp_signature");
				// The signed data reaches processOrder only after its signature checks out.
				String signedData = intent.getStringExtra("inapp_signed_data");
			
				// Check integrity data
				if (checkPaymentSignature(signature, signedData))
				{
					processOrder(signedData);
				}
				else
				{
					Log.e(LOG_TAG, "There was a problem validating Payment info");
				}
			}
		}

	}
	
    /**
	 * Validate Google Play purchase signature
	 * 
	 * @param signedData - Data that must be validate
	 * @param signature - Data signature
	 * @return true if both values are present and the signature is valid
	 */
	private boolean checkPaymentSignature(String signature, String signedData)
	{
		// Null or empty input returns false without decoding the key.
		boolean validSignature = false;
		
		if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(signature))
		{
			validSignature = true;
		}
		
		if (validSignature)
		{
			// Decode key		
			PublicKey key =  getPublicKeyFromString(GPLAY_PUBLIC_KEY);
			
			 // Verify signature. (True - Valid signature/False - Invalid signature)
	        validSignature &= verifySignature (signature, signedData, key);
		}
		
		return validSignature;

	}
	
	/**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IllegalArgumentException if encodedPublicKey is invalid
     */
    static PublicKey getPublicKeyFromString (String encodedPublicKey)
    {
        PublicKey key = null;

        try
        {       
            // Bad Base64 or a key not in X.509 form ends in IllegalArgumentException, which
            // checkPaymentSignature does not catch, so it propagates out of onReceive.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);

            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);

            key = keyFactory.generatePublic (new X509EncodedKeySpec(decodedKey));
        }
        catch (NoSuchAlgorithmException e)
        {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        }
        catch (InvalidKeySpecException e)
        {
            Log.e (LOG_TAG, "Invalid key specification.");
            throw new IllegalArgumentException (e);
        }

        return key;
    }
    
    /**
     * Verifies that the signature from the server matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param signedData Data signed
     * @param signature Signature with the data appended
     * @param publicKey Public key associated with the developer account
     */
    static boolean verifySignature (String signature, String signedData, PublicKey publicKey)
    {
        // Every failure is logged and reported as false rather than thrown.
        boolean verified = false;
        
        try
        {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);

            sig.initVerify(publicKey);

            // The signature covers the exact bytes of signedData; getBytes uses the default
            // charset, which is UTF-8 on Android.
            sig.update(signedData.getBytes());

            // The signature arrives as Base64 text and must be decoded before verifying.
            if (!sig.verify(Base64.decode (signature, Base64.DEFAULT)))
            {
                Log.e (LOG_TAG, "Signature verification failed.");
            }
            else
            {
            	verified = true;
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            // "SHA1" is guaranteed to be available
        	Log.e (LOG_TAG, "NoSuchAlgorithmException.");
        }
        catch (InvalidKeyException e)
        {
        	Log.e(LOG_TAG, "Invalid key specification.");
        }
        catch (SignatureException e)
        {
        	Log.e(LOG_TAG, "Signature exception.");
        }
        
        return verified;
    }
    
    /*
     * Process the string data into Payment Data Format
     * 
     * FORMAT
     * Data contains purchases information in Json notation.
     * Must contains a signature, and two entries under nonce and orders name
     * 
     * @param signedData : A string containing the signed data that was received from the API.
     */
	private void processOrder(String signedData)
	{
		try
		{			
			// Non-JSON input or any missing field raises JSONException, which stops processing of
			// the whole batch. An empty orders array is accepted.
			JSONObject jsonData = new JSONObject(signedData);
			
			// Get data from message 		
			ArrayList<Object> mPayments = new ArrayList<Object>();
			//  - Nonce value used to generate Payment info
			long nonce = jsonData.getLong("nonce");
			
			// - Orders : Array of encoded purchases. 
			// Each entry has the following items: 
			//     - notificationId : String used to identify a purchase that has completed. 
			//     - orderId : A Google Play assigned order ID for the in-app item purchase. 
			//     - productId : The product ID that is being purchased, in the form app.publisher.sku. For example,com.example.cool_app.new_level
			//     - purchaseTime : Purchase time in seconds since midnight, January 1, 1970 UTC. 
			//     - purchaseState : 0 = purchased, 1 = canceled. 
			JSONArray orders = jsonData.getJSONArray("orders");
			for(int i = 0; i < orders.length(); i++)
			{
				JSONObject order = orders.getJSONObject(i);
			
				// Read the order fields
 				String notificationId = order.getString("notificationId");
		        String orderId = order.getString("orderId");
		        String productId = order.getString("productId");
		        Long purchaseTime = order.getLong("purchaseTime");
		        int purchaseState = order.getInt("purchaseState");
			}
			
			// TODO: Implements a pendent purchases service consumer.
			
		}
		catch (JSONException e)
		{
			Log.e(LOG_TAG, "Error parsing Google Play json data. Returned object is not JSON encoded");
			e.printStackTrace();
		}
	}
}
