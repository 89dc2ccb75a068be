// Stand-in for Facebook sharing (no Facebook package is served here): nothing is posted; a share
// logs what it got, keeps it in lastContent / lastText for tests (which set them back to null to
// reset) and reports success.
package com.facebook.share;

import android.app.Activity;
import android.util.Log;

public class ShareApi {

    public static Object lastContent;
    public static String lastText;

    public static boolean share(Activity activity, Object content, String text) {
        Log.i("FacebookShare", "shared " + content + " with text: " + text);
        lastContent = content;
        lastText = text;
        return true;
    }
}
