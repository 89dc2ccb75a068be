/*
 * Google channel plugin that provides Google sign-in, Play purchases through BillingManager, Play
 * in-app review and opening the store listing. setUp has to run before signIn can show the sign-in
 * screen: it starts billing, prefetches review info and creates the sign-in client. signIn returns
 * a cached account right away or starts the sign-in activity, whose result arrives in
 * onActivityResult under the same request code. signIn, checkLogin and onActivityResult each
 * report the account as JSON with mode "3", open id and ID token. Results reach the caller's
 * ResultCallback with code 0 for success and -1 for failure.
 */
package google.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.bradalia.user.view.activity.AldReview;

import app.device.AppPackageInfo;
import app.util.PrefsHelper;
import log.DebugLogger;
import log.Logger;
import sdk.model.ResultInfo;
import sdk.plugin.ResultCallback;
import sdk.plugin.SdkPlugin;
import sdk.plugin.ShareablePlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInPlugin implements SdkPlugin, ShareablePlugin {

    /**
     * This request code links the sign-in intent in signIn to its result in onActivityResult.
     */
    private int requestCode = 18000;
    /**
     * Null until setUp runs; without it, signIn can only return -1.
     */
    private GoogleSignInClient signInClient;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static GoogleSignInPlugin instance;
    public Activity activity;

    private GoogleSignInPlugin() {
    }

    public static GoogleSignInPlugin getInstance() {
        if (instance == null) {
            instance = new GoogleSignInPlugin();
        }
        return instance;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void startPayment(Activity activity, String token, String data, ResultCallback callback) {
        // Reads the order id, pay amount and store product id from the JSON data. A parse error is
        // only printed and the callback is not called.
        try {
            JSONObject dataObject = new JSONObject(data);
            String googleOrderId = dataObject.optString("order_id");
            String payAmount = dataObject.optString("amount_pay");
            String productId=dataObject.optString("channel_product_id");
            // launchPurchaseFlow checks the amount and order id only for emptiness before it opens
            // the dialog.
            BillingManager.getInstance().startPurchase(googleOrderId, payAmount,productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void signIn(Activity activity, ResultCallback callback) {
        // A cached account is returned right away, with no sign-in screen.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        ResultInfo resultInfo = new ResultInfo();
        if(account != null){
            JSONObject pluginData = new JSONObject();
            try {
                pluginData.put("mode", "3");
                pluginData.put("open_id", account.getId());
                pluginData.put("token", account.getIdToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resultInfo.code = 0;
            resultInfo.data = pluginData.toString();
            callback.onResult(resultInfo);
        }else{
            if(signInClient == null) {
                resultInfo.code = -1;
                callback.onResult(resultInfo);
                return;
            }
            // On this path callback is not called here; the result comes through onActivityResult,
            // which the host activity must forward along with a callback.
            activity.startActivityForResult(signInClient.getSignInIntent(), requestCode);
        }

    }

    @Override
    public void checkLogin(final Activity activity, final ResultCallback callback) {
        // Same as signIn's cached-account check, but it never shows a sign-in screen and returns
        // -1 when no account is cached.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        ResultInfo resultInfo = new ResultInfo();
        if(account != null){
            JSONObject pluginData = new JSONObject();
            try {
                pluginData.put("mode", "3");
                pluginData.put("open_id", account.getId());
                pluginData.put("token", account.getIdToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resultInfo.code = 0;
            resultInfo.data = pluginData.toString();
            callback.onResult(resultInfo);
        }else{
            resultInfo.code = -1;
            callback.onResult(resultInfo);
        }
    }

    /**
     * Sets up billing, the review request and the sign-in client, and it must run before
     * signIn can show sign-in. webClientId is passed in so an ID token is requested.
     */
    @Override
    public void setUp(final Activity activity, String webClientId) {
        this.activity = activity;
        BillingManager.getInstance().startBillingConnection();
        ReviewHelper.getInstance().initReview(activity);
        // requestIdToken makes the signed-in account carry an ID token for the "token" field.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(webClientId)
                .build();

        signInClient = GoogleSignIn.getClient(activity, gso);
    }

    @Override
    public void initialize(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void requestReview(boolean now, Activity activity) {
        // now shows the Play in-app review directly, which only works after ReviewHelper has
        // fetched its review info.
        if (now) {
            ReviewHelper.getInstance().showReviewFlow(activity);
        } else {
            String timeKey = "ald_review_TimeKey";
            String versionKey = "ald_review_version";
            boolean isReview = PrefsHelper.getBoolean(activity, "ald_review_submit");
            int lastVersion = PrefsHelper.getInt(activity, versionKey);
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                int versionCode = packageInfo.versionCode;
                long lastTime = PrefsHelper.getLong(activity, timeKey);
                long nowTime = System.currentTimeMillis();
                // Milliseconds since the last prompt; dividing by 86,400,000 keeps whole days
                // only, so 10 days and 5 hours gives 10.
                long daysBetween = (nowTime - lastTime);
                daysBetween = (daysBetween / (1000 * 3600 * 24));

                Logger.log("launchReviewFlow", "isReview=" + isReview + " LastVersion=" + lastVersion + " versionCode=" + versionCode + " daysDifference=" + daysBetween);
                // The own review screen opens when the review was not submitted and the version
                // code changed, or whenever 7 or more days have passed. Example: stored version 5,
                // current 6, not submitted opens it; same version and 3 days does not. Time and
                // version are saved first.
                if ((!isReview && lastVersion != versionCode) || daysBetween >= 7) {
                    PrefsHelper.putLong(activity, timeKey, System.currentTimeMillis());
                    PrefsHelper.putInt(activity, versionKey, versionCode);
                    activity.startActivity(new Intent(activity, AldReview.class));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void openStorePage(Activity activity) {
        try {
            // The market URI is sent only to the Play Store package; any failure to open it, such
            // as no Play Store installed, is caught and ignored.
            Uri uri = Uri.parse("market://details?id=" + AppPackageInfo.getPackageName(activity));
            String packageName = "com.android.vending";
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ResultCallback callback) {
        // Other request codes are ignored, so results meant for other screens pass through.
        if (requestCode == this.requestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            ResultInfo resultInfo = new ResultInfo();
            try {
                // getResult throws ApiException when sign-in fails or is cancelled; the status
                // goes to the callback as msg with code -1.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    JSONObject pluginData = new JSONObject();
                    try {
                        pluginData.put("mode", "3");
                        pluginData.put("open_id", account.getId());
                        pluginData.put("token", account.getIdToken());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resultInfo.code = 0;
                    resultInfo.data = pluginData.toString();
                    callback.onResult(resultInfo);
                }
            } catch (ApiException e) {
                DebugLogger.log("google error " + e.getStatusCode());
                resultInfo.code = -1;
                resultInfo.msg = e.getStatus().toString();
                callback.onResult(resultInfo);
            }
        }
    }

    @Override
    public String getChannelName() {
        return "google";
    }
}
