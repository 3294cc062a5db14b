/*
 * Reads and writes boolean flags in the "welcomePage" preferences file. FIRST_OPEN is a key
 * provided for callers to use.
 */
package com.soldaria.video.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static final String spFileName = "welcomePage";// 存储文件名
    public static final String  FIRST_OPEN   ="first_open";
    public static Boolean getBoolean(Context context, String strKey, Boolean strDefault) {
        SharedPreferences setPreferences = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        // Returns strDefault when the key is absent.
        Boolean result= setPreferences.getBoolean(strKey, strDefault);
        return result;
    }

    public static void putBoolean(Context context, String strKey, Boolean strData) {
        SharedPreferences activityPreferences = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = activityPreferences.edit();
        editor.putBoolean(strKey, strData);
        // commit writes synchronously, so a getBoolean right after this call sees the new value.
        editor.commit();
    }

}
