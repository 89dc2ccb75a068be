/*
 * Acts as the host game: onCreate inits the SDK with a callback that records each SDK callback as
 * a line in events and prints it, and a successful init asks the SDK for login at once. Every
 * lifecycle method calls super first and then forwards to the SDK with this activity, so the SDK
 * sees calls in the order the platform delivers them.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bradalia.sdk.BradaliaSDKManger;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the game's part: it calls the SDK the way a game does (init in onCreate, lifecycle and
 * onActivityResult forwarded, login once init finishes) and prints each SDK callback.
 */
public class GameActivity extends Activity {

    /** Every SDK callback, in order, as printed. */
    public final List<String> events = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BradaliaSDKManger.getInstance().init(this, new BradaliaSDKManger.SDKCallback() {
            @Override
            public void onInitFinished(boolean success) {
                report("onInitFinished " + success);
                // Login follows only a successful init, so a failed init leaves the login screen
                // unopened and startGame's wait for a started activity times out.
                if (success) {
                    BradaliaSDKManger.getInstance().login(GameActivity.this);
                }
            }

            @Override
            public void onLoginFinished(boolean success, String userJson) {
                // The user JSON follows after one space, which ThirdPartyLoginTest strips by a
                // fixed prefix length.
                report("onLoginFinished " + success + " " + userJson);
            }

            @Override
            public void onLogout() {
                report("onLogout");
            }

            @Override
            public void onExit(boolean exit) {
                report("onExit " + exit);
            }

            @Override
            public void onPayFinished(boolean success) {
                report("onPayFinished " + success);
            }
        });
    }

    private void report(String event) {
        events.add(event);
        System.out.println("[game] " + event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BradaliaSDKManger.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BradaliaSDKManger.getInstance().onResume(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes are forwarded with the flag first and the activity second, unlike the
        // other forwards.
        BradaliaSDKManger.getInstance().onWindowFocusChanged(hasFocus, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BradaliaSDKManger.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BradaliaSDKManger.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BradaliaSDKManger.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of screens the SDK started from this activity reach it only through this
        // forward.
        BradaliaSDKManger.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
