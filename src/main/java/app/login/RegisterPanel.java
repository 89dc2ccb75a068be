/*
 * Shows the registration form, prefilled with a generated account name and password, and registers
 * that account. Construction inflates the layout, wires the buttons to the shared listener and
 * reports the login-page event. The register button reports its click and passes the view to the
 * shared listener. When register is called with the activity, it requires the privacy box to be
 * ticked and the input to be valid. It then shows a dialog, sends the request and submits the
 * reply through BasePanel.submitAccount before calling the login callback.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ald.sdk.R;
import com.bradalia.api.ApiClient;
import com.bradalia.common.module.advert.conts.AdvertStatusEnum;
import com.bradalia.sdk.GameSdkImpl;
import com.bradalia.user.view.activity.LoginActivity;
import com.bradalia.user.view.activity.PrivacyPolicyActivity;

import app.util.AccountGenerator;
import app.util.LowerCaseTransformation;
import app.util.ResourceUtil;
import app.util.ToastHelper;
import net.FinishCallback;
import sdk.advert.AdvertManager;
import log.DebugLogger;
import ui.DialogFactory;

/**
 * 注册面板
 */

public class RegisterPanel extends BasePanel {
    private EditText usernameInput; //用户名输入
    private EditText passwordInput; //密码输入
    /**
     * Checked only in register; an unticked box stops registration with a toast.
     */
    private CheckBox privacyCheckBox;
    private LoginActivity.LoginCallback loginCallback;
    private View.OnClickListener clickListener;

    public RegisterPanel(final Activity activity, View.OnClickListener listener, LoginActivity.LoginCallback callback) {
        super(activity, R.layout.bradalia_register);
        clickListener = listener;
        loginCallback = callback;
        initViews(activity);

        // Reported once each time a panel is constructed.
        AdvertManager.getInstance().report(activity.getApplicationContext(), AdvertStatusEnum.SDK_LOGIN_PAGE, null);

    }

    /**
     * Finds views by resource name, tags the two navigation buttons for the shared listener,
     * strips spaces from both inputs as they are typed and fills the inputs with generated values.
     */
    private void initViews(final Context context) {

        LinearLayout existingAccountBtn = (LinearLayout) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "ald_existing_account"));
        // Tags 5 and 105 reach the shared listener along with these clicks.
        existingAccountBtn.setTag(5);
        existingAccountBtn.setOnClickListener(clickListener);
        LinearLayout thirdPartyBtn = rootView.findViewById(ResourceUtil.getResourceId(context, "id", "ald_other_login"));
        thirdPartyBtn.setTag(105);
        thirdPartyBtn.setOnClickListener(clickListener);


        privacyCheckBox = rootView.findViewById(ResourceUtil.getResourceId(context, "id", "ald_privacy_policy_checkbox"));
        TextView privacyPolicy = (TextView) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "ald_privacy_policy"));
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the given context, which the constructor supplies as an Activity,
                // so no new-task flag is set.
                Intent privacyIntent = new Intent(context, PrivacyPolicyActivity.class);
                context.startActivity(privacyIntent);
            }
        });
        usernameInput = (EditText) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "ald_login_account_username"));
        // The transformation changes only what is displayed, so getText still returns the text in
        // the case it was typed.
        usernameInput.setTransformationMethod(new LowerCaseTransformation());
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Removes every space by splitting and rejoining; for example, "ab c" becomes
                // "abc".
                if (charSequence.toString().contains(" ")) {
                    DebugLogger.log("userName:" + charSequence);
                    String[] str = charSequence.toString().split(" ");
                    StringBuffer sb = new StringBuffer();
                    for (int j = 0; j < str.length; j++) {
                        sb.append(str[j]);
                    }
                    // setText fires this watcher again, but the new text has no space, so the
                    // second pass changes nothing.
                    usernameInput.setText(sb.toString());
                    // Puts the cursor back at the position where the edit began; for example,
                    // typing a space after "abc" gives "abc" with the cursor at 3.
                    usernameInput.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        passwordInput = (EditText) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "ald_register_account_password"));
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The same space removal as the name field, without the logging.
                if (charSequence.toString().contains(" ")) {
                    String[] str = charSequence.toString().split(" ");
                    StringBuffer sb = new StringBuffer();
                    for (int j = 0; j < str.length; j++) {
                        sb.append(str[j]);
                    }
                    passwordInput.setText(sb.toString());
                    passwordInput.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The generated values are set after the watchers are attached, so any space in them is
        // stripped too.
        String account = AccountGenerator.generateAccount();
        usernameInput.setText(account);

        String password = AccountGenerator.generatePassword();
        passwordInput.setText(password);

        Button registerBtn = (Button) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "ald_register_account_register"));
        // Tag 10 reaches the shared listener along with this click.
        registerBtn.setTag(10);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This handler does not call register itself; it reports the click and passes the
                // view on.
                AdvertManager.getInstance().report(AdvertStatusEnum.SDK_CLICK_REGISTER_BUTTON, null);
                clickListener.onClick(view);

            }
        });
    }

    /**
     * Returns without sending a request when the box is unticked or validateInput rejects the
     * fields.
     */
    public void register(Activity activity) {
        if (!privacyCheckBox.isChecked()) {
            // The toast text is these two strings joined with no separator.
            String pleaseCheck = activity.getResources().getString(ResourceUtil.getResourceId(activity.getApplicationContext(), "string", "lp_pleas_check"));
            String policyName = activity.getResources().getString(ResourceUtil.getResourceId(activity.getApplicationContext(), "string", "lp_privacy_policy"));
            ToastHelper.showToastIn(activity.getApplicationContext(), pleaseCheck + policyName);
            return;
        }
        // Login type 1 is passed to validation here and to submitAccount in the callback below.
        if (validateInput(1, activity, usernameInput.getText().toString(), passwordInput.getText().toString())) {
            // The text comes from the SDK's application context rather than from this activity.
            String registrationMessage = GameSdkImpl.getInstance().mApplicationContext.getResources().getString(ResourceUtil.getResourceId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_account_registration"));
            // Stays up while the request is pending and is dismissed in the reply callback.
            final Dialog dialog = DialogFactory.createDialog(activity, registrationMessage, false);
            dialog.show();

            AdvertManager.getInstance().report(activity.getApplicationContext(), AdvertStatusEnum.SDK_SERVER_TO_LOGIN, null);

            // The fields are read again in the callback, so any edits made while the request runs
            // change what submitAccount receives.
            ApiClient.getInstance().register(usernameInput.getText().toString(), passwordInput.getText().toString(),
                    new FinishCallback() {
                        @Override
                        public void onFinish(String userInfo) {
                            // Dismissed first, whatever the outcome.
                            dialog.dismiss();
                            int loginType = 1;
                            if (submitAccount(loginType, true, usernameInput.getText().toString(), passwordInput.getText().toString(), userInfo, clickListener)) {
                                loginCallback.onLoginSuccess();
                            } else {
                                // Failure passes loginType 1, whereas the auto-login paths pass 0.
                                loginCallback.onLoginFailed(loginType);
                            }
                        }
                    });
        }
    }

}
