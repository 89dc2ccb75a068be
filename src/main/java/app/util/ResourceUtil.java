package app.util;

import android.content.Context;

/**
 * Looks resources up by name in the SDK's package.
 */
public class ResourceUtil {

    /**
     * This returns 0 when the package has no resource of that type and name.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * This is the same lookup as getResourceId under a second name.
     */
    public static int getResId(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }

    /**
     * The text of the named string resource, "" when there is none.
     */
    public static String getString(Context context, String name) {
        int id = getResourceId(context, "string", name);
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * This is the same as getString, so a missing resource also gives "".
     */
    public static String getResString(Context context, String name) {
        return getString(context, name);
    }
}
