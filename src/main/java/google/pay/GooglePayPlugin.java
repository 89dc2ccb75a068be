package google.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;

import log.DebugLogger;
import sdk.model.ResultInfo;
import sdk.plugin.ApplicationPlugin;
import sdk.plugin.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Facebook channel (ChannelDispatcher's secondaryChannel), despite its name: Facebook login
 * (mode 4), sharing a link or an image, and opening the fans / customer-service page.
 */
public class GooglePayPlugin implements ApplicationPlugin {

    /**
     * This request code links the sign-in intent in signIn to its result in onActivityResult.
     */
    private int requestCode = 18001;
    /**
     * The lazy singleton has no locking, so it assumes calls come from one thread.
     */
    private static GooglePayPlugin instance;

    private GooglePayPlugin() {
    }

    public static GooglePayPlugin getInstance() {
        if (instance == null) {
            instance = new GooglePayPlugin();
        }
        return instance;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * The Facebook stand-in needs no setup.
     */
    @Override
    public void initApplication(Application application) {
    }

    @Override
    public void initialize(Activity activity) {
    }

    /**
     * Facebook takes no payments; always answers code -1.
     */
    @Override
    public void startPayment(Activity activity, String productId, String orderNo, ResultCallback callback) {
        ResultInfo resultInfo = new ResultInfo();
        resultInfo.code = -1;
        callback.onResult(resultInfo);
    }

    @Override
    public void checkLogin(Activity activity, ResultCallback callback) {
        // A stored token counts as logged in without showing any sign-in UI. No token answers code
        // -1.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            callback.onResult(loginResult(token));
        } else {
            ResultInfo resultInfo = new ResultInfo();
            resultInfo.code = -1;
            callback.onResult(resultInfo);
        }
    }

    /**
     * Starts the Facebook sign-in; the caller hands the answer to onActivityResult with its
     * callback.
     */
    @Override
    public void signIn(Activity activity, ResultCallback callback) {
        // The callback is not used here. The answer only reaches a callback through
        // onActivityResult.
        activity.startActivityForResult(LoginManager.getInstance().getSignInIntent(), requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ResultCallback callback) {
        // Other request codes are ignored and the callback is not called, so results meant for
        // other channels pass through untouched.
        if (requestCode == this.requestCode) {
            AccessToken token = LoginManager.getInstance().onActivityResult(resultCode, data);
            // A null token, such as when the user backs out, is reported as a cancel with code -1.
            if (token != null) {
                callback.onResult(loginResult(token));
            } else {
                DebugLogger.log("facebook login canceled");
                ResultInfo resultInfo = new ResultInfo();
                resultInfo.code = -1;
                resultInfo.msg = "Facebook login canceled";
                callback.onResult(resultInfo);
            }
        }
    }

    /**
     * Shares a link (String) or an image (Bitmap) with the title and invitation text; anything
     * else answers code -1.
     */
    @Override
    public void share(Activity activity, Object content, String text, ResultCallback callback) {
        ResultInfo resultInfo = new ResultInfo();
        // The type check runs first, so ShareApi only ever gets a String or a Bitmap. A false from
        // share also gives -1.
        if ((content instanceof String || content instanceof Bitmap) && ShareApi.share(activity, content, text)) {
            resultInfo.code = 0;
        } else {
            resultInfo.code = -1;
        }
        callback.onResult(resultInfo);
    }

    /**
     * Opens the fans / customer-service page at url; code -1 when no page could be opened.
     */
    @Override
    public void openPage(Activity activity, Object url, ResultCallback callback) {
        ResultInfo resultInfo = new ResultInfo();
        try {
            // A url that is not a String, a null url, or no app to view it all throw here and end
            // in the catch with code -1.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) url)));
            resultInfo.code = 0;
        } catch (Exception e) {
            DebugLogger.log("facebook page not opened: " + e);
            resultInfo.code = -1;
        }
        callback.onResult(resultInfo);
    }

    @Override
    public String getChannelName() {
        return "facebook";
    }

    /**
     * Code 0 with the login data LoginView and AccountBindMainFragment read: mode 4, the
     * Facebook user id and the access token.
     */
    private ResultInfo loginResult(AccessToken token) {
        JSONObject pluginData = new JSONObject();
        try {
            // mode is stored as the string "4", not as a number.
            pluginData.put("mode", "4");
            pluginData.put("open_id", token.getUserId());
            pluginData.put("token", token.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResultInfo resultInfo = new ResultInfo();
        resultInfo.code = 0;
        // data holds the JSON text, not the object.
        resultInfo.data = pluginData.toString();
        return resultInfo;
    }
}
