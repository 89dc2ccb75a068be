/*
 * Returns the absolute path of the app's top-level external files directory.
 */
package app.util;

import android.content.Context;

/**
 * 外存地址
 */
public class ExternalPaths {

    public static String getExternalDirPath(Context ctx, String name)  {
        return ctx.getExternalFilesDir(null).getAbsolutePath();
    }

}
