/*
 * Serves as the Unity entry activity that loads the glasscore native library and wires up the
 * glasscore helpers. onCreate checks Google Play Services, then hands this activity to
 * GlassCoreManager and initializes PyroPaymentController with the license key. When Play Services
 * are available, an AdvertisingIdTask is started and reports back through notifyAdvertisingId.
 * onActivityResult takes request code 1000 from the Play Services error dialog and code 1001 from
 * purchases, and passes all other codes to Unity.
 */
package com.veldator.eplanet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lorrenor.glasscore.GlassCoreManager;
import com.lorrenor.glasscore.advertising.AdvertisingIdTask;
import com.lorrenor.glasscore.advertising.INotifyAdvertisingRequest;
import com.lorrenor.glasscore.payments.PyroPaymentController;
import com.unity3d.player.UnityPlayerNativeActivity;

public class MainNativeActivity extends UnityPlayerNativeActivity implements INotifyAdvertisingRequest
{
	// Application LVL2 key
	private static final String GPLAYKEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
	
	// Load the glasscore native library
	static {
		// Runs once when the class loads, so the native library is in place before onCreate.
		System.loadLibrary("glasscore");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.v("TRAZA", "Se ha llamado a MainNativeActivity::onCreate..");
		
		// check google play services. 
		checkGooglePlayServices();
		
		Log.v("TRAZA", "Se ha llamado a MainNativeActivity::onCreate y se ha chequeado google play services...");
		
		// init glasscore
		GlassCoreManager.getInstance().setContext(this);
		// Done after the Play Services check, although that check may already have called finish.
		PyroPaymentController.getInstance().init(this, GPLAYKEY);
		
		Log.v("TRAZA", "Se ha llamado a MainNativeActivity::onCreate y se ha asignado contexto a glassCore y payments!!");
			
	}
	
	// Handles results of the Google Play Services dialog and of purchases
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		switch ( requestCode )
        {
        // Matches the request code given to getErrorDialog in checkGooglePlayServices.
        case 1000: // GooglePlayServices                  
            if ( resultCode == Activity.RESULT_CANCELED )
            {
                Toast.makeText( this, "GooglePlayServices must be installed to run application!", Toast.LENGTH_SHORT).show();
                finish();
            }
            break;
        
        case 1001: // Purchase
        	String purchaseData = null; 
        	String dataSignature = null;
        	
        	// When no intent comes back, both strings stay null and setBuyResult receives two
        	// nulls.
        	if (data != null)
        	{
	            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
	            purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	            dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        	}
        	PyroPaymentController.getInstance().setBuyResult(purchaseData, dataSignature);
        	break;

        default:
        	// Any other request code goes on to the Unity player activity.
        	super.onActivityResult( requestCode, resultCode, data );
        }			
	}
	
	@Override
	public void notifyAdvertisingId (String advertisingId)
	{
		// Called back by AdvertisingIdTask with the id it retrieved.
		GlassCoreManager.getInstance().setAdvertisingId(advertisingId);
	}
	
	private void checkGooglePlayServices()
	{

		 // GooglePlayServices
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable( this );
        
        if ( status == ConnectionResult.SUCCESS )
        {
            // The advertising id is only requested when Play Services report success.
            advertisingIdProcess();
        }
        else if ( GooglePlayServicesUtil.isUserRecoverableError( status ) )
        {
            // Shows Play's own repair dialog; its outcome comes back to onActivityResult under
            // code 1000.
            Dialog errorDlg = GooglePlayServicesUtil.getErrorDialog( status, this, 1000 );
            errorDlg.show();
        }
        else
        {
            Toast.makeText( this, "This device is not supported for Google Play Services." , Toast.LENGTH_LONG ).show();

            finish();
        }

	}
	
	private void advertisingIdProcess()
    {
		new AdvertisingIdTask(this).execute();
    }
}
