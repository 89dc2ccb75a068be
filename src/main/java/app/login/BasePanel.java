/*
 * Base for the login panels: it inflates a layout into rootView and forwards account checks, login
 * submission and the countdown to a LoginFlow helper. Subclasses call submitAccount from their
 * reply handlers and use rootView to post delayed work.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import sdk.login.LoginFlow;

public class BasePanel {

    /**
     * Inflated with no parent, so a caller has to add it to a container before it can be shown.
     */
    public View rootView;

    LoginFlow loginHelper;

    /**
     * Sets nothing: rootView and loginHelper stay null, so the forwarding methods need the other
     * constructor.
     */
    public BasePanel(Context activity) {

    }

    public BasePanel(Activity activity, int layoutId) {
        inflateLayout(activity, layoutId);
        loginHelper = new LoginFlow();
    }

    private void inflateLayout(Activity activity, int layoutId) {
        // With a null root and attachToRoot false, layout params from the XML root are not applied
        // until the view gets a parent.
        rootView = LayoutInflater.from(activity).inflate(layoutId, null, false);
    }

    protected boolean submitAccount(int loginType, boolean savePassword, String userName, String password, String response, View.OnClickListener listener) {
        // Each submit creates a new LoginFlow and stores it in the field that the validators and
        // onActivityStart use from then on.
        loginHelper = new LoginFlow();
        boolean accepted = loginHelper.handleLoginResponse(loginType, savePassword, userName, password, response, listener);
        return accepted;
    }

    public void onActivityStart(Activity activity) {
        loginHelper.onActivityStart(activity);
    }

    protected boolean validateInput(int loginType, Context context, String userName, String password) {
        boolean valid = loginHelper.validateAccount(loginType, context, userName, password);
        return valid;
    }

    protected boolean validatePassword(Activity activity, String password) {
        boolean valid = loginHelper.validatePassword(activity, password);
        return valid;
    }

    protected boolean validateEmail(Context context, String email) {
        boolean isValid = loginHelper.validateEmail(context, email);
        return isValid;
    }

    /**
     * Forwards to the helper, which drives the given TextView.
     */
    public void startCountdown(TextView textView) {
        loginHelper.startCountdown(textView);
    }
}
