// Stand-in for Play in-app review's ReviewManager: requests always succeed, and each launch logs
// that the review card was shown and is counted (static, per process). Tasks finish at once.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    private static final String TAG = "ReviewManager";
    private static int launchCount = 0;

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    /**
     * Every launch counts here; Play itself may silently show no card.
     */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        synchronized (ReviewManager.class) {
            launchCount++;
        }
        Log.i(TAG, "In-app review card shown in " + activity.getClass().getName());
        return Tasks.forResult(null);
    }

    // Test hook: how many review flows were launched.
    public static synchronized int launchCount() {
        return launchCount;
    }

    // Test hook: sets the launch count back to 0.
    public static synchronized void reset() {
        launchCount = 0;
    }
}
