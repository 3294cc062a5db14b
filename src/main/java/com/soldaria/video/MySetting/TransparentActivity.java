/*
 * Share sets RESULT_OK with an empty Intent and finishes; close finishes without setting a result,
 * so the caller receives the default RESULT_CANCELED.
 */
package com.soldaria.video.MySetting;

import android.content.Intent;

import com.soldaria.video.R;
import com.soldaria.video.utils.CoreActivity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * 主页中间按钮打开的透明页：选择分享时带数据返回，关闭时不带
 */
@EActivity(R.layout.activity_transparent)
public class TransparentActivity extends CoreActivity {

    @Click(R.id.tv_share)
    public void tv_share() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Click(R.id.tv_close)
    public void tv_close() {
        finish();
    }
}
