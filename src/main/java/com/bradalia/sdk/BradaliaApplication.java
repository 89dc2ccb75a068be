/*
 * Passes the app's creation event to the SDK manager, after Application's own onCreate has run.
 */
package com.bradalia.sdk;

import android.app.Application;

/**
 * Application
 */
public class BradaliaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        BradaliaGameManger.getInstance().applicationOnCreate(this);
    }
}
