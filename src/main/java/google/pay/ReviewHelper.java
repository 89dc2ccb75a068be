/*
 * Fetches Play review info once in initReview and uses it in showReviewFlow to show the in-app
 * review.
 */
package google.pay;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class ReviewHelper {

    private ReviewManager reviewManager;
    private ReviewInfo reviewInfo;

    private static class SingletonHolder {
        private static final ReviewHelper instance = new ReviewHelper();
    }

    public static ReviewHelper getInstance() {
        return ReviewHelper.SingletonHolder.instance;
    }

    public void initReview(Context context) {
        reviewManager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // A failed request leaves reviewInfo null, and showReviewFlow then does
                    // nothing.
                    reviewInfo = task.getResult();
                }
            }
        });
    }

    public void showReviewFlow(Activity activity) {
        // Does nothing until initReview's request has succeeded; the same ReviewInfo is used again
        // on later calls.
        if (reviewManager != null && reviewInfo != null) {
            Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) { }
            });
        }
    }
}
