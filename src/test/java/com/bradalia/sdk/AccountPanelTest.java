/*
 * Exercises the account panel of LoginActivity under Robolectric against GameServer accounts.
 * Forgot password runs in three steps (account email, verification code, new password) and, once
 * done, returns to the account panel filled with the email and the new password; the tests check
 * each step's refusals and that the server password changes only on success. Deleting the account
 * goes through a confirmation dialog whose action button sends the request; the outcome depends on
 * whether a session exists and whether the server accepts its sign.
 */
package com.bradalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.bradalia.user.view.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.util.ResourceUtil;
import gameserver.GameServer;

public class AccountPanelTest extends SdkTestBase {

    /**
     * Forgot password looks the account up by this address, so tests attach it to the account's
     * server record when they want it found.
     */
    private static final String EMAIL = "player@example.com";

    /** The account panel, as SdkMain.showLogin opens it for a switch of account. */
    private static LoginActivity accountPanel() {
        // The ACCOUNT_LOGIN_VIEW type makes onCreate show the account panel directly; setup runs
        // the activity through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("type", LoginActivity.LoginViewEnum.ACCOUNT_LOGIN_VIEW.toString());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Opens forgot password on the account panel and asks for a code for EMAIL. */
    private static LoginActivity forgotPasswordWithCode() {
        LoginActivity login = accountPanel();
        // Step 1 takes the email, then step 2 asks the server for a code.
        click(login, "gowan_login_account_forget_password");
        type(login, "ald_forget_1_account_edt", EMAIL);
        click(login, "ald_forget_account_btn");
        click(login, "ald_forget_2_get_code");
        // The get-code view counts down once the server has answered.
        waitFor(() -> !view(login, "ald_forget_2_get_code").isClickable());
        return login;
    }

    private static boolean shown(LoginActivity login, String idName) {
        return login.findViewById(ResourceUtil.getResourceId(login, "id", idName)) != null;
    }

    private static TextView dialogView(Dialog dialog, String idName) {
        // Dialog views are looked up through the dialog, not the activity, since the dialog has
        // its own window.
        return dialog.findViewById(ResourceUtil.getResourceId(dialog.getContext(), "id", idName));
    }

    @Test
    public void forgotPasswordSetsNewPasswordAndRefillsAccountPanel() {
        String name = loginNewAccount();
        GameServer.accountByName(name).email = EMAIL;
        // Kept to show below that the old password stops working.
        String oldPassword = GameServer.accountByName(name).password;
        LoginActivity login = forgotPasswordWithCode();
        // The code the server issued for EMAIL.
        type(login, "ald_forget_2_verity_code_edt", GameServer.codeFor(EMAIL));
        click(login, "ald_forget_2_verity_confirm");
        // The new-password step appears only after the server accepts the code.
        waitFor(() -> shown(login, "ald_forget_3_updatepwd_pwd1"));
        type(login, "ald_forget_3_updatepwd_pwd1", "newpass123");
        type(login, "ald_forget_3_updatepwd_pwd2", "newpass123");
        click(login, "ald_forget_3_confirm_btn");
        waitFor(() -> "newpass123".equals(GameServer.accountByName(name).password));
        // After the change the panel switches back to account login and refills it from the change
        // result: the username is EMAIL, not the account name, and the password is the new one.
        waitFor(() -> shown(login, "ald_login_pwd_confirm"));
        assertEquals(EMAIL, text(login, "ald_login_account_username"));
        assertEquals("newpass123", text(login, "ald_login_account_password"));

        // The old password is now refused by the server.
        type(login, "ald_login_account_password", oldPassword);
        click(login, "ald_login_pwd_confirm");
        waitFor(() -> "wrong user name or password".equals(lastToast()));
        // Counting events first lets the wait match only a login event produced by this retry.
        int logins = game.events.size();
        type(login, "ald_login_account_password", "newpass123");
        click(login, "ald_login_pwd_confirm");
        waitFor(() -> game.events.size() > logins && lastEvent().startsWith("onLoginFinished true"));
    }

    @Test
    public void forgotPasswordRefusesUnknownAccountEmptyOrWrongCodeAndMismatchedPasswords() {
        String name = loginNewAccount();
        String password = GameServer.accountByName(name).password;
        LoginActivity login = accountPanel();
        click(login, "gowan_login_account_forget_password");
        // An account name that is not an email is refused on the device, so the toast is there
        // without waiting.
        type(login, "ald_forget_1_account_edt", name);
        click(login, "ald_forget_account_btn");
        assertEquals(string("ald_email_format_error"), lastToast());
        type(login, "ald_forget_1_account_edt", EMAIL);
        click(login, "ald_forget_account_btn");
        click(login, "ald_forget_2_get_code");
        // No account carries EMAIL yet, so the server refuses to send a code.
        waitFor(() -> "no account with this email".equals(lastToast()));
        // Confirming before any code was sent only asks the player to get one.
        type(login, "ald_forget_2_verity_code_edt", "123456");
        click(login, "ald_forget_2_verity_confirm");
        assertEquals(string("ald_get_code"), lastToast());

        // With the email attached, the next request succeeds and the countdown starts.
        GameServer.accountByName(name).email = EMAIL;
        click(login, "ald_forget_2_get_code");
        waitFor(() -> !view(login, "ald_forget_2_get_code").isClickable());
        // An empty code is refused on the device.
        type(login, "ald_forget_2_verity_code_edt", "");
        click(login, "ald_forget_2_verity_confirm");
        assertEquals(string("ald_code_not_null_and_try"), lastToast());
        // Appending a digit makes the code mismatch, which the server reports.
        type(login, "ald_forget_2_verity_code_edt", GameServer.codeFor(EMAIL) + "9");
        click(login, "ald_forget_2_verity_confirm");
        waitFor(() -> "wrong verification code".equals(lastToast()));
        type(login, "ald_forget_2_verity_code_edt", GameServer.codeFor(EMAIL));
        click(login, "ald_forget_2_verity_confirm");
        waitFor(() -> shown(login, "ald_forget_3_updatepwd_pwd1"));
        type(login, "ald_forget_3_updatepwd_pwd1", "newpass123");
        // Mismatched new passwords are refused on the device, and the server password stays as it
        // was.
        type(login, "ald_forget_3_updatepwd_pwd2", "newpass124");
        click(login, "ald_forget_3_confirm_btn");
        assertEquals(string("ald_two_passwords_do_not_correspond_please_try_again"), lastToast());
        assertEquals(password, GameServer.accountByName(name).password);
    }

    @Test
    public void deleteAccountWithSessionDeletesOnServer() {
        String name = loginNewAccount();
        LoginActivity login = accountPanel();
        click(login, "ald_delete_account");
        // Tapping delete opens a confirmation dialog; its action button sends the request.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialogView(dialog, "gowan_dialog_action").performClick();
        waitFor(() -> string("ald_account_delete_success").equals(lastToast()));
        // On success the account is gone from the server and the dialog is dismissed.
        assertNull(GameServer.accountByName(name));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deleteRefusedByServerKeepsDialogAndAccount() {
        String name = loginNewAccount();
        // Changing the session's sign makes the server refuse the request, so the dialog stays
        // open and the account remains.
        TempData.getInstance().user.sign = "forged";
        LoginActivity login = accountPanel();
        click(login, "ald_delete_account");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialogView(dialog, "gowan_dialog_action").performClick();
        waitFor(() -> "bad sign".equals(lastToast()));
        assertTrue(dialog.isShowing());
        assertNotNull(GameServer.accountByName(name));
    }

    @Test
    public void deleteAccountWithoutSessionAsksToLogIn() {
        // The game starts but no one logs in, so there is no session to delete.
        startGame();
        LoginActivity login = accountPanel();
        click(login, "ald_delete_account");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Without a session the dialog asks the player to log in instead of offering the delete.
        assertEquals(string("ald_pleas_login"), dialogView(dialog, "gowan_dialog_content").getText().toString());
    }
}
