/*
 * Lets the signed-in user change their password. After the views are bound, init takes the current
 * user record from the app singleton. The submit button then posts that user's id and token and
 * the two trimmed password fields to the modify-password endpoint. A reply code of 1 shows a fixed
 * success toast, any other code shows the server's own message, and a transport failure shows a
 * fixed network-error toast.
 */
package com.soldaria.video.MySetting;

import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.soldaria.video.MyApp;
import com.soldaria.video.R;
import com.soldaria.video.bean.UpdatePassWord;
import com.soldaria.video.bean.UserInfoVo;
import com.soldaria.video.interfaces.Urls;
import com.soldaria.video.utils.CurrentUserSettings;
import com.soldaria.video.utils.LogAndToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

@EActivity(R.layout.activity_updatepassword_avtivity)
public class UpdatepasswordAvtivity extends AppCompatActivity {
    @ViewById(R.id.et_pwd)
    EditText et_pwd;
    @ViewById(R.id.c_et_pwd)
    EditText c_et_pwd;
    @ViewById(R.id.btn_submit)
    Button btn_submit;
    /**
     * Set once in init, after view binding; request reads the id and token from it on every
     * submit, so it must be set before the button is pressed.
     */
    UserInfoVo.DataBean data;
    @AfterViews
    void init(){
        data = MyApp.getInstance().getUser_2();
    }
    @Click(R.id.btn_submit)
    public void btn_submit(){
        request();
    }

    public  void  request(){
        // The endpoint address comes from CurrentUserSettings.produceUrl applied to the
        // modify-password constant.
        RequestParams params = new RequestParams(CurrentUserSettings.produceUrl(Urls.MODIFYPASSWORD));
        params.addBodyParameter("id",data.getId()+"");
        params.addBodyParameter("token",data.getToken());
        // The first field is posted as pwd and the second as new_pwd; both are trimmed, so "  abc
        // " is sent as "abc", and empty fields are posted as empty strings.
        params.addBodyParameter("pwd",et_pwd.getText().toString().trim());
        params.addBodyParameter("new_pwd",c_et_pwd.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                    // onSuccess only means the HTTP call completed; a refusal shows the server's message.
                    UpdatePassWord updatePassWord = JSONArray.parseObject(result, UpdatePassWord.class);
                    if (updatePassWord.getCode() == 1) {
                        LogAndToastUtil.toast(UpdatepasswordAvtivity.this,"成功！");
                    } else {
                        LogAndToastUtil.toast(UpdatepasswordAvtivity.this, updatePassWord.getMsg());
                    }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogAndToastUtil.toast(UpdatepasswordAvtivity.this, "网络出错");
            }
            @Override
            public void onCancelled(CancelledException cex) {

            }
            @Override
            public void onFinished() {

            }
        });
    }
}
