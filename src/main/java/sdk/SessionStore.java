/*
 * Persists login sessions to a local SQLite table named session, one row per encoded user name.
 * getInstance opens the writable database once, using the first Context it is given. saveSession
 * turns a Session into column values, encoding the name and password with ParamEncoder and
 * stamping the current time, then updates the matching row or inserts a new one. The schema is
 * version 1, and an upgrade drops the table with all its rows.
 */
package sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bradalia.sdk.Session;

import app.crypto.ParamEncoder;

public class SessionStore {

    private static SessionStore instance = null;
    private SQLiteDatabase database = null;

    private SessionStore(Context context) {
        SQLiteOpenHelper helper = new SessionDbHelper(context);
        database = helper.getWritableDatabase();
    }

    public static SessionStore getInstance(Context context) {
        if (instance == null) {
            instance = new SessionStore(context);
        }
        return instance;
    }


    private ContentValues toContentValues(Session session) {
        // A null session yields null, but saveSession rejects null before calling this.
        if (session == null) {
            return null;
        }
        final ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", session.sessionId);
        contentValues.put("user_name", ParamEncoder.encodeParam(session.userName));
        contentValues.put("password", ParamEncoder.encodeParam(session.password));
        // The login type is stored in the auto_login column.
        contentValues.put("auto_login", session.loginType);
        contentValues.put("last_login_time", System.currentTimeMillis());
        return contentValues;
    }

    public boolean saveSession(Session session) {
        // Returns false and writes nothing for a null session or an unopened database.
        if (session == null || database == null) {
            return false;
        }
        ContentValues value = toContentValues(session);
        // An upsert keyed on the encoded user name, as the column stores it. When nothing matches,
        // a new row is inserted.
        long result = database.update("session", value, "user_name=?", new String[] {value.getAsString("user_name")});
        // update returns the number of rows changed, so zero means no row has this encoded name
        // yet. insert returns -1 on failure, which also makes the result false.
        if (result <= 0) {
            result = database.insert("session", null, value);
        }
        return result > 0;
    }

    class SessionDbHelper extends SQLiteOpenHelper {

        public SessionDbHelper(Context context) {
            super(context, "user_db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists session ( _id integer primary key autoincrement , user_id String, user_name String, password String , auto_login integer, last_login_time long );");
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("android__log", "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS session");
            onCreate(db);
        }
    }
}
