/*
 * Writes the logged-in user as JSON under USER in the FILE preferences; MyApp.getUser_2 reads the
 * same keys back, so both sides must use these constants.
 */
package com.soldaria.video.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.soldaria.video.bean.UserInfoVo;

/**
 * 保存登录用户信息
 */
public class AccountInfo {
    public static final String FILE = "account";
    public static final String USER = "user";

    public static void saveAccount(Context context, UserInfoVo.DataBean user) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                .putString(USER, JSON.toJSONString(user)).commit();
    }
}
