/*
 * Shows the crash screen: after the base activity setup it inflates the activity_custom_error
 * layout, and it does nothing else.
 */
package com.weldevio.matkaresultsapp.Activity;

import android.os.Bundle;

import com.weldevio.matkaresultsapp.R;
import com.weldevio.matkaresultsapp.Utils.BaseActivity;

/** Opened by the uncaught-exception handler. */
public class CustomErrorActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_error);
    }
}
