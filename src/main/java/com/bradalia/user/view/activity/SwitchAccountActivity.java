package com.bradalia.user.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bradalia.sdk.TempData;

/**
 * The float menu's "switch account": marks the switch and opens the account login. LoginFlow then
 * reports onLogout, and the game's next login() finishes the switch in SdkMain.showLogin.
 */
public class SwitchAccountActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set before the login screen starts, so it is already in place when that
        // login completes.
        TempData.getInstance().isSwitchAccountLogin = true;
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("type", LoginActivity.LoginViewEnum.ACCOUNT_LOGIN_VIEW.toString());
        startActivity(intent);
        // The screen closes at once, so it does not remain beneath the login screen.
        finish();
    }
}
