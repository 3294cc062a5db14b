/*
 * Reads and seeds the stored server address in a private SharedPreferences file, whose name comes
 * from a string resource. initServiceAddress writes the bundled default address only when none is
 * stored. getServiceAddress then returns the stored value, or an empty string if none exists.
 */
package com.soldaria.video.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.soldaria.video.R;

/**
 *   获取MySharedPreferences工具类
 */
public class MySharedPreference {

    /**
     * This field is overwritten with the last value read by getServiceAddress.
     */
    private static String serviceAddress;

    public static SharedPreferences getMySharedPreferences(Context context){
        String service_setting = context.getResources().getString(R.string.service_setting);
        SharedPreferences sharedPreferences = context.getSharedPreferences(service_setting, Context.MODE_PRIVATE);
        return sharedPreferences;
    }

//    获取服务地址
    public static String getServiceAddress(Context context){
        // Returns an empty string when the key has never been written, which is what
        // initServiceAddress checks for.
        serviceAddress = getMySharedPreferences(context).getString("currentAddress", "");
        return serviceAddress;
    }

//    初始化service地址
    public static void initServiceAddress(Context context){
        SharedPreferences sharedPreferences = getMySharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        String serviceAddress = getServiceAddress(context);
        // An existing non-empty address is never overwritten, so one saved by the user survives
        // later calls.
        if (TextUtils.isEmpty(serviceAddress)){
            String currentAddress = context.getResources().getString(R.string.local_current_service_address);
            edit.putString("currentAddress",currentAddress);
            // commit writes synchronously, so a read right after this call sees the default.
            edit.commit();
        }
    }
}
