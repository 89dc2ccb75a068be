// Stand-in for AppsFlyer's AppsFlyerLib: nothing is sent anywhere. Calls are logged through
// android.util.Log, each logEvent is kept with its values in a static list (per process) that
// tests can read, and request listeners get onSuccess() at once, on the calling thread.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private static final List<LoggedEvent> events = new ArrayList<>();

    private String devKey;
    private boolean waitForCustomerUserId;
    private String customerUserId;
    private boolean started;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
        Log.i(TAG, "waitForCustomerUserId " + wait);
    }

    /**
     * The conversion listener is never called here; AppsFlyer delivers attribution data to it
     * after start.
     */
    public synchronized AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        devKey = key;
        Log.i(TAG, "init devKey=" + key);
        return this;
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog " + debug);
    }

    // The session is logged now, or, while waiting for a customer user id, once it is set.
    public void start(Context context, String key, AppsFlyerRequestListener listener) {
        synchronized (this) {
            devKey = key;
            started = true;
            if (waitForCustomerUserId && customerUserId == null) {
                Log.i(TAG, "start devKey=" + key + ", session held until the customer user id is set");
            } else {
                Log.i(TAG, "start devKey=" + key + ", session logged");
            }
        }
        // onError is never called here; AppsFlyer reports failed requests through it.
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public synchronized void setCustomerIdAndLogSession(String id, Context context) {
        customerUserId = id;
        if (started) {
            Log.i(TAG, "customer user id " + id + ", session logged");
        } else {
            Log.i(TAG, "customer user id " + id + ", session logged when started");
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         AppsFlyerRequestListener listener) {
        Map<String, Object> values = new HashMap<>();
        if (eventValues != null) {
            values.putAll(eventValues);
        }
        synchronized (AppsFlyerLib.class) {
            events.add(new LoggedEvent(eventName, values));
        }
        Log.i(TAG, "logEvent " + eventName + " " + values);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    // Test hook: a copy of the events logged so far, oldest first.
    public static synchronized List<LoggedEvent> loggedEvents() {
        return new ArrayList<>(events);
    }

    // Test hook: forgets the logged events and everything init, start and the customer id set.
    public static void reset() {
        synchronized (AppsFlyerLib.class) {
            events.clear();
        }
        synchronized (instance) {
            instance.devKey = null;
            instance.waitForCustomerUserId = false;
            instance.customerUserId = null;
            instance.started = false;
        }
    }

    // One logEvent call: the event name and a copy of its values.
    public static class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }
}
