// Stand-in for the ada utility library: reads the app's own version from the PackageManager.
package com.ada.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidUtils {

    /** The manifest's versionCode as text, or "" if the package cannot be read. */
    public static String getAppVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
