// Stand-in for the VCamera SDK's log helper: forwards to android.util.Log.
package com.yixia.camera.util;

public class Log {

    private static final String TAG = "VCamera";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
