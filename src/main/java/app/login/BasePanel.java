package app.login;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import sdk.login.LoginFlow;

/**
 * Base for login screens: inflates one layout into rootView and hands account checks and login
 * results to a LoginFlow.
 */
public class BasePanel {

    public View rootView;

    LoginFlow loginHelper;

    /**
     * Leaves rootView and loginHelper null, so every method below needs the two-argument
     * constructor.
     */
    public BasePanel(Context activity) {

    }

    public BasePanel(Activity activity, int panelId) {
        inflateLayout(activity, panelId);
        loginHelper = new LoginFlow();
    }

    private void inflateLayout(Activity activity, int panelId) {
        // A null parent means the layout root's own layout params are dropped until a caller
        // attaches rootView.
        rootView = LayoutInflater.from(activity).inflate(panelId, null, false);
    }

    protected boolean submitAccount(int panelCode, boolean useDefaultHandler, String userId, String userToken, String errorCode, View.OnClickListener listener) {
        // Replaces the LoginFlow on each call, so state kept by the earlier instance is lost.
        loginHelper = new LoginFlow();
        boolean isFunction = loginHelper.handleLoginResponse(panelCode, useDefaultHandler, userId, userToken, errorCode, listener);
        return isFunction;
    }

    public void show2(Activity activity) {
        loginHelper.onActivityStart(activity);
    }

    protected boolean validateInput(int panelCode, Context context, String userId, String userToken) {
        boolean isDataRefreshed = loginHelper.validateAccount(panelCode, context, userId, userToken);
        return isDataRefreshed;
    }

    protected boolean showAlert(Activity activity, String content) {
        boolean isContentValid = loginHelper.validatePassword(activity, content);
        return isContentValid;
    }

    protected boolean showToast(Context context, String tip) {
        boolean isValid = loginHelper.validateEmail(context, tip);
        return isValid;
    }

    public void setTextView(TextView textView) {
        loginHelper.startCountdown(textView);
    }
}
