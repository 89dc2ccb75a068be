package com.bradalia.user.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.login.AccountLoginView;
import app.login.AutoLoginPanel;
import app.login.ForgetPwdView;
import app.login.LoginView;
import app.login.RegisterPanel;
import sdk.SessionManager;

/**
 * Hosts the login panels of app.login and shows one panel's rootView at a time as its content. It
 * is the shared click listener the panels route their tagged views through and gives them
 * loginListener. Each panel is built on first use and kept.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Passed by name as the "type" extra to pick the first panel.
     */
    public enum LoginViewEnum {
        /**
         * These go into the extra as toString(), which is the constant name. Renaming a constant
         * breaks the string match in onCreate.
         */
        MAIN_LOGIN_VIEW, ACCOUNT_LOGIN_VIEW
    }

    public interface LoginCallback {
        void onLoginSuccess();

        void onLoginFailed(int code);
    }

    /**
     * The same listener under the name LoginView and AccountLoginView use.
     */
    public interface LoginListener extends LoginCallback {
    }

    /**
     * Each panel is null until it is first shown and is then reused, so fields it holds survive
     * switching panels.
     */
    private LoginView loginView;
    private AccountLoginView accountLoginView;
    private AutoLoginPanel autoLoginPanel;
    private RegisterPanel registerPanel;
    private ForgetPwdView forgetPwdView;

    /**
     * A field, because a class cannot implement an interface nested in itself.
     */
    private final LoginListener loginListener = new LoginListener() {
        /**
         * LoginFlow has already told the game, so only the screen closes.
         */
        @Override
        public void onLoginSuccess() {
            finish();
        }

        /**
         * The panel has already shown the failure; the screen stays as it is.
         */
        @Override
        public void onLoginFailed(int code) {
        }
    };

    /**
     * No type shows the auto-login panel when a login was saved (login type other than 0), else
     * the main panel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AccountLoginView reads the saved login type as soon as it is built.
        SessionManager.getInstance().restoreSession(this);
        String type = getIntent().getStringExtra("type");
        // This is matched by the constant name, the way SwitchAccountActivity puts it.
        if (LoginViewEnum.ACCOUNT_LOGIN_VIEW.toString().equals(type)) {
            showAccountLogin();
        } else if (type == null && SessionManager.getInstance().session.loginType != 0) {
            // The auto-login panel is built fresh in each onCreate and is never reused like the
            // others.
            autoLoginPanel = new AutoLoginPanel(this, this, loginListener);
            setContentView(autoLoginPanel.rootView);
        } else {
            showMainLogin();
        }
    }

    /**
     * The same LoginView is kept, so a sign-in started from it still gets its result through
     * onActivityResult.
     */
    private void showMainLogin() {
        if (loginView == null) {
            loginView = new LoginView(this, this, loginListener);
        }
        setContentView(loginView.rootView);
    }

    private void showAccountLogin() {
        if (accountLoginView == null) {
            accountLoginView = new AccountLoginView(this, this, loginListener);
        }
        setContentView(accountLoginView.rootView);
    }

    /**
     * Routes by the Integer tag the panels set on their views.
     */
    @Override
    public void onClick(View v) {
        // Views that have no tag, or a tag that is not an Integer, are ignored.
        if (!(v.getTag() instanceof Integer)) {
            return;
        }
        switch ((Integer) v.getTag()) {
            case 1:
                // Precondition: the auto-login panel was built in onCreate. Otherwise
                // autoLoginPanel is null here.
                autoLoginPanel.switchAccount(this);
                break;
            case 4:
                // A panel shown again starts over at its first step.
                if (forgetPwdView == null) {
                    forgetPwdView = new ForgetPwdView(this, this);
                } else {
                    forgetPwdView.refreshSteps();
                }
                setContentView(forgetPwdView.rootView);
                break;
            case 5:
            // Tags 5 and 11 both open the account login panel.
            case 11:
                showAccountLogin();
                break;
            case 6:
                if (registerPanel == null) {
                    registerPanel = new RegisterPanel(this, this, loginListener);
                }
                setContentView(registerPanel.rootView);
                break;
            case 10:
                // Precondition: tag 6 has shown the register panel, so registerPanel is built.
                registerPanel.register(this);
                break;
            case 12:
                // Precondition: tag 4 has built forgetPwdView.
                forgetPwdView.sendVerifyCode(this);
                break;
            case 25:
                // On success the value is a String array holding the account first and the new
                // password second.
                forgetPwdView.changePassword(this, value -> {
                    String[] accountAndPassword = (String[]) value;
                    // This switches first so that accountLoginView is built before its fields are
                    // filled.
                    showAccountLogin();
                    // The username goes first, because changing it clears the password.
                    accountLoginView.usernameInput.setText(accountAndPassword[0]);
                    accountLoginView.passwordInput.setText(accountAndPassword[1]);
                });
                break;
            case 105:
                // Tag 105 goes back to the main panel and reuses it if it is already built.
                showMainLogin();
                break;
        }
    }

    /**
     * Google and Facebook sign-in answer through the main panel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the main panel receives results. If no main panel was ever built, the result is
        // dropped.
        if (loginView != null) {
            loginView.forwardActivityResult(this, requestCode, resultCode, data);
        }
    }
}
