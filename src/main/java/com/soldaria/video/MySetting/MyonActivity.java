/*
 * Shows the about screen and checks for a newer app version as soon as views are bound.
 * checkVersion fetches the version list, and its onFinished compares the last entry's version with
 * the installed version code; when the server's is larger it marks mv_update and stores that entry
 * in upAppData. A tap on mv_update opens the update screen with upAppData, or shows an up-to-date
 * toast while it is still null, which is also the case while the request is in flight.
 */
package com.soldaria.video.MySetting;

import android.view.View;
import android.widget.TextView;

import com.ada.utils.AndroidUtils;
import com.alibaba.fastjson.JSONArray;
import com.soldaria.video.LoginActivity_;
import com.soldaria.video.R;
import com.soldaria.video.bean.UpAppVo;
import com.soldaria.video.event.CloseEvent;
import com.soldaria.video.interfaces.Urls;
import com.soldaria.video.utils.BaseActivity;
import com.soldaria.video.utils.CurrentUserSettings;
import com.soldaria.video.utils.LogAndToastUtil;
import com.soldaria.video.utils.MyView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 关于我们
 */
@EActivity(R.layout.activity_myon)
public class MyonActivity extends BaseActivity {
    @ViewById(R.id.toolbar_title)
    TextView toolbar_title;

    @ViewById(R.id.tv_Editor)
    TextView tv_Editor;

    @ViewById(R.id.mv_update)
    MyView mv_update;

    /**
     * Null until checkVersion finds a newer version; mv_update reads it to choose between the
     * update screen and the toast.
     */
    UpAppVo.DataBean upAppData;

    @Click(R.id.bt_back)
    public void bt_back() {
        onBackPressed();
    }

    @AfterViews
    void init() {
        toolbar_title.setText(R.string.on_video);
        tv_Editor.setVisibility(View.GONE);
        checkVersion();
    }

    @Click(R.id.mv_update)
    public void mv_update() {
        if (upAppData != null) {
            VersionUpdateActivity_.intent(this).upAppVo(upAppData).start();
        } else {
            LogAndToastUtil.toast(this, "已经是最新版本了", "");
        }
    }

    @Click(R.id.ll_set_drop_out)
    public void ll_set_drop_out() {
        // Posts CloseEvent on the default EventBus for any subscribed screens, opens login with
        // judge set to true, then finishes this activity.
        EventBus.getDefault().post(new CloseEvent());
        LoginActivity_.intent(this).judge(true).start();
        finish();
    }

    public void checkVersion() {
        RequestParams params = new RequestParams(CurrentUserSettings.produceUrl(Urls.UPDATEAPP));

        // A cached response up to 60 seconds old (1000 × 60 ms) may be used instead of a new
        // request.
        params.setCacheMaxAge(1000 * 60l);
        x.http().get(params, new Callback.CacheCallback<String>() {

            private boolean hasError = false;
            private String result = null;

            @Override
            public boolean onCache(String result) {
                // 信任缓存数据, 不再发起网络请求
                this.result = result;
                // Returning true accepts the cached body so no network call is made; onFinished
                // still parses it.
                return true;
            }

            @Override
            public void onSuccess(String result) {
                // A null body does not overwrite a result kept from the cache.
                if (result != null) {
                    this.result = result;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {


                //获取版本号
                String vernum = AndroidUtils.getAppVersionCode(MyonActivity.this);
                // Parses only when no error occurred and some body was kept. The last list entry
                // is taken as the newest, and both versions are compared as integers: server 12
                // against installed 10 gives 12 > 10, so the badge number is set to 1 and that
                // entry is stored; an equal or lower version sets -1.
                if (!hasError && result != null) {
                    // 成功获取数据

                    UpAppVo upApp = JSONArray.parseObject(result, UpAppVo.class);
                    List<UpAppVo.DataBean> list = upApp.getData();
                    String Edition = list.get(list.size() - 1).getVersion();
                    Integer edit = Integer.parseInt(Edition);
                    Integer code = Integer.parseInt(vernum);
                    if (edit > code) {
                        mv_update.setNum(1);
                        upAppData = list.get(list.size() - 1);

                    } else {
                        mv_update.setNum(-1);
                    }
                }

            }
        });
    }
}
