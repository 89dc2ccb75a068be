/*
 * Lazily creates one shared instance whose show passes an empty string to the callback, whether or
 * not the static ok flag is set.
 */
package app.support;

import android.content.Context;

import app.callback.StringCallback;

public class Notifier {

    private static Notifier notifier;
    static boolean ok = false;

    public static Notifier getInstance() {
        if (null == notifier) {
            notifier = new Notifier();
            ok = false;
        }

        return notifier;
    }

    public void show(Context ctx, StringCallback callback) {
        if (ok) {
            callback.onResult("");
        } else {
            callback.onResult("");
        }
    }
}
