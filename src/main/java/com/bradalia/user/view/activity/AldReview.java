package com.bradalia.user.view.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ald.sdk.R;

import app.util.PrefsHelper;
import sdk.SdkMain;

/**
 * Asks the player to rate the game. "Rate" records the review in ald_review_submit, which
 * GoogleSignInPlugin reads, and opens the store page; "Later" only closes.
 */
public class AldReview extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ald_activity_review);
        findViewById(R.id.ald_review_rate).setOnClickListener(v -> {
            // The flag is written as soon as Rate is tapped, before the store page opens and
            // before the screen closes.
            PrefsHelper.putBoolean(this, "ald_review_submit", true);
            SdkMain.getInstance().channels.primaryChannel.openStorePage(this);
            finish();
        });
        // Later writes nothing, so ald_review_submit keeps whatever value it had.
        findViewById(R.id.ald_review_later).setOnClickListener(v -> finish());
    }
}
