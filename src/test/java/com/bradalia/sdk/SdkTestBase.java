package com.bradalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.bradalia.user.view.activity.LoginActivity;
import com.facebook.AccessToken;
import com.facebook.share.ShareApi;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import app.device.DeviceIds;
import app.util.ResourceUtil;
import app.util.UserStore;
import concurrent.BackgroundExecutor;
import example.GameActivity;
import example.GameStart;
import floatwindow.FloatWindowManager;
import gameserver.GameServer;
import sdk.SessionManager;
import sdk.SessionStore;
import sdk.activation.AldActivator;

/**
 * Runs each test as a fresh game session: the server and stand-ins are reset and the game's
 * activity inits the SDK, as example.GameStart does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected GameActivity game;

    @Before
    public void resetWorld() throws Exception {
        GameStart.ensureServer();
        GameServer.reset();
        BillingClient.reset();
        GoogleSignIn.reset();
        ReviewManager.reset();
        FirebaseAnalytics.reset();
        AppsFlyerLib.reset();
        AccessToken.setCurrentAccessToken(null);
        ShareApi.lastContent = null;
        ShareApi.lastText = null;
        // The SDK keeps its session in process-wide singletons, which outlive one test.
        SessionManager.getInstance().session = null;
        TempData data = TempData.getInstance();
        data.isLogin = false;
        data.isLogout = false;
        data.isSwitchAccountLogin = false;
        data.isSwitchAccountLoginSuccess = false;
        data.isSwitchThirdAccount = false;
        data.user = null;
    }

    /** Starts the game and waits until init has finished and the login screen was asked for. */
    protected GameActivity startGame() {
        // setup() runs onCreate through onResume, so the SDK's init starts here.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> game.events.contains("onInitFinished true"));
        // A successful init makes the game call login, which starts the login screen.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return game;
    }

    /**
     * Starts the game and registers a new account through the register panel, as a player does;
     * returns the account name once the game got onLoginFinished.
     */
    protected String loginNewAccount() {
        startGame();
        // opened() takes the started intent off the queue, so later peeks see only newer starts.
        LoginActivity login = opened(game, LoginActivity.class);
        click(login, "ald_login_account_fast_register");
        // Fast register fills in a username; it is read back to return.
        String name = text(login, "ald_login_account_username");
        ((CheckBox) view(login, "ald_privacy_policy_checkbox")).setChecked(true);
        // Register needs the privacy box, ticked above.
        click(login, "ald_register_account_register");
        waitFor(() -> lastEvent().startsWith("onLoginFinished true"));
        return name;
    }

    protected static void waitFor(BooleanSupplier condition) {
        GameStart.waitFor(condition);
    }

    /** Builds the activity that `from` started last, which must be of the given class. */
    protected static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A wrong screen fails here rather than at a later cast.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends View> T view(Activity activity, String idName) {
        T view = activity.findViewById(ResourceUtil.getResourceId(activity, "id", idName));
        if (view == null) {
            // Gives a clearer failure than a NullPointerException at the caller's cast or click.
            throw new AssertionError("no view " + idName + " on screen");
        }
        return view;
    }

    /** From the main panel: opens the account panel and logs in with the given account. */
    protected static void accountLogin(LoginActivity login, String name, String password) {
        click(login, "ald_user_login_layout");
        type(login, "ald_login_account_username", name);
        type(login, "ald_login_account_password", password);
        click(login, "ald_login_pwd_confirm");
    }

    protected static void click(Activity activity, String idName) {
        view(activity, idName).performClick();
    }

    protected static void type(Activity activity, String idName, String text) {
        ((TextView) view(activity, idName)).setText(text);
    }

    protected static String text(Activity activity, String idName) {
        return ((TextView) view(activity, idName)).getText().toString();
    }

    protected static String string(String name) {
        return ResourceUtil.getString(RuntimeEnvironment.getApplication(), name);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String lastEvent() {
        // Throws when the game has recorded nothing yet, so call it only after startGame().
        return game.events.get(game.events.size() - 1);
    }

    /**
     * Each test is a fresh install in a new process: DeviceIds keeps the ad id in a static, while
     * init waits for it in this test's empty preferences, so it is fetched afresh; UserStore,
     * SessionStore and AldActivator would stay bound to the first test's files.
     */
    @Before
    public void freshInstall() throws Exception {
        // This reflects on private field names. Renaming advertisingId, instance or executor in
        // those classes makes setup fail with NoSuchFieldException.
        Field cached = DeviceIds.class.getDeclaredField("advertisingId");
        cached.setAccessible(true);
        // Cleared first, so no value cached by an earlier test remains.
        cached.set(null, null);
        DeviceIds.initAdvertisingId(RuntimeEnvironment.getApplication());
        newProcess();
    }

    protected static void newProcess() throws Exception {
        for (Class<?> type : new Class<?>[] {UserStore.class, SessionStore.class, AldActivator.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Requests still on their way answer within this test, not in the next one; the float
     * window's holder outlives the test's activity, so the window goes down with it.
     */
    @After
    public void settle() throws Exception {
        Field executor = BackgroundExecutor.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(BackgroundExecutor.getInstance());
        // Waits until no pool thread is running a task, then runs what those tasks posted to the
        // main looper.
        waitFor(() -> pool.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        FloatWindowManager.getInstance().dismiss();
    }
}
