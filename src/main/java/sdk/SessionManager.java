/*
 * Holds the current login Session in a process-wide singleton that the holder-class idiom creates
 * lazily. restoreSession builds a new session from the saved user name, password and login type in
 * preferences only when none is held, so it never overwrites an existing session.
 */
package sdk;

import android.content.Context;

import com.bradalia.sdk.Session;

import app.util.PrefsHelper;

public class SessionManager {

    public static String USER_NAME_KEY = "user_name";
    public static String PASSWORD_KEY = "password";
    public static String LOGIN_TYPE_KEY = "login_type";

    public Session session = null;

    private SessionManager() {
    }

    private static class SessionHolder{
        private static final SessionManager INSTANCE = new SessionManager();
    }

    public static SessionManager getInstance() {
        return SessionHolder.INSTANCE;
    }

    public void restoreSession(Context context) {
        if (session == null) {
            session = new Session();
            session.userName = PrefsHelper.getString(context, USER_NAME_KEY);
            session.password = PrefsHelper.getString(context, PASSWORD_KEY);
            session.loginType = PrefsHelper.getInt(context, LOGIN_TYPE_KEY);
        }
    }

}
