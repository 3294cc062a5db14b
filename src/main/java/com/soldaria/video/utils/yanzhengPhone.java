package com.soldaria.video.utils;

import android.text.TextUtils;

public class yanzhengPhone {

    /**
     * Null or empty input returns false. Otherwise the whole string must match, so "13800000000"
     * passes and "12800000000" fails.
     */
    public static boolean isMobileNO(String mobiles) {
        String telRegex = "[1][3578]\\d{9}";//"[1]"代表第1位为数字1，"[3578]"代表第二位可以为3、5、7、8中的一个，"\\d{9}"代表后面是0～9的数字，有9位。
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }
}
