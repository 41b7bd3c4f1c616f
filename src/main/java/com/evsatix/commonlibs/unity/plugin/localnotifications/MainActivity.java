/*
 * A plain activity that shows the activity_main layout; tapping MyAlarmService's notification
 * opens it.
 */
package com.evsatix.commonlibs.unity.plugin.localnotifications;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity 
{

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
