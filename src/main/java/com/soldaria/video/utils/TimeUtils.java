/*
 * Formats milliseconds as mm:ss, truncating to whole seconds. Example: 61999 gives "01:01".
 */
package com.soldaria.video.utils;

import com.soldaria.video.utils.Function.CommonFunction;

public class TimeUtils {

    // 毫秒格式化为 mm:ss
    public static String long2String(long millis) {
        return CommonFunction.FormatRecordTime((int) (millis / 1000));
    }
}
