/*
 * Checks what the SDK manager does for the calls a game makes once it is running. Each test drives
 * these calls against a Robolectric game activity and reads the results from four places: the
 * event strings the game activity records, the fake game server's stored records, the AppsFlyer
 * and Firebase fakes' logged events, and the dialogs and views on screen. Each test first starts
 * the game or logs in a fresh account through the base class, then calls the manager. It waits
 * with waitFor wherever a result reaches the server or the game after the call returns. The two
 * helpers at the end reduce the analytics logs to event names, so whole sequences can be compared
 * in order.
 */
package com.bradalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.bradalia.user.view.activity.LoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import app.util.ResourceUtil;
import gameserver.GameServer;

/** The calls a game makes after init and login: exit, uid, role reports, events, photo, lifecycle. */
public class GameCallsTest extends SdkTestBase {

    /**
     * Fetched once when the test object is built; every call in these tests goes through this one
     * reference.
     */
    private final BradaliaSDKManger sdk = BradaliaSDKManger.getInstance();

    @Test
    public void exitDialogConfirmsOrCloses() {
        startGame();
        sdk.exit(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The four texts are compared with string resources by key, so a swapped view id or
        // resource key fails here.
        assertEquals(string("ald_exit_game_prompt"), dialogText(dialog, "gowan_dialog_title"));
        assertEquals(string("ald_you_sure_quit_game_now"), dialogText(dialog, "gowan_dialog_content"));
        assertEquals(string("ald_get_out_immediately"), dialogText(dialog, "gowan_dialog_action"));
        assertEquals(string("ald_for_the_time_being"), dialogText(dialog, "gowan_dialog_cancel"));
        // Confirming is reported to the game as "onExit true".
        dialogView(dialog, "gowan_dialog_action").performClick();
        assertEquals("onExit true", lastEvent());

        // A second exit() call shows its own prompt, found again as the latest dialog; its close
        // icon answers false.
        sdk.exit(game);
        dialogView(ShadowDialog.getLatestDialog(), "gowan_dialog_close").performClick();
        assertEquals("onExit false", lastEvent());
    }

    @Test
    public void uidIsTheLoggedInUsersId() {
        String name = loginNewAccount();
        // The uid is the server account's numeric userId as a decimal string, e.g. userId 42 gives
        // "42".
        assertEquals(String.valueOf(GameServer.accountByName(name).userId), sdk.getUid());
    }

    @Test
    public void roleReportsReachServerAndAdTrackers() throws Exception {
        loginNewAccount();
        // The arguments go, in order, to role id, role name, role level, server id, server name,
        // balance and vip level, as the joined string below shows.
        sdk.roleCreate(game, "r1", "Hero", "1", "s1", "Server One", "100", "3");
        waitFor(() -> GameServer.roles().size() == 1);
        JSONObject add = GameServer.roles().get(0);
        assertEquals("add", add.getString("action"));
        assertEquals(sdk.getUid(), add.getString("user_id"));
        // Joined in a fixed field order, so "3" in the vip spot and "100" in the balance spot
        // prove those two arguments were not swapped.
        assertEquals("s1 Server One r1 Hero 1 3 100", add.getString("server_id") + " " + add.getString("server_name")
                + " " + add.getString("role_id") + " " + add.getString("role_name") + " " + add.getString("role_level")
                + " " + add.getString("vip_level") + " " + add.getString("balance"));

        // Taken before roleLogin, so the gap below measures how long the login report waits before
        // it reaches the server.
        long loginAsked = SystemClock.uptimeMillis();
        sdk.roleLogin(game, "r1", "Hero", "1", "s1", "Server One", "100", "3");
        sdk.roleLevelUp(game, "r1", "Hero", "2", "s1", "Server One", "100", "3");
        sdk.roleLogout(game, "r1", "Hero", "2", "s1", "Server One", "100", "3");
        // Although roleLogin is called first, the level-up record arrives second and the login
        // record third; the login report is held back while the level-up goes out at once.
        waitFor(() -> GameServer.roles().size() == 2);
        assertEquals("level 2", GameServer.roles().get(1).getString("action") + " " + GameServer.roles().get(1).getString("role_level"));
        waitFor(() -> GameServer.roles().size() == 3);
        assertEquals("login", GameServer.roles().get(2).getString("action"));
        // At least 2000 ms of uptime must pass between asking for the login report and finding it
        // on the server.
        assertTrue(SystemClock.uptimeMillis() - loginAsked >= 2000);

        // Firebase gets one event each for create, login and level-up, and none for logout.
        // AppsFlyer's role events cover create, login and logout but not level-up.
        assertEquals(Arrays.asList("sign_up", "login", "level_up"), firebaseEvents());
        // Start-up and login also log AppsFlyer events, so only names ending in "Role" are kept.
        assertEquals(Arrays.asList("createdRole", "loginRole", "logoutRole"), appsFlyerEvents().stream()
                .filter(e -> e.endsWith("Role")).collect(Collectors.toList()));
    }

    @Test
    public void repeatableEventsAreReportedEveryTimeOthersOncePerInstall() {
        startGame();
        // Two rounds of the same pair: the repeatable boss_won is sent both times and
        // tutorial_done only the first time, giving boss_won, tutorial_done, boss_won.
        for (int i = 0; i < 2; i++) {
            sdk.trackEvent(game, "boss_won", "1", true);
            sdk.trackEvent(game, "tutorial_done", "yes", false);
        }
        List<String> expected = Arrays.asList("boss_won", "tutorial_done", "boss_won");
        // AppsFlyer holds other events too, so it is filtered to these names; the Firebase list
        // must match exactly, with nothing else logged there.
        assertEquals(expected, appsFlyerEvents().stream().filter(expected::contains).collect(Collectors.toList()));
        assertEquals(expected, firebaseEvents());
        // The second Firebase event is tutorial_done, and its value travels as a parameter keyed
        // by the event's own name.
        assertEquals("yes", FirebaseAnalytics.loggedEvents().get(1).params.getString("tutorial_done"));
    }

    @Test
    public void loginStepsAreReportedOnceEachInTheFirstSession() {
        startGame();
        // Start-up already opened a login screen. With the login() below and the one after logout,
        // three open in all, yet "sdk open login" must be counted once.
        opened(game, LoginActivity.class);
        sdk.login(game);
        LoginActivity login = opened(game, LoginActivity.class);
        click(login, "ald_privacy_policy_checkbox");
        click(login, "ald_login_account_fast_guest");
        waitFor(() -> lastEvent().startsWith("onLoginFinished true"));
        sdk.logout(game);
        sdk.login(game);
        login = opened(game, LoginActivity.class);
        // The second login goes through the register panel, so the guest step and the register
        // step both happen in the same first session.
        click(login, "ald_login_account_fast_register");
        click(login, "ald_privacy_policy_checkbox");
        click(login, "ald_register_account_register");
        waitFor(() -> lastEvent().startsWith("onLoginFinished true"));
        List<String> events = appsFlyerEvents();
        assertEquals(1, Collections.frequency(events, "sdk open login"));
        assertEquals(1, Collections.frequency(events, "sdk tourist"));
        assertEquals(1, Collections.frequency(events, "im register"));
    }

    @Test
    public void nextDayLoginIsTheCalendarDayAfterRegistering() {
        GameServer.Account account = GameServer.accountByName(loginNewAccount());
        Calendar yesterday = Calendar.getInstance();
        // Yesterday at noon is one calendar day back but can be under 24 hours ago: at 09:00 today
        // it is only 21 hours earlier, so the rule has to go by date, not by elapsed time.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 12);
        // regTime is held in seconds, hence the division by 1000.
        account.regTime = yesterday.getTimeInMillis() / 1000;
        loginAgain(account);
        assertEquals(1, Collections.frequency(appsFlyerEvents(), "next_day_login"));
        // 32 days and 12 hours back, 2,808,000 seconds before now, is well past the next day, so
        // this login adds no event and the count stays at one.
        account.regTime = System.currentTimeMillis() / 1000 - 32 * 86400 - 43200;
        loginAgain(account);
        assertEquals(1, Collections.frequency(appsFlyerEvents(), "next_day_login"));
    }

    /**
     * Logs the same account in again on the account panel with its stored name and password, and
     * returns once the game has the success event.
     */
    private void loginAgain(GameServer.Account account) {
        sdk.logout(game);
        sdk.login(game);
        accountLogin(opened(game, LoginActivity.class), account.userName, account.password);
        waitFor(() -> lastEvent().startsWith("onLoginFinished true"));
    }

    @Test
    public void headPortraitIsTheGoogleAccountsPhoto() {
        startGame();
        // Uri.EMPTY marks "not called yet", so a null afterwards shows that the callback ran at
        // once and answered null.
        Uri[] photo = {Uri.EMPTY};
        sdk.headPortrait(uri -> photo[0] = uri);
        assertNull(photo[0]);

        LoginActivity login = opened(game, LoginActivity.class);
        ((CheckBox) view(login, "ald_privacy_policy_checkbox")).setChecked(true);
        click(login, "ald_login_account_fast_google");
        // The Google button starts sign-in for a result. The intent is fed back with an account id
        // and a photo URL, as a completed sign-in returns them.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        Uri url = Uri.parse("https://photos.example/g-1.png");
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g-1").putExtra(GoogleSignIn.EXTRA_PHOTO_URL, url));
        waitFor(() -> lastEvent().startsWith("onLoginFinished true"));
        sdk.headPortrait(uri -> photo[0] = uri);
        // The photo URL from the sign-in result comes back unchanged.
        assertEquals(url, photo[0]);

        // After a logout, a login by account and password has no Google photo.
        GameServer.Account account = GameServer.accountByOpenid(3, "g-1");
        sdk.logout(game);
        sdk.login(game);
        accountLogin(opened(game, LoginActivity.class), account.userName, account.password);
        waitFor(() -> lastEvent().startsWith("onLoginFinished true"));
        sdk.headPortrait(uri -> photo[0] = uri);
        assertNull(photo[0]);
    }

    @Test
    public void lifecycleIsForwardedAndDestroyEndsSession() {
        loginNewAccount();
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(game);
        // The screen is kept on only while the game is in front.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        instrumentation.callActivityOnStop(game);
        instrumentation.callActivityOnStart(game);
        instrumentation.callActivityOnResume(game);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        game.onWindowFocusChanged(true);
        // Frames run between lifecycle calls, as on a device: the float window gets attached.
        shadowOf(Looper.getMainLooper()).idle();
        // A forwarded activity result with request code 1 leaves the session in place, so the uid
        // is still set afterwards.
        shadowOf(game).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
        assertNotEquals("", sdk.getUid());

        // Destroying the game activity ends the session, and the uid falls back to the empty
        // string.
        instrumentation.callActivityOnDestroy(game);
        assertEquals("", sdk.getUid());
    }

    /**
     * Finds a view in a dialog by its resource name, resolving the name through ResourceUtil with
     * the dialog's own context.
     */
    private static android.view.View dialogView(Dialog dialog, String idName) {
        return dialog.findViewById(ResourceUtil.getResourceId(dialog.getContext(), "id", idName));
    }

    /**
     * Throws a ClassCastException, not an assertion failure, if the named view is not a TextView.
     */
    private static String dialogText(Dialog dialog, String idName) {
        return ((TextView) dialogView(dialog, idName)).getText().toString();
    }

    /**
     * Event names in the fake's logged order, with duplicates kept so that frequency counts work.
     */
    private static List<String> appsFlyerEvents() {
        return AppsFlyerLib.loggedEvents().stream().map(e -> e.name).collect(Collectors.toList());
    }

    /**
     * The same for Firebase; the exact list comparisons above rest on this order.
     */
    private static List<String> firebaseEvents() {
        return FirebaseAnalytics.loggedEvents().stream().map(e -> e.name).collect(Collectors.toList());
    }
}
