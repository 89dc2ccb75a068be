package com.bradalia.user.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.bradalia.user.view.fragment.AccountBindMainFragment;

/**
 * Hosts the account bind fragments, one at a time, in the content view.
 */
public class AccountBindActivity extends Activity {

    /**
     * This is the fragment that results are forwarded to. showFragment keeps it in step with every
     * replace.
     */
    private Fragment shownFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(AccountBindMainFragment.newInstance());
    }

    public void showFragment(Fragment fragment) {
        shownFragment = fragment;
        // commit runs the replace later, so shownFragment already names the new fragment before
        // that fragment is attached.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /**
     * The channels start their sign-in from this activity; the shown fragment hands the result to
     * the channel that started it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is null only until the first showFragment call, and onCreate makes that call.
        if (shownFragment != null) {
            shownFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
