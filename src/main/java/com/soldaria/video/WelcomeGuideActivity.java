/*
 * The enter button sets the first-open flag to false, starts LoadingActivity_, and finishes this
 * page so it is not left on the back stack.
 */
package com.soldaria.video;

import com.soldaria.video.utils.CoreActivity;
import com.soldaria.video.utils.SharedPreferencesUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * 首次打开的欢迎页，结束后按正常启动流程进入登录
 */
@EActivity(R.layout.activity_welcome_guide)
public class WelcomeGuideActivity extends CoreActivity {

    @Click(R.id.btn_enter)
    public void btn_enter() {
        SharedPreferencesUtil.putBoolean(this, SharedPreferencesUtil.FIRST_OPEN, false);
        LoadingActivity_.intent(this).start();
        finish();
    }
}
