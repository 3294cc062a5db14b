/*
 * Small static helpers: a null-or-empty string check, a main-thread check that compares loopers,
 * and mm:ss formatting.
 */
package com.soldaria.video.utils.Function;

import android.os.Looper;

import java.util.Locale;

public class CommonFunction {

    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    public static boolean IsInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // 秒数格式化为 mm:ss
    public static String FormatRecordTime(int seconds) {
        // Minutes are not capped at 59. Example: 3725 seconds gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
