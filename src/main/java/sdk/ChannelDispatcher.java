/*
 * Chooses, by the configured channel id, which plugins fill three channel slots, then forwards
 * lifecycle calls, activity results and login checks to them. init installs the GoogleSignInPlugin
 * and GooglePayPlugin instances only for channel 331 and otherwise puts NullChannel placeholders
 * in those slots. The alternate slot always gets a placeholder. onCreate and onActivityResult fan
 * out to all three slots, while checkLogin routes to a single slot by login type. NullChannel
 * answers each call with a no-op, a toast or a failure result, so callers need no null checks once
 * init has run.
 */
package sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import app.config.GoogleSignInConfig;
import app.util.AssetConfig;
import app.util.ToastHelper;

import google.pay.GooglePayPlugin;
import google.pay.GoogleSignInPlugin;

import sdk.model.ResultCodes;
import sdk.model.ResultInfo;
import sdk.plugin.ActivityPlugin;
import sdk.plugin.ApplicationPlugin;
import sdk.plugin.ResultCallback;
import sdk.plugin.SdkPlugin;
import sdk.plugin.ShareablePlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelDispatcher {

    /**
     * Set by init. SdkMain uses it for setUp, review requests, payment, the store page and
     * Google-type login checks.
     */
    public ShareablePlugin primaryChannel;   // google-sdk ; 331
    /**
     * Set by init. It is the only slot whose initApplication runs, and it handles share, openPage
     * and Facebook-type login checks.
     */
    public ApplicationPlugin secondaryChannel; // google-pay ; 331
    /**
     * Always a NullChannel after init, so it reports unsupported and its calls only toast or fail.
     */
    public ActivityPlugin alternateChannel;   // 336

    /**
     * Must run before onCreate or checkLogin, because those methods dereference all three channel
     * fields without a null check.
     */
    public void init(Application application) {

        //加入静态赋值防止未集成情况出现
        if (AssetConfig.getChannelId(application).equals("331")) {
            primaryChannel = GoogleSignInPlugin.getInstance();
            secondaryChannel = GooglePayPlugin.getInstance();
            // initApplication runs only on the real pay plugin; the placeholder path never calls
            // it.
            secondaryChannel.initApplication(application);
        } else {
            // Both placeholders carry the name 331, which prefixes their toast text.
            primaryChannel = new NullChannel("331");
            secondaryChannel = new NullChannel("331");
        }
        alternateChannel = new NullChannel("336");
    }

    public void onCreate(Activity activity) {
        // If the client id setting is missing, an empty string is passed to setUp.
        String clientId = AssetConfig.getConfig(activity, GoogleSignInConfig.clientIdKey, "");
        primaryChannel.setUp(activity, clientId);
        secondaryChannel.initialize(activity);
        alternateChannel.initialize(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, ResultCallback callback) {
        // Each slot receives every result regardless of request code, and the placeholders ignore
        // them.
        primaryChannel.onActivityResult(requestCode, resultCode, data, callback);
        secondaryChannel.onActivityResult(requestCode, resultCode, data, callback);
        alternateChannel.onActivityResult(requestCode, resultCode, data, callback);
    }

    public void checkLogin(Activity activity, int loginType, ResultCallback callback) {
        if (loginType == ResultCodes.getInstance().loginTypeGoogle) {
            //google_sdk
            primaryChannel.checkLogin(activity, callback);
        } else if (loginType == 11) {
            // Login type 11 goes to the alternate slot, which after init is a NullChannel and so
            // reports failure.
            alternateChannel.checkLogin(activity, callback);
        } else if (loginType == ResultCodes.getInstance().loginTypeFacebook){
            //google_pay
            secondaryChannel.checkLogin(activity, callback);
        } else {
            // Any login type that matches no branch gets code -1 with no data.
            ResultInfo info = new ResultInfo();
            info.code = -1;
            callback.onResult(info);
        }



    }

    /**
     * Implements all four plugin interfaces so one instance can fill any slot.
     */
    class NullChannel implements SdkPlugin, ShareablePlugin, ApplicationPlugin, ActivityPlugin{
        private String channelName;

        public NullChannel(String channelName) {
            this.channelName = channelName;
        }

        @Override
        public boolean isSupported() {
            // Returning false makes SdkMain skip review requests and channel-name lookup for this
            // slot.
            return false;
        }

        @Override
        public void initialize(Activity context) {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data, ResultCallback callback) {

        }

        @Override
        public void openStorePage(Activity activity) {
            ToastHelper.showToastIn(activity, channelName + "sdk null , please check");
        }

        @Override
        public void share(Activity context, Object account, String params, ResultCallback callback) {

        }

        @Override
        public void openPage(Activity context, Object data, ResultCallback callback) {
            ToastHelper.showToastIn(context, channelName + "sdk null , please check");
        }

        @Override
        public void startPayment(Activity context, String sdkName, String orderJson, ResultCallback callback) {
            ToastHelper.showToastIn(context, channelName + "sdk null , please check");
        }

        @Override
        public void signIn(Activity activity, ResultCallback callback) {
            ToastHelper.showToastIn(activity, channelName + "sdk null , please check");
        }

        @Override
        public String getChannelName() {
            // SdkMain reads the channel name only after isSupported returns true, which never
            // happens here.
            return null;
        }

        @Override
        public void checkLogin(Activity context, ResultCallback callback) {
            // Reports failure with code -1, with data holding the shared ResultCodes state under
            // the key mode.
            ResultInfo info = new ResultInfo();
            info.code = -1;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mode", ResultCodes.getInstance().state);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            info.data = jsonObject.toString();
            callback.onResult(info);
        }

        @Override
        public void initApplication(Application context) {

        }

        @Override
        public void setUp(Activity activity, String webClientId) {

        }

        @Override
        public void requestReview(boolean now, Activity activity){
            ToastHelper.showToastIn(activity, channelName + "sdk null , please check");
        }
    }
}
