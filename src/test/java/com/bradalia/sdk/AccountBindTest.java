package com.bradalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.bradalia.user.view.activity.AccountBindActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import gameserver.GameServer;

public class AccountBindTest extends SdkTestBase {

    private AccountBindActivity bind;

    /** Logs a new player in and opens the bind screen the way the game does. */
    private GameServer.Account openBind() {
        GameServer.Account player = GameServer.accountByName(loginNewAccount());
        BradaliaGameManger.getInstance().bindAccount();
        bind = opened(game, AccountBindActivity.class);
        return player;
    }

    private void tickPrivacy() {
        ((CheckBox) view(bind, "ald_user_bind_check")).setChecked(true);
    }

    /** Answers the channel sign-in the bind screen started, as its sign-in screen would. */
    private void answerSignIn(String action, Intent result) {
        ShadowActivity.IntentForResult request = shadowOf(bind).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        shadowOf(bind).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    private void waitBound(String option) {
        waitFor(() -> text(bind, option + "_txt").endsWith("（" + string("lp_bind") + "）"));
        assertFalse(view(bind, option).isEnabled());
    }

    @Test
    public void googleAndFacebookBindThroughTheirSignIn() {
        GameServer.Account player = openBind();
        tickPrivacy();

        click(bind, "ald_user_google_bind");
        answerSignIn(GoogleSignIn.ACTION_SIGN_IN, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g-7").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "gt"));
        waitBound("ald_user_google_bind");
        assertEquals("success", lastToast());
        assertEquals("g-7", player.openids.get(3));

        click(bind, "ald_user_facebook_bind");
        answerSignIn(LoginManager.ACTION_SIGN_IN, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "f-7").putExtra(LoginManager.EXTRA_TOKEN, "ft"));
        waitBound("ald_user_facebook_bind");
        assertEquals("f-7", player.openids.get(4));
        assertTrue(view(bind, "ald_user_email_bind").isEnabled());
    }
}
