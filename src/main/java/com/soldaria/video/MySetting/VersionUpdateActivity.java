/*
 * Shows the version and notes of an update entry passed in as an extra, and the download button
 * fetches the file with xUtils into the storage root returned by FileUtil. The progress dialog
 * opened before the request is closed in onFinished, which xUtils calls after success, error or
 * cancel, so none of those branches closes it itself.
 */
package com.soldaria.video.MySetting;

import android.widget.TextView;

import com.soldaria.video.R;
import com.soldaria.video.bean.UpAppVo;
import com.soldaria.video.utils.BaseActivity;
import com.soldaria.video.utils.FileUtil;
import com.soldaria.video.utils.LogAndToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 版本更新
 */
@EActivity(R.layout.activity_version_update)
public class VersionUpdateActivity extends BaseActivity {
    @ViewById(R.id.toolbar_title)
    TextView toolbar_title;
    @ViewById(R.id.tv_version)
    TextView tv_version;
    @ViewById(R.id.tv_content)
    TextView tv_content;

    /**
     * Filled from the launching Intent; init and btn_download read it without a null check, so the
     * caller has to supply it.
     */
    @Extra
    UpAppVo.DataBean upAppVo;

    @AfterViews
    void init() {
        toolbar_title.setText("版本更新");
        tv_version.setText("最新版本：" + upAppVo.getVersion());
        tv_content.setText(upAppVo.getContent());
    }

    @Click(R.id.bt_back)
    public void bt_back() {
        onBackPressed();
    }

    @Click(R.id.btn_download)
    public void btn_download() {
        String url = upAppVo.getUrl();
        RequestParams params = new RequestParams("http://media.example/Uploads/" + url);
        // The saved file takes the last path segment of the server url, e.g. url "apk/app.apk" is
        // saved as app.apk in the storage root.
        params.setSaveFilePath(FileUtil.getSDRoot() + File.separator + new File(url).getName());
        showProgressDialog().setText("正在下载");
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // The toast includes the saved file's path so the user can find it.
                LogAndToastUtil.toast(VersionUpdateActivity.this, "下载完成", result.getPath());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogAndToastUtil.toast(VersionUpdateActivity.this, "下载失败，请检查网络和SD卡");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                closeProgressDialog();
            }
        });
    }
}
