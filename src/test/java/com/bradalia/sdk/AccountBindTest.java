/*
 * Drives the account bind screen under Robolectric: each test logs a new account in through the
 * SDK, opens AccountBindActivity the way the game does, then clicks its options and checks both
 * the screen and the GameServer account record. Google and Facebook binds go through their sign-in
 * intents, answered with answerSignIn; the email bind goes through a code that GameServer.codeFor
 * reads back. The privacy box must be ticked before any bind, and a refused bind must leave the
 * account unchanged. openBind sets the bind field, so every helper that reads it runs after
 * openBind.
 */
package com.bradalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.bradalia.api.ApiClient;
import com.bradalia.user.view.activity.AccountBindActivity;
import com.bradalia.user.view.activity.PrivacyPolicyActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import app.util.ResourceUtil;
import gameserver.GameServer;

public class AccountBindTest extends SdkTestBase {

    /**
     * Rebuilt by each openBind call; the helpers below all read this screen.
     */
    private AccountBindActivity bind;

    /**
     * Logs a fresh account in and returns its server record, which tests edit before the screen
     * opens or read after a bind.
     */
    private GameServer.Account login() {
        return GameServer.accountByName(loginNewAccount());
    }

    /** Opens the bind screen the way the game does, ticking the privacy box if asked. */
    private void openBind(boolean agree) {
        // The bind screen is started from the game activity and opened takes the activity that was
        // started, so it belongs to the account just logged in.
        BradaliaGameManger.getInstance().bindAccount();
        bind = opened(game, AccountBindActivity.class);
        ((CheckBox) view(bind, "ald_user_bind_check")).setChecked(agree);
    }

    private boolean shown(String id) {
        return bind.findViewById(ResourceUtil.getResourceId(bind, "id", id)) != null;
    }

    /** Answers the channel sign-in the bind screen started, as its sign-in screen would. */
    private void answerSignIn(String action, Intent result) {
        // Takes the next activity started for a result and checks its action, so a click that
        // started no sign-in, or the other channel's, fails here.
        ShadowActivity.IntentForResult request = shadowOf(bind).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        // The extras of result are what the channel reads; an Intent without them is a failed
        // sign-in, as in channelBindFailuresShowTheirMessage.
        shadowOf(bind).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    private boolean marked(String option) {
        // A bound option's label ends with the lp_bind text inside full-width brackets （ ）.
        return text(bind, option + "_txt").endsWith("（" + string("lp_bind") + "）");
    }

    private void waitBound(String option) {
        waitFor(() -> shown(option) && marked(option));
        // Once bound, an option is disabled so it cannot be bound twice.
        assertFalse(view(bind, option).isEnabled());
    }

    private void openEmail() {
        click(bind, "ald_user_email_bind");
        // Lets the main looper finish the switch to the email step before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void getCode(String email, String password) {
        type(bind, "ald_email_email", email);
        type(bind, "ald_email_pwd", password);
        click(bind, "ald_email_getcode");
    }

    @Test
    public void bindScreenShowsBoundOptions() {
        GameServer.Account player = login();
        player.email = "p@example.com";
        // openids is keyed by login mode: 3 holds the Google id and 4 the Facebook one, as the
        // binds below show.
        player.openids.put(3, "g-1");
        // The box is left unticked, because showing what is already bound does not need consent.
        openBind(false);
        waitBound("ald_user_google_bind");
        waitBound("ald_user_email_bind");
        assertFalse(marked("ald_user_facebook_bind"));
        assertTrue(view(bind, "ald_user_facebook_bind").isEnabled());
    }

    @Test
    public void googleAndFacebookBindThroughTheirSignIn() {
        GameServer.Account player = login();
        openBind(true);

        click(bind, "ald_user_google_bind");
        answerSignIn(GoogleSignIn.ACTION_SIGN_IN, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g-7").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "gt"));
        waitBound("ald_user_google_bind");
        assertEquals("success", lastToast());
        // The account id from the Google sign-in result is stored under mode 3.
        assertEquals("g-7", player.openids.get(3));

        click(bind, "ald_user_facebook_bind");
        answerSignIn(LoginManager.ACTION_SIGN_IN, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "f-7").putExtra(LoginManager.EXTRA_TOKEN, "ft"));
        waitBound("ald_user_facebook_bind");
        assertEquals("f-7", player.openids.get(4));
        String google = text(bind, "ald_user_google_bind_txt"), mark = "（" + string("lp_bind") + "）";
        // indexOf equals lastIndexOf only when the mark occurs once, so refreshing the options
        // after the Facebook bind does not mark Google twice.
        assertEquals(google.indexOf(mark), google.lastIndexOf(mark));
        // Email was never bound, so its option stays clickable.
        assertTrue(view(bind, "ald_user_email_bind").isEnabled());
    }

    @Test
    public void emailBindWithCodeReturnsToBoundScreen() {
        GameServer.Account player = login();
        String ownPassword = player.password;
        openBind(true);
        openEmail();
        getCode("p@example.com", "secret9");
        // Once a code is sent, the button shows the ald_wait countdown and ignores taps.
        waitFor(() -> text(bind, "ald_email_getcode").startsWith(string("ald_wait")));
        assertFalse(view(bind, "ald_email_getcode").isClickable());

        type(bind, "ald_email_code", GameServer.codeFor("p@example.com"));
        click(bind, "ald_email_enter");
        waitBound("ald_user_email_bind");
        assertEquals("p@example.com", player.email);
        // A registered account keeps the password the player chose, which the SDK has saved.
        assertEquals(ownPassword, player.password);
    }

    @Test
    public void guestModeClosesAndPolicyLinkOpensPolicy() {
        login();
        openBind(false);
        click(bind, "ald_user_bind_privacy_policy");
        // The policy link works even with the box unticked.
        opened(bind, PrivacyPolicyActivity.class);
        click(bind, "ald_user_bind_guest_mode");
        // Guest mode closes the screen without binding anything.
        assertTrue(bind.isFinishing());
    }

    @Test
    public void untickedPrivacyBoxBlocksEveryBind() {
        login();
        openBind(false);
        // The toast joins the two strings with nothing between them.
        String ask = string("lp_pleas_check") + string("lp_privacy_policy");
        click(bind, "ald_user_google_bind");
        assertEquals(ask, lastToast());
        // The blocked Google bind starts no sign-in activity.
        assertNull(shadowOf(bind).getNextStartedActivity());
        openEmail();
        assertEquals(ask, lastToast());
        assertFalse(shown("ald_email_email"));
    }

    @Test
    public void channelBindFailuresShowTheirMessage() {
        // A one-element array lets the lambda store the reply where the test can read it.
        String[] other = new String[1];
        GameServer.Account player = login();
        // Logs a second account in by Facebook (mode 4) with open id f-1, so that id already
        // belongs to another user.
        ApiClient.getInstance().loginByMode(4, "f-1", "t", reply -> other[0] = reply);
        waitFor(() -> other[0] != null);
        // With a current token, the Facebook bind sends f-1 without showing a sign-in screen.
        AccessToken.setCurrentAccessToken(new AccessToken("t", "f-1"));
        openBind(true);

        click(bind, "ald_user_facebook_bind");
        waitFor(() -> "this account is already bound to another user".equals(lastToast()));
        // The refused bind leaves the player's open ids empty.
        assertTrue(player.openids.isEmpty());

        click(bind, "ald_user_google_bind");
        answerSignIn(GoogleSignIn.ACTION_SIGN_IN, new Intent());
        // An empty sign-in result shows a toast carrying the code 12501.
        assertTrue(lastToast().contains("12501"));
        assertTrue(player.openids.isEmpty());
    }

    @Test
    public void emailCodeAndBindErrors() {
        GameServer.Account player = login();
        openBind(true);
        openEmail();
        // An empty email is refused on the device with a toast, before any request is sent.
        getCode("", "secret9");
        assertEquals(string("ald_email_cant_be_empty"), lastToast());

        getCode("p@example.com", "secret9");
        // Waits until the server has issued a code for the address.
        waitFor(() -> GameServer.codeFor("p@example.com") != null);
        // A code that does not match the one issued.
        type(bind, "ald_email_code", "000000");
        click(bind, "ald_email_enter");
        waitFor(() -> "wrong verification code".equals(lastToast()));
        // The wrong code keeps the email step open and leaves the account's email unset.
        assertTrue(shown("ald_email_email"));
        assertNull(player.email);
        // Once the countdown is over, the email can be tapped into again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(view(bind, "ald_email_email").isFocusableInTouchMode());
    }
}
