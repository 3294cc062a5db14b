/*
 * Holds process-wide user settings in static fields: the cookie string and the server address.
 * produceUrl builds request URLs by prefixing a relative path with that address. The singleton
 * instance carries no state of its own.
 */
package com.soldaria.video.utils;

/**
 * 当前用户对各种信息设置的管理类
 */
public class CurrentUserSettings {
    //    当前用户的cookies
    private static String cookies;
    public static String getCookies() {
        return cookies;
    }
    public static void setCookies(String cookies) {
        CurrentUserSettings.cookies = cookies;
    }
    private CurrentUserSettings(){
    }
    /**
     * 采用单例模式
     */
    private static CurrentUserSettings currentUserSettings;
    /**
     * Creates the instance lazily, checking for null again inside the class lock so concurrent
     * first calls create only one.
     */
    public static CurrentUserSettings getInstance(){
        //双重检查锁
        if (currentUserSettings==null){
            synchronized (CurrentUserSettings.class){
                if (currentUserSettings==null){
                    currentUserSettings= new CurrentUserSettings();
                }
            }
        }
        return currentUserSettings;
    }


    public static String produceUrl(String path){
        // Plain concatenation: an address ending in a slash plus "User/login" gives that address
        // followed by User/login. If setAddress was never called, the result starts with "null".
        return getAddress()+path;
    }


    //服务器地址
    private static String address;
    public static String getAddress() {
        return address;
    }
    public static void setAddress(String address) {
        CurrentUserSettings.address = address;
    }
}
