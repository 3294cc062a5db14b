/*
 * Application subclass that stores itself in a static field on creation, sets up xUtils and the
 * image loader, and wraps the app's preference reads and writes. getInstance and
 * displayImageOptions are usable only after onCreate has run. initialise writes the default
 * service address and makes a directory on external storage; initialiseInUIThread reads the saved
 * address into CurrentUserSettings, so it should follow initialise. User name and password live in
 * the "login" preferences file, while the logged-in user is a JSON string in AccountInfo's file.
 */
package com.soldaria.video;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.soldaria.video.bean.UserInfoVo;
import com.soldaria.video.utils.AccountInfo;
import com.soldaria.video.utils.CurrentUserSettings;
import com.soldaria.video.utils.MySharedPreference;

import org.xutils.x;

import java.io.File;

public class MyApp extends Application {
    private static MyApp instance;
    public static DisplayImageOptions displayImageOptions;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that any code running later in the process can reach the application
        // through getInstance.
        instance = this;
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Failed loads show the error image, and both the memory and disk caches are on, so a
        // repeated image URL can be served from cache.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.webview_load_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * 后台初始化：写入默认服务地址，建立水印图片的目录
     */
    public void initialise() {
        MySharedPreference.initServiceAddress(this);
        // mkdirs returns false when the directory already exists, and that result is ignored, so
        // repeated calls are harmless.
        new File("/sdcard/WeiXinRecordedDemo").mkdirs();
    }

    /**
     * 主线程初始化：使用保存的服务地址
     */
    public void initialiseInUIThread() {
        CurrentUserSettings.setAddress(MySharedPreference.getServiceAddress(this));
    }

    private SharedPreferences login() {
        return getSharedPreferences("login", MODE_PRIVATE);
    }

    public String getUserName() {
        return login().getString("userName", null);
    }

    public void setUserName(String userName) {
        // commit writes synchronously and returns only once the value is stored, unlike apply.
        login().edit().putString("userName", userName).commit();
    }

    public String getPassword() {
        return login().getString("password", null);
    }

    public void setPassword(String password) {
        login().edit().putString("password", password).commit();
    }

    /**
     * 登录时保存的用户，没有则为 null
     */
    public UserInfoVo.DataBean getUser_2() {
        String user = getSharedPreferences(AccountInfo.FILE, MODE_PRIVATE).getString(AccountInfo.USER, null);
        // Returns null when nothing was saved under AccountInfo.USER; otherwise the JSON written
        // by AccountInfo.saveAccount is parsed back into a DataBean.
        return user == null ? null : JSON.parseObject(user, UserInfoVo.DataBean.class);
    }

    public void toms(String msg, boolean isLong) {
        // isLong picks LENGTH_LONG over LENGTH_SHORT; the toast uses the application context, so
        // no activity is needed.
        Toast.makeText(this, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
