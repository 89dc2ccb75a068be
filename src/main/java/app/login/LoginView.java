/*
 * Builds the login panel and wires its buttons. Account and register clicks go to an outer
 * listener, and the guest button goes to GuestLoginClickListener. Each supported third-party
 * channel gets a ThirdPartyClickListener, which calls the plugin's checkLogin. If
 * tryThirdPartyLogin can't use that result, ThirdPartyLoginCallback stores the plugin and a
 * ThirdPartyResultListener here and calls signIn. forwardActivityResult relies on those two stored
 * fields. A usable result goes to loginWithServer. There, submitAccount must accept the reply
 * before loginCallback hears of success.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ald.sdk.R;
import com.bradalia.api.ApiClient;
import com.bradalia.common.module.advert.conts.AdvertStatusEnum;
import com.bradalia.sdk.GameSdkImpl;
import com.bradalia.user.view.activity.LoginActivity;
import com.bradalia.user.view.activity.PrivacyPolicyActivity;

import app.util.ResourceUtil;
import app.util.ToastHelper;
import net.FinishCallback;
import log.DebugLogger;
import ui.DialogFactory;
import sdk.SdkMain;
import sdk.advert.AdvertManager;
import sdk.model.ResultInfo;
import sdk.plugin.OrderPlugin;
import sdk.plugin.ResultCallback;
import sdk.plugin.SdkPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginView extends BasePanel {

    /**
     * Read by GuestLoginClickListener and ThirdPartyClickListener; neither login starts while it
     * is unchecked.
     */
    CheckBox privacyCheckBox;

    private View.OnClickListener loginClickListener;

    /**
     * Gets onLoginSuccess after submitAccount accepts a reply, and onLoginFailed(0) on a server
     * error or an unparsable reply.
     */
    LoginActivity.LoginListener loginCallback;

    private ImageView icon336;

    private TextView text336;

    private LinearLayout googleLayout, facebookLayout, layout336;

    public LoginView(Activity activity, View.OnClickListener clickListener, LoginActivity.LoginListener loginCallback) {
        super(activity, R.layout.bradalia_login_main);

        // The open-login event is reported once per panel, at construction.
        AdvertManager.getInstance().report(activity.getApplicationContext(), AdvertStatusEnum.SDK_OPEN_LOGIN,null);

        loginClickListener = clickListener;
        this.loginCallback = loginCallback;
        bindViews(activity, clickListener);
    }

    private void bindViews(Activity activity, View.OnClickListener listener) {
        LinearLayout fastRegister = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_login_account_fast_register"));
        LinearLayout guestRegister = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_login_account_fast_guest"));

        LinearLayout userLayout = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_user_login_layout"));

        //Google登录
        if (SdkMain.getInstance().channels.primaryChannel.isSupported()) {
            setupThirdPartyButton(rootView, activity, googleLayout, SdkMain.getInstance().channels.primaryChannel, "ald_login_account_fast_google");
        }

        //facebook登录
        if (SdkMain.getInstance().channels.secondaryChannel.isSupported()) {
            setupThirdPartyButton(rootView, activity, facebookLayout, SdkMain.getInstance().channels.secondaryChannel, "ald_login_account_fast_facebook");
        }

        //336登录
        if (SdkMain.getInstance().channels.alternateChannel.isSupported()) {
            text336 = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "lp_login_main_336_text"));

            icon336 = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_login_account_336_iv"));
            icon336.setImageResource(ResourceUtil.getResourceId(activity, "drawable", "ald_336_login"));

            setupThirdPartyButton(rootView, activity, layout336, SdkMain.getInstance().channels.alternateChannel, "ald_login_account_336");
        }

        privacyCheckBox = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_privacy_policy_checkbox"));

        //Privacy Policy
        TextView privacyPolicy = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_privacy_policy"));

        // The user-login layout is tagged 5 and its click goes straight to the outer listener.
        userLayout.setTag(5);
        userLayout.setOnClickListener(listener);

        //Register
        fastRegister.setTag(6);
        // A register click first reports an advert event, then passes the same view, tagged 6, to
        // the outer listener.
        fastRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvertManager.getInstance().report(GameSdkImpl.getInstance().mApplicationContext, AdvertStatusEnum.SDK_SELECT_REGISTER,null);
                listener.onClick(v);
            }
        });

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
            }
        });

        //Guest模式
        guestRegister.setOnClickListener(new GuestLoginClickListener(this, activity, listener));

    }

    /**
     * Compares the plugin by identity with each channel slot. The checks are independent, so a
     * plugin held in two slots reports two events.
     */
    void reportLoginAdvert(OrderPlugin plugin){
        if (plugin == SdkMain.getInstance().channels.primaryChannel){
            AdvertManager.getInstance().report(GameSdkImpl.getInstance().mApplicationContext, AdvertStatusEnum.SDK_GOOGLE_LOGIN,null);

        }
        if (plugin == SdkMain.getInstance().channels.secondaryChannel){
            AdvertManager.getInstance().report(GameSdkImpl.getInstance().mApplicationContext, AdvertStatusEnum.SDK_FACEBOOK_LOGIN,null);

        }
        if (plugin == SdkMain.getInstance().channels.alternateChannel){
            AdvertManager.getInstance().report(GameSdkImpl.getInstance().mApplicationContext, AdvertStatusEnum.SDK_336_LOGIN,null);

        }

    }

    /**
     * Finds the view by resource name, makes it visible and binds a ThirdPartyClickListener for
     * the given plugin.
     */
    private void setupThirdPartyButton(View parent, Activity activity, View thirdPartyButton, OrderPlugin thirdPartyImpl, String resName) {
        View button = parent.findViewById(ResourceUtil.getResourceId(activity, "id", resName));
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new ThirdPartyClickListener(this, thirdPartyImpl, activity));
    }

    /**
     * Set by ThirdPartyLoginCallback just before signIn and read by forwardActivityResult.
     */
    protected SdkPlugin thirdPartyHandler;
    protected ResultCallback thirdPartyCallback;

    /**
     * Returns true for any response with code 0, even if parsing then fails (a non-numeric mode
     * included) and no server login starts. False tells the caller to try the plugin's fallback
     * query.
     */
    boolean tryThirdPartyLogin(Activity activity, ResultInfo response) {
        if (response != null && response.code == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response.data);

                String mode = jsonObject.optString("mode");
                String personId = jsonObject.optString("open_id");
                String token = jsonObject.optString("token");

                DebugLogger.log("登录mode:" + mode + "personId:" + personId);

                // For example, mode "3" becomes 3 and is passed to loginByMode. A non-numeric mode
                // throws NumberFormatException, which is caught, so no server login starts and
                // true is still returned.
                int loginMode = Integer.parseInt(mode);
                loginWithServer(activity, loginMode, personId, token);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }

            return true;
        }

        return false;
    }

    /**
     * Shows a dialog, reports an advert event and logs in with the server by mode. The dialog is
     * dismissed before the reply is parsed.
     */
    public void loginWithServer(Activity activity, final int mode, String personId, String token) {
        Dialog dialog = DialogFactory.createDialog(activity,"",false);
        dialog.show();
        AdvertManager.getInstance().report(activity.getApplicationContext(), AdvertStatusEnum.SDK_SERVER_TO_LOGIN,null);

        ApiClient.getInstance().loginByMode(mode, personId, token, new FinishCallback() {
            @Override
            public void onFinish(String response) {
                dialog.dismiss();
                DebugLogger.log("第三方登录：" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On a non-zero code, the toast and the failure report run together on the UI
                    // thread.
                    if (jsonObject.optInt("code") != 0) {
                        activity.runOnUiThread(() -> {
                            ToastHelper.showToast(jsonObject.optString("msg"));
                            loginCallback.onLoginFailed(0);
                        });
                    } else {
                        // The mode doubles as the login type for submitAccount. Success is
                        // reported only if submitAccount returns true; when it returns false,
                        // nothing is reported here.
                        if (submitAccount(mode, true, null,
                                null, response, loginClickListener)) {
                            loginCallback.onLoginSuccess();
                        }
                    }
                } catch (JSONException e) {
                    // An unparsable reply shows a network error and reports failure, here without
                    // runOnUiThread.
                    e.printStackTrace();
                    ToastHelper.showToastIn(activity, ResourceUtil.getString(activity, "ald_network_error"));
                    loginCallback.onLoginFailed(0);
                }
            }
        });
    }

    private int requestCode = 9999;

    /**
     * 将Activity中的onActivityResult转发给第三方SDK处理
     */
    public void forwardActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Until both fields are set, as ThirdPartyLoginCallback does before signIn, calls are
        // ignored.
        if (thirdPartyHandler == null || thirdPartyCallback == null)
            return;

        thirdPartyHandler.onActivityResult(requestCode, resultCode, data, thirdPartyCallback);
    }
}
