// Stand-in for Firebase Analytics: each logged event is logged with its values through
// android.util.Log and kept in a static list (per process) that tests can read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private static final List<LoggedEvent> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * Any name is accepted here; Firebase does not log events whose names break its rules, such as
     * ones over 40 characters.
     */
    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        synchronized (FirebaseAnalytics.class) {
            events.add(new LoggedEvent(name, copy));
        }
        StringBuilder values = new StringBuilder();
        for (String key : copy.keySet()) {
            if (values.length() > 0) {
                values.append(", ");
            }
            values.append(key).append('=').append(copy.get(key));
        }
        Log.i(TAG, "logEvent " + name + " {" + values + "}");
    }

    // Test hook: a copy of the events logged so far, oldest first.
    public static synchronized List<LoggedEvent> loggedEvents() {
        return new ArrayList<>(events);
    }

    // Test hook: forgets the logged events.
    public static synchronized void reset() {
        events.clear();
    }

    // One logEvent call: the event name and a copy of its parameters.
    public static class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static final class Event {
        public static final String LEVEL_UP = "level_up";
        public static final String LOGIN = "login";
        public static final String PURCHASE = "purchase";
        public static final String SIGN_UP = "sign_up";

        private Event() {
        }
    }

    public static final class Param {
        public static final String CURRENCY = "currency";
        public static final String PRICE = "price";

        private Param() {
        }
    }
}
