/*
 * Shows short toasts, and can also write a debug log line under a fixed tag.
 */
package com.soldaria.video.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

/**
 * 日志和提示
 */
public class LogAndToastUtil {
    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 提示 msg，log 不为空时同时写入日志
     */
    public static void toast(Context context, String msg, String log) {
        toast(context, msg);
        // TextUtils.isEmpty is true for both null and "", so passing null as log just skips
        // logging.
        if (!TextUtils.isEmpty(log)) {
            Log.d("LogAndToastUtil", log);
        }
    }
}
