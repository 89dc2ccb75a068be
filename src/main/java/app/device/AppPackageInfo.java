/*
 * Reads this app's package name, version name and label from PackageManager, catching lookup
 * failures and returning a fallback instead.
 */
package app.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppPackageInfo {

    public static String getPackageName(Context context) {
        String packageName = null;
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(
                    context.getPackageName(), 0);
            // A failed lookup is only logged, and null is returned.
            packageName = info.packageName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return packageName;
    }

    public static String getVersionName(Context context) {
        String versionName = null;
        PackageManager pm = context.getPackageManager();
        // With no PackageManager the result is "", whereas a failed lookup below leaves null.
        if (pm == null) {
            return "";
        }

        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    0);
            // Appending "" turns a null versionName into the text "null".
            versionName = pi.versionName + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getAppLabel(Context context) {
        PackageManager pm = context.getPackageManager();
        String label = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            label = packageInfo.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to "" when the package lookup fails.
        return label;
    }
}
