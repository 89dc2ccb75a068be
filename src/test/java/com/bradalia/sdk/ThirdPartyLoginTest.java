/*
 * Checks third-party login from the SDK's login panel: a test ticks or leaves the privacy box,
 * clicks the Google or Facebook button, answers the sign-in screen the panel started, and then
 * waits for the game's onLoginFinished. A successful login must match the server account found by
 * mode and openid, with Google logging in as mode 3 and Facebook as mode 4. Refused, canceled or
 * blocked logins leave the last game event at onInitFinished and the panel open.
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
import android.widget.CheckBox;

import com.bradalia.user.view.activity.LoginActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONObject;
import org.junit.Test;

import gameserver.GameServer;

public class ThirdPartyLoginTest extends SdkTestBase {

    /** The main login panel with the privacy box ticked as asked. */
    private LoginActivity mainPanel(boolean privacyAccepted) {
        startGame();
        LoginActivity login = opened(game, LoginActivity.class);
        ((CheckBox) view(login, "ald_privacy_policy_checkbox")).setChecked(privacyAccepted);
        return login;
    }

    /** Answers the sign-in screen the panel started, as that screen would. */
    private static void answerSignIn(LoginActivity login, String action, int resultCode, Intent data) {
        // Takes the started screen off the queue, so a later peekNextStartedActivity sees only
        // screens started after this answer.
        Intent signIn = shadowOf(login).getNextStartedActivity();
        assertEquals(action, signIn.getAction());
        // Delivers the result to the panel as if the sign-in screen had finished.
        shadowOf(login).receiveResult(signIn, resultCode, data);
    }

    /** Waits for the game's login and checks it is the server account of that openid and mode. */
    private void assertLoggedIn(LoginActivity login, int mode, String openid) throws Exception {
        waitFor(() -> lastEvent().startsWith("onLoginFinished true"));
        // The event is 'onLoginFinished true ' (21 characters) followed by the user JSON, so the
        // substring leaves only the JSON.
        JSONObject user = new JSONObject(lastEvent().substring("onLoginFinished true ".length()));
        GameServer.Account account = GameServer.accountByOpenid(mode, openid);
        assertNotNull(account);
        assertEquals(String.valueOf(account.userId), user.optString("user_id"));
        assertEquals(mode, user.optInt("open_type"));
        // A successful login closes the panel.
        assertTrue(login.isFinishing());
    }

    @Test
    public void googleSignInThenServerLoginWithMode3() throws Exception {
        LoginActivity login = mainPanel(true);
        click(login, "ald_login_account_fast_google");
        answerSignIn(login, GoogleSignIn.ACTION_SIGN_IN, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g-1").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "tok"));
        assertLoggedIn(login, 3, "g-1");
    }

    @Test
    public void googleSignedInAccountLogsInAtOnce() throws Exception {
        // Leaves an account signed in before the panel opens, so the click below needs no sign-in
        // screen.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g-2"));
        LoginActivity login = mainPanel(true);
        click(login, "ald_login_account_fast_google");
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertLoggedIn(login, 3, "g-2");
    }

    @Test
    public void googleCanceledSignInShowsMessageAndNoLogin() {
        LoginActivity login = mainPanel(true);
        click(login, "ald_login_account_fast_google");
        answerSignIn(login, GoogleSignIn.ACTION_SIGN_IN, Activity.RESULT_CANCELED, new Intent());
        // A canceled Google sign-in is reported in a toast containing 12501, and the game gets no
        // login event.
        assertTrue(lastToast().contains("12501"));
        assertEquals("onInitFinished true", lastEvent());
        assertFalse(login.isFinishing());
    }

    @Test
    public void facebookSignInThenServerLoginWithMode4() throws Exception {
        LoginActivity login = mainPanel(true);
        click(login, "ald_login_account_fast_facebook");
        answerSignIn(login, LoginManager.ACTION_SIGN_IN, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-1").putExtra(LoginManager.EXTRA_TOKEN, "tok"));
        assertLoggedIn(login, 4, "fb-1");
    }

    @Test
    public void facebookSignedInLogsInAtOnceAndCanceledSignInDoesNot() throws Exception {
        LoginActivity login = mainPanel(true);
        click(login, "ald_login_account_fast_facebook");
        // A canceled Facebook sign-in comes back with no data Intent.
        answerSignIn(login, LoginManager.ACTION_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertEquals("Facebook login canceled", lastToast());
        assertEquals("onInitFinished true", lastEvent());

        // With a current access token set, the second click logs in at once; the canceled screen
        // was already taken off the queue, so the peek sees nothing new.
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "fb-2"));
        click(login, "ald_login_account_fast_facebook");
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertLoggedIn(login, 4, "fb-2");
    }

    @Test
    public void privacyNotAcceptedBlocksThirdPartyLogin() {
        LoginActivity login = mainPanel(false);
        click(login, "ald_login_account_fast_google");
        click(login, "ald_login_account_fast_facebook");
        assertNull(shadowOf(login).peekNextStartedActivity());
        // The toast is the two resource strings joined, and neither button starts a sign-in
        // screen.
        assertEquals(string("lp_pleas_check") + string("lp_privacy_policy"), lastToast());
    }

    @Test
    public void serverRefusalShowsItsMessageAndKeepsThePanel() {
        LoginActivity login = mainPanel(true);
        click(login, "ald_login_account_fast_facebook");
        // An empty Facebook user id gives the server no openid, which it refuses.
        answerSignIn(login, LoginManager.ACTION_SIGN_IN, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "").putExtra(LoginManager.EXTRA_TOKEN, "tok"));
        // Waited for because the server's answer arrives from the background.
        waitFor(() -> "openid is required".equals(lastToast()));
        assertEquals("onInitFinished true", lastEvent());
        assertFalse(login.isFinishing());
    }
}
