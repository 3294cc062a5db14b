package com.soldaria.video.utils;

import java.util.Locale;

public class TimeUtils {

    // 毫秒格式化为 mm:ss
    public static String long2String(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
