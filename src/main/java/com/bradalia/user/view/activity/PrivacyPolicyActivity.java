/*
 * Displays the privacy policy by inflating its layout as the content view, with no other logic.
 */
package com.bradalia.user.view.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ald.sdk.R;

/**
 * Shows the privacy policy text.
 */
public class PrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ald_activity_privacy_policy);
    }
}
