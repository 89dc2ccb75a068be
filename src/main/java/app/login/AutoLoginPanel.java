/*
 * Shows the automatic-login screen for a saved session and, after a delay, signs that session in
 * again by the route its login type calls for. The constructor inflates the layout through
 * BasePanel, fills in the greeting and spinner, hides the title after 1.5 s and posts
 * LoginRunnable at 2 s. LoginRunnable picks autoLogin, guestLogin or a channel check. Their reply
 * classes hold this panel and call back into submitAccount, switchAccount and loginCallback. The
 * cancelled flag is set by switchAccount and cancelLogin and read by LoginRunnable, so either call
 * made before the 2 s mark stops the delayed login.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ald.sdk.R;
import com.bradalia.api.ApiClient;
import com.bradalia.sdk.TempData;
import com.bradalia.user.view.activity.LoginActivity;

import sdk.SessionManager;
import log.DebugLogger;
import app.util.ResourceUtil;

/**
 * 自动登录
 */
public class AutoLoginPanel extends BasePanel {
    /**
     * Listener passed on to submitAccount by the reply classes and fired by switchAccount through
     * a tagged throwaway view.
     */
    View.OnClickListener clickListener;
    LoginActivity.LoginCallback loginCallback;
    Activity activity;
    /**
     * Set to true by switchAccount and cancelLogin; LoginRunnable skips the login when it is set,
     * and nothing in this document sets it back to false.
     */
    boolean cancelled;
    /**
     * Cancelled with interruption by switchAccount and cancelLogin whenever it is not null.
     */
    private AsyncTask<Integer, Void, String> loginTask;
    private LinearLayout autoTitleLayout;
    private TextView usernameView;

    public AutoLoginPanel(Activity activity, View.OnClickListener listener, LoginActivity.LoginCallback callback) {
        super(activity, R.layout.bradalia_login_auto);
        clickListener = listener;
        loginCallback = callback;
        this.activity = activity;
        initViews(activity, listener);
        // Hides the title row 1.5 s after construction, half a second before the login attempt
        // starts.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoTitleLayout.setVisibility(View.GONE);
            }
        }, 1500);
        // Starts the login at 2 s on the view's handler; it only proceeds if cancelled is still
        // false by then.
        rootView.postDelayed(new LoginRunnable(this,activity),2000);




    }
    /**
     * Finds views by resource name through ResourceUtil rather than R ids, builds the greeting,
     * starts the spinner and wires the change-account button.
     */
    private void initViews(Activity activity, View.OnClickListener listener) {
        autoTitleLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "ald_auto_title_layout"));
        usernameView = (TextView) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "gowan_login_auto_username"));
        ImageView accountLogo = (ImageView) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "gowan_login_auto_usericon"));
        String autologin_hello = "";
        autologin_hello = activity.getResources().getString(ResourceUtil.getResourceId(activity, "string", "ald_hello"));
        // The two leading spaces separate the welcome text from the user name.
        String autologin_welcome = "  " + this.activity.getResources().getString(ResourceUtil.getResourceId(activity, "string", "ald_welcome_back"));
        if (SessionManager.getInstance().session != null) {
            String userName = SessionManager.getInstance().session.userName;
            // The greeting is hello, then name, then welcome, and only the name gets the colour;
            // for example, a 2-character hello and the name "tom" give a span from 2 to 5.
            SpannableStringBuilder greeting = new SpannableStringBuilder(autologin_hello + userName + autologin_welcome);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(this.activity.getResources().getColor(ResourceUtil.getResourceId(activity, "color", "ald_theme_color")));
            // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of the name uncoloured.
            greeting.setSpan(foregroundColorSpan, autologin_hello.length(), autologin_hello.length() + SessionManager.getInstance().session.userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            usernameView.setText(greeting);
        } else {
            // Without a session the greeting has no name and no colour span.
            usernameView.setText(autologin_hello + autologin_welcome);
        }
        //加载图标动画
        ImageView loadingImg = (ImageView) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "gowan_loading_img"));
        // The cast requires the layout to give gowan_loading_img an AnimationDrawable; any other
        // drawable throws ClassCastException.
        AnimationDrawable aniDrawable = (AnimationDrawable) loadingImg.getDrawable();
        aniDrawable.start();
        //切换帐号按钮
        TextView changeaccountBtn = (TextView) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "gowan_login_auto_change_account"));
        // The tag 1 travels with the click to the shared listener.
        changeaccountBtn.setTag(1);
        changeaccountBtn.setOnClickListener(listener);
    }

    /**
     * 自动登录
     */
    public void autoLogin() {
        //没有数据时返回
        if (SessionManager.getInstance().session == null) {
            return;
        }
        DebugLogger.log("自动登录");
        // Replays the stored user name and password; SilentLoginResponse handles the reply.
        ApiClient.getInstance().login(SessionManager.getInstance().session.userName, SessionManager.getInstance().session.password, new SilentLoginResponse(this));
    }


    /**
     * Cancels any pending login, marks the user logged out and restores the session. It then fires
     * the shared listener with a throwaway view tagged 11 for login types 1, 2 and 6, or 105 for
     * any other type.
     */
    public void switchAccount(Activity activity) {
        DebugLogger.log("切换帐号");
        cancelled = true;
        if (loginTask != null) {
            loginTask.cancel(true);
        }
        //修改登录状态为false
        TempData.getInstance().isLogin = false;
        // The login type is read after restoreSession, from whatever session it leaves in place.
        SessionManager.getInstance().restoreSession(activity);
        View dummyView = new View(activity);
        dummyView.setOnClickListener(clickListener);

        int currentLoginType = SessionManager.getInstance().session.loginType;

        if (currentLoginType == 1
                || currentLoginType == 2) {
            dummyView.setTag(11);
        } else {

            if (SessionManager.getInstance().session.loginType == 6){
                dummyView.setTag(11);
            }else {
                dummyView.setTag(105);
            }
        }
        // performClick calls the listener's onClick directly on the current thread.
        dummyView.performClick();
    }

    /**
     * Only raises the flag and cancels the task; unlike switchAccount, it leaves the login state
     * and the session as they are.
     */
    public void cancelLogin() {
        cancelled = true;
        if (loginTask != null) {
            loginTask.cancel(true);
        }
    }

    /**
     * Sends empty strings for all three guest-login arguments; AutoLoginResponse takes the reply.
     */
    final void guestLogin(Activity activity) {
        ApiClient.getInstance().guestLogin("", "", "", new AutoLoginResponse(this, activity));
    }

    /**
     * The mode and credentials come from ThirdPartyCallback; the mode is also handed to
     * ThirdPartyResponse, which submits under it.
     */
    public void thirdPartyLogin(Activity activity, int loginType, String openId, String accessToken) {
        ApiClient.getInstance().loginByMode(loginType, openId, accessToken, new ThirdPartyResponse(this, activity, loginType));
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

}
