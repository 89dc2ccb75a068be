/*
 * Checks each login job a player meets, through LoginActivity's panels, the fake game server, the
 * saved accounts in UserStore and the session table in user_db. The game activity records each
 * callback as a string, and a successful login arrives as "onLoginFinished true " followed by the
 * user's JSON. user() parses that JSON, and logins() counts such events, which lets the helpers
 * and tests wait for exactly one more login. register, guestLogin and logoutAndLogin are building
 * blocks that start from the main panel. The later tests cover local refusals, auto login by saved
 * type, stale passwords, a stopped server and reply decoding.
 */
package com.bradalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ListView;

import com.bradalia.user.view.activity.LoginActivity;
import com.bradalia.user.view.activity.PrivacyPolicyActivity;
import com.bradalia.user.view.activity.SwitchAccountActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.crypto.AesCbcFacade;
import app.util.ResourceUtil;
import app.util.UserStore;
import gameserver.GameServer;
import sdk.Account;
import sdk.UserInfo;

/** The login jobs as a player meets them: register, account, guest, auto login, logout, switch. */
public class LoginTest extends SdkTestBase {

    /** The user the game got with its last event, which must be onLoginFinished(true, …). */
    private JSONObject user() throws Exception {
        // For the event onLoginFinished true {"user_name":"a"}, the JSON {"user_name":"a"} is
        // parsed. Any other last event fails here, with the event as the message.
        String event = lastEvent();
        assertTrue(event, event.startsWith("onLoginFinished true "));
        return new JSONObject(event.substring("onLoginFinished true ".length()));
    }

    /**
     * Two successes look alike at the end of the list, so only a rising count tells that a new
     * login arrived.
     */
    private int logins() {
        int n = 0;
        for (String e : game.events) {
            n += e.startsWith("onLoginFinished true") ? 1 : 0;
        }
        return n;
    }

    /** Logs out, as the game does, and returns the login screen its next login() opens. */
    private LoginActivity logoutAndLogin() {
        BradaliaSDKManger.getInstance().logout(game);
        BradaliaSDKManger.getInstance().login(game);
        return opened(game, LoginActivity.class);
    }

    /** From the main panel: registers the generated account and waits for the login; its name. */
    private String register(LoginActivity login) {
        // Taken before the clicks, so the wait needs exactly one new success.
        int before = logins();
        click(login, "ald_login_account_fast_register");
        // The register panel comes with a generated name filled in, read before submitting.
        String name = text(login, "ald_login_account_username");
        click(login, "ald_privacy_policy_checkbox");
        click(login, "ald_register_account_register");
        waitFor(() -> logins() == before + 1);
        return name;
    }

    /** From the main panel: ticks the privacy box and logs in as guest. */
    private void guestLogin(LoginActivity login) {
        int before = logins();
        click(login, "ald_privacy_policy_checkbox");
        click(login, "ald_login_account_fast_guest");
        waitFor(() -> logins() == before + 1);
    }

    // ---- one test a job ----

    @Test
    public void registerMakesAccountAndGameGetsUser() throws Exception {
        startGame();
        LoginActivity login = opened(game, LoginActivity.class);
        // The panels show alone, with no title bar over them.
        assertNull(login.getActionBar());
        String name = register(login);
        // Both the generated name and the generated password are filled in.
        assertFalse(name.isEmpty() || text(login, "ald_register_account_password").isEmpty());
        assertEquals(name, user().getString("user_name"));
        assertNotNull(GameServer.accountByName(name));
        // The login screen finishes once the game has the user.
        assertTrue(login.isFinishing());
    }

    @Test
    public void accountLoginLogsInExistingAccount() throws Exception {
        String name = loginNewAccount();
        accountLogin(logoutAndLogin(), name, GameServer.accountByName(name).password);
        waitFor(() -> logins() == 2);
        assertEquals(name, user().getString("user_name"));
        // The second login updates the account's saved session instead of adding one.
        settle();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(game.getDatabasePath("user_db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "session"));
        }
    }

    @Test
    public void guestLoginIsTheSameAccountOnTheSameDevice() throws Exception {
        startGame();
        guestLogin(opened(game, LoginActivity.class));
        // Logging in as guest twice on one device gives the same user id.
        String userId = user().getString("user_id");
        guestLogin(logoutAndLogin());
        assertEquals(userId, user().getString("user_id"));
    }

    @Test
    public void autoLoginLogsInAgainWithSavedAccount() throws Exception {
        String name = loginNewAccount();
        // With a saved account, login() shows the auto-login panel and logs in with no tap; the
        // lookup checks that the change-account control is on it.
        BradaliaSDKManger.getInstance().login(game);
        LoginActivity login = opened(game, LoginActivity.class);
        view(login, "gowan_login_auto_change_account");
        waitFor(() -> logins() == 2);
        assertEquals(name, user().getString("user_name"));
        // The screen finishes after the auto login, possibly a little after the event.
        waitFor(login::isFinishing);
    }

    @Test
    public void logoutClearsSessionAndNextLoginOpensMainPanel() {
        loginNewAccount();
        BradaliaSDKManger.getInstance().logout(game);
        assertEquals("onLogout", lastEvent());
        // The uid read through BradaliaGameManger is "" as well.
        assertEquals("", BradaliaGameManger.getInstance().getUid());
        BradaliaSDKManger.getInstance().login(game);
        // The next login shows the main panel, found by its guest button, rather than logging in
        // by itself.
        view(opened(game, LoginActivity.class), "ald_login_account_fast_guest");
    }

    @Test
    public void switchAccountLogsOutThenNextLoginGivesNewUser() throws Exception {
        String other = loginNewAccount();
        // The current user is now a second, newly registered account.
        register(logoutAndLogin());
        // As the float menu's "switch account" item does.
        game.startActivity(new Intent(game, SwitchAccountActivity.class));
        LoginActivity login = opened(opened(game, SwitchAccountActivity.class), LoginActivity.class);
        type(login, "ald_login_account_username", other);
        type(login, "ald_login_account_password", GameServer.accountByName(other).password);
        // Logging in as the other account from the switch screen reports a logout to the game, not
        // a login.
        click(login, "ald_login_pwd_confirm");
        waitFor(() -> "onLogout".equals(lastEvent()));
        // The next login() then hands over the switched-to account at once, with no login screen
        // started.
        BradaliaSDKManger.getInstance().login(game);
        assertEquals(other, user().getString("user_name"));
        assertNull(shadowOf(game).getNextStartedActivity());
        // reLogin and switchAccount both open the login screen.
        BradaliaSDKManger.getInstance().reLogin(game);
        opened(game, LoginActivity.class);
        BradaliaSDKManger.getInstance().switchAccount(game);
        opened(game, LoginActivity.class);
    }

    @Test
    public void privacyLinkOpensPolicyOnMainAndRegisterPanels() {
        startGame();
        LoginActivity login = opened(game, LoginActivity.class);
        click(login, "ald_privacy_policy");
        opened(login, PrivacyPolicyActivity.class);
        click(login, "ald_login_account_fast_register");
        click(login, "ald_privacy_policy");
        opened(login, PrivacyPolicyActivity.class);
    }

    // ---- rules and error paths ----

    @Test
    public void refusesWithoutPrivacyBoxOrWithBadNameOrPassword() {
        startGame();
        LoginActivity login = opened(game, LoginActivity.class);
        // The refusal toast is the two resource strings joined with no separator.
        String tick = string("lp_pleas_check") + string("lp_privacy_policy");
        click(login, "ald_login_account_fast_guest");
        assertEquals(tick, lastToast());
        click(login, "ald_login_account_fast_register");
        click(login, "ald_register_account_register");
        assertEquals(tick, lastToast());
        click(login, "ald_privacy_policy_checkbox");
        // A name starting with an underscore, then "abc", then the two-digit password are each
        // refused locally, each with its own toast.
        type(login, "ald_login_account_username", "_player1");
        click(login, "ald_register_account_register");
        assertEquals(string("ald_user_begin_error"), lastToast());
        type(login, "ald_login_account_username", "abc");
        click(login, "ald_register_account_register");
        assertEquals(string("ald_user_error"), lastToast());
        type(login, "ald_login_account_username", "player1");
        type(login, "ald_register_account_password", "12");
        click(login, "ald_register_account_register");
        assertEquals(string("ald_login_password_should_be_6_18_bit_letters_or_numbers"), lastToast());
        // None of the refused tries made an account, and the game got nothing after its first
        // event.
        assertNull(GameServer.accountByName("player1"));
        assertEquals(1, game.events.size());
    }

    @Test
    public void accountLoginRefusesWrongPasswordAndEmptyField() {
        String name = loginNewAccount();
        LoginActivity login = logoutAndLogin();
        accountLogin(login, name, "wrong1");
        // The wrong password reaches the server, and the server's message is toasted as it stands.
        waitFor(() -> "wrong user name or password".equals(lastToast()));
        // The password is masked until the eye is tapped, and masked again at the next tap.
        EditText password = view(login, "ald_login_account_password");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, "ald_login_pwd_isshow_iv");
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, "ald_login_pwd_isshow_iv");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        type(login, "ald_login_account_password", "");
        // An empty field is refused before any request: the game last heard "onLogout" and the
        // screen stays open.
        click(login, "ald_login_pwd_confirm");
        assertEquals(string("ald_user_and_pwd_cant_be_empty"), lastToast());
        assertEquals("onLogout", lastEvent());
        assertFalse(login.isFinishing());
    }

    @Test
    public void savedAccountPickerListsMostUsedFirstFillsAndClears() {
        List<String> names = new ArrayList<>();
        // Five accounts in all: the first through loginNewAccount, then four registered one after
        // another.
        names.add(loginNewAccount());
        for (int i = 0; i < 4; i++) {
            names.add(register(logoutAndLogin()));
        }
        UserStore store = UserStore.getInstance(game);
        // The test waits until all five accounts are in the store before opening the picker.
        waitFor(() -> store.getAccounts() != null && store.getAccounts().size() == 5);
        LoginActivity login = logoutAndLogin();
        click(login, "ald_user_login_layout");
        click(login, "ald_login_pwd_account_select");
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(ResourceUtil.getResourceId(login, "id", "gowan_login_select_list_view"));
        // The first account has been used most, the newest follow, and four are shown.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((Account) list.getAdapter().getItem(i)).getUserName());
        }
        // Four of the five are shown, in the order names 0, 4, 3, 2, so name 1 is left out.
        assertEquals(Arrays.asList(names.get(0), names.get(4), names.get(3), names.get(2)), shown);
        // Picking the second row fills in that account's name and its saved password.
        list.performItemClick(null, 1, 1);
        assertEquals(names.get(4), text(login, "ald_login_account_username"));
        assertEquals(GameServer.accountByName(names.get(4)).password, text(login, "ald_login_account_password"));
        list.getAdapter().getView(1, null, list).findViewById(
                ResourceUtil.getResourceId(login, "id", "gowan_login_select_account_clear")).performClick();
        // Clearing asks first; nothing is removed until the dialog's action button is pressed.
        assertEquals(5, store.getAccounts().size());
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getResourceId(login, "id", "gowan_dialog_action")).performClick();
        assertEquals(4, store.getAccounts().size());
        // With one account gone, name 1 now shows in the fourth row.
        assertEquals(names.get(1), ((Account) list.getAdapter().getItem(3)).getUserName());
    }

    /** The game's next login() logs in again by itself as the same user, by the same type. */
    private void autoLoginAgain() throws Exception {
        // Compares the user before and after a login() with no taps: same user id and same open
        // type.
        JSONObject user = user();
        int before = logins();
        BradaliaSDKManger.getInstance().login(game);
        opened(game, LoginActivity.class);
        waitFor(() -> logins() == before + 1);
        assertEquals(user.getString("user_id"), user().getString("user_id"));
        assertEquals(user.getInt("open_type"), user().getInt("open_type"));
    }

    @Test
    public void autoLoginUsesSavedGuestAndGoogleSignInElseOpensMainPanel() throws Exception {
        startGame();
        guestLogin(opened(game, LoginActivity.class));
        autoLoginAgain();
        LoginActivity login = logoutAndLogin();
        click(login, "ald_privacy_policy_checkbox");
        click(login, "ald_login_account_fast_google");
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g-1").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "t"));
        // Three logins so far: guest, its auto login, and Google.
        waitFor(() -> logins() == 3);
        autoLoginAgain();
        // With the Google fake reset there is no signed-in account, so the saved Google type
        // cannot log in by itself; after three seconds the main panel shows and the count stays at
        // four.
        GoogleSignIn.reset();
        BradaliaSDKManger.getInstance().login(game);
        login = opened(game, LoginActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        view(login, "ald_login_account_fast_guest");
        assertEquals(4, logins());
    }

    @Test
    public void changeAccountStopsAutoLoginAndOpensPanelBySavedType() {
        startGame();
        guestLogin(opened(game, LoginActivity.class));
        BradaliaSDKManger.getInstance().login(game);
        LoginActivity login = opened(game, LoginActivity.class);
        // Change account stops the auto login. After a guest login it opens the main panel, found
        // by its guest button.
        click(login, "gowan_login_auto_change_account");
        view(login, "ald_login_account_fast_guest");
        register(login);
        BradaliaSDKManger.getInstance().login(game);
        login = opened(game, LoginActivity.class);
        // After an account registration, change account opens the account panel instead, found by
        // its confirm button; three idle seconds later no auto login has run.
        click(login, "gowan_login_auto_change_account");
        view(login, "ald_login_pwd_confirm");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, logins());
        assertFalse(login.isFinishing());
    }

    @Test
    public void autoLoginWithStalePasswordShowsServerMessageAndAccountPanel() throws Exception {
        String name = loginNewAccount();
        // The server's password now differs from the saved one.
        GameServer.accountByName(name).password = "changed1";
        BradaliaSDKManger.getInstance().login(game);
        LoginActivity login = opened(game, LoginActivity.class);
        waitFor(() -> "wrong user name or password".equals(lastToast()));
        // The auto login fails with the server's message and leaves the account panel filled with
        // the saved name.
        assertEquals(name, text(login, "ald_login_account_username"));
        assertEquals(1, logins());

        // Logged in with the new password, the account is saved with it.
        type(login, "ald_login_account_password", "changed1");
        click(login, "ald_login_pwd_confirm");
        waitFor(() -> logins() == 2);
        settle();
        // The saved account now holds the new password.
        assertEquals("changed1", UserStore.getInstance(game).getAccounts().get(0).getPassword());
    }

    @Test
    public void loginWithServerDownTellsTheGameAndClosesTheDialog() {
        String name = loginNewAccount();
        LoginActivity login = logoutAndLogin();
        GameServer.stop();
        accountLogin(login, name, GameServer.accountByName(name).password);
        // With the server stopped, the game hears false with a null user, and the latest dialog is
        // no longer showing.
        waitFor(() -> "onLoginFinished false null".equals(lastEvent()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void serverRepliesReadBackExactlyAndUserRecordDefaults() {
        String key = "0123456789abcdef";
        // An encrypt-then-decrypt round trip with a 16-character key gives back the exact reply
        // text.
        assertEquals("{\"user_id\":7}", AesCbcFacade.decryptAes(AesCbcFacade.encryptAes("{\"user_id\":7}", key), key));
        // A user JSON without user_id reads as user id 0.
        assertEquals(0, UserInfo.fromJson("{\"user_name\":\"a\"}").getUserId());
    }
}
