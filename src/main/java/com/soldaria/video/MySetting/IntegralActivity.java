/*
 * Shows the current user's points. init hides the editor label, sets the toolbar text, takes the
 * logged-in user from MyApp and at once calls findUserIntegral. That method posts the user's token
 * and id, and on success writes the returned value into the ed_nicename field.
 */
package com.soldaria.video.MySetting;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.soldaria.video.MyApp;
import com.soldaria.video.R;
import com.soldaria.video.bean.UpdatePassWord;
import com.soldaria.video.bean.UserInfoVo;
import com.soldaria.video.interfaces.Urls;
import com.soldaria.video.utils.CoreActivity;
import com.soldaria.video.utils.CurrentUserSettings;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的积分
 */
@EActivity(R.layout.activity_integral)
public class IntegralActivity extends CoreActivity {
    @ViewById(R.id.toolbar_health_right)
    TextView toolbar_health_right;
    @ViewById(R.id.tv_Editor)
    TextView tv_Editor;
    @ViewById(R.id.ed_nicename)
    EditText ed_nicename;



    /**
     * Taken from MyApp in init. getIntegralParams reads the token and id from it, so findUserIntegral
     * must only run after init has assigned it.
     */
    UserInfoVo.DataBean userinfo = null;//用户信息

    @AfterViews
    void init(){
        tv_Editor.setVisibility(View.GONE);
        toolbar_health_right.setText(R.string.mv_integral);
        userinfo = MyApp.getInstance().getUser_2();
        findUserIntegral();
    }
    @Click(R.id.ll_set_drop_out)
    public void ll_set_drop_out(){

    }
    @Click(R.id.bt_back)
    public void bt_back() {
        onBackPressed();
    }
    /**
     * 我的积分
     */
    public void findUserIntegral() {
        // Asynchronous xUtils POST; the callbacks arrive later, so the field keeps its layout text
        // until onSuccess runs.
        x.http().post(getIntegralParams(), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                // The response is parsed into UpdatePassWord and only its data value is shown; a
                // body that parses to null leaves the field unchanged.
                UpdatePassWord updatePassWord = JSONArray.parseObject(result, UpdatePassWord.class);
                if (updatePassWord != null) {
                    ed_nicename.setText(  updatePassWord.getData() + "");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                // A failed request only shows a long toast; the field keeps its previous text.
                Toast.makeText(x.app(), "网络出错", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Builds the form body from userinfo; the numeric id becomes a string by appending an empty
     * string.
     */
    private RequestParams getIntegralParams() {

        RequestParams params = new RequestParams(CurrentUserSettings.produceUrl(Urls.FINDUSERINTEGRAL));
        params.addBodyParameter("token", userinfo.getToken());
        params.addBodyParameter("user_id", userinfo.getId() + "");
        return params;
    }
}
