/*
 * Signs a user in against the server and routes to the main screen. On start it prefills the form
 * from MyApp's stored name and password and sets the server address. It skips straight to
 * MainActivity when stored credentials and a stored user exist, unless the judge extra is true.
 * Submitting posts the credentials through LoadDataTask off the UI thread. On a success code the
 * account data is saved and the credentials are copied back into MyApp for the next launch.
 * onResume repeats the prefill so returning to this screen shows the latest stored values.
 */
package com.soldaria.video;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.soldaria.video.bean.UserInfoVo;
import com.soldaria.video.interfaces.Urls;
import com.soldaria.video.utils.AccountInfo;
import com.soldaria.video.utils.CoreActivity;
import com.soldaria.video.utils.CurrentUserSettings;
import com.soldaria.video.utils.LogAndToastUtil;
import com.soldaria.video.utils.MySharedPreference;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login)
public class LoginActivity extends CoreActivity {

    @ViewById(R.id.et_user_name)
    EditText et_user_name;//姓名
    @ViewById(R.id.et_user_pwd)
    EditText et_user_pwd;//密码
    ProgressDialog pd;//加载
    private boolean progressShow;
    /**
     * Set true by ForgetPasswordActivity so a freshly reset account stays on this form instead of
     * auto-entering MainActivity.
     */
    @Extra
    boolean judge;

    @Click(R.id.tv_forgot_password)
    public void tv_forgot_password() {
        ForgetPasswordActivity_.intent(this).start();
    }

    @AfterViews
    void init() {
        String Userstr = null;
        String Password = null;
        //默认显示账号 密码
        if (MyApp.getInstance().getUserName() != null) {
            Userstr = MyApp.getInstance().getUserName();
        }
        if (MyApp.getInstance().getPassword() != null) {
            Password = MyApp.getInstance().getPassword();
        }

        if (Userstr != null) {
            et_user_name.setText(Userstr);//账号
        }
        if (Password != null) {
            et_user_pwd.setText(Password);
        }

        // The server address must be set before any LoadDataTask builds its URL through
        // produceUrl.
        String serviceAddress = MySharedPreference.getServiceAddress(this);
        CurrentUserSettings.getInstance().setAddress(serviceAddress);
        // Auto-login needs a non-empty stored name and password plus a non-null getUser_2. If any
        // is missing, the form is left for manual entry.
        if (Userstr != null && Userstr.length() > 0 && Password != null && Password.length() > 0 && MyApp.getInstance().getUser_2() != null) {
            if (judge) {

            } else {
                MainActivity_.intent(this).start();
                finish();
            }

        }

    }


    @Click(R.id.tv_registered)
    public void tv_registered() {
        RegisterActivity_.intent(this).start();

    }

    @Click(R.id.bt_login_submit)
    public void bt_login_submit() {

        String name = et_user_name.getText().toString().trim();
        String pwd = et_user_pwd.getText().toString().trim();
        // The dialog is shown before validation, so empty input dismisses it immediately after
        // showing the toast.
        showDialog();

        if (name == null || name.length() == 0 || pwd == null || pwd.length() == 0) {
            pd.dismiss();
            LogAndToastUtil.toast(LoginActivity.this, "帐号或密码不能为空", "");
        } else {
            new LoadDataTask(LoginActivity.this, name, pwd).execute();

        }


    }


    /**
     * 获得post请求的参数
     */
    private RequestParams getPostParams(String name, String pwd) {
        // Builds the form body with fields "name" and "pwd" that LoadDataTask posts.
        RequestParams params = new RequestParams();

        params.addBodyParameter("name", name);
        params.addBodyParameter("pwd", pwd);

        return params;
    }


    /**
     * Parameters given to execute are ignored. The request uses the name and pwd captured by the
     * constructor.
     */
    public class LoadDataTask extends AsyncTask<String, Void, UserInfoVo> {
        HttpUtils httpUtils = new HttpUtils();
        private Context context;
        private String name;
        private String pwd;


        public LoadDataTask(Context con, String name, String pwd) {
            this.context = con;
            this.name = name;
            this.pwd = pwd;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(UserInfoVo userInfoVo) {
            super.onPostExecute(userInfoVo);
            if (userInfoVo != null) {
                if (userInfoVo.getCode() == 1) {
                    MainActivity_.intent(LoginActivity.this).start();
                    finish();
                    pd.dismiss();
                    LogAndToastUtil.toast(LoginActivity.this, userInfoVo.getMsg(), "");
                    // Copying the typed credentials into MyApp lets init and onResume prefill them
                    // and enables auto-login next launch.
                    MyApp.getInstance().setUserName(et_user_name.getText().toString().trim());
                    MyApp.getInstance().setPassword(et_user_pwd.getText().toString().trim());
                } else {
                    LogAndToastUtil.toast(LoginActivity.this, userInfoVo.getMsg(), "");
                    pd.dismiss();
                }
            } else {
                pd.dismiss();
                LogAndToastUtil.toast(LoginActivity.this, "网络出错", "");
            }
        }

        @Override
        protected UserInfoVo doInBackground(String... strings) {
            // Stays null if the request or parsing throws. onPostExecute then reports a network
            // error.
            UserInfoVo userInfo1 = null;
            try {
                ResponseStream stream = httpUtils.sendSync(HttpRequest.HttpMethod.POST, CurrentUserSettings.produceUrl(Urls.LOGIN_CHECK), getPostParams(name, pwd));
                String res = stream.readString();
                userInfo1 = JSONArray.parseObject(res, UserInfoVo.class);
                //存入本地
                if (userInfo1.getCode() == 1) {
                    AccountInfo.saveAccount(LoginActivity.this, userInfo1.getData());
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            return userInfo1;

        }
    }


    /**
     * 弹出加载圈
     */
    private void showDialog() {
        progressShow = true;
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressShow = false;
            }
        });
        pd.setMessage("正在登录");
        pd.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the prefill from init so values stored while another screen was in front appear
        // when this one resumes.
        String Userstr = null;
        String Password = null;
        if (MyApp.getInstance().getUserName() != null) {
            Userstr = MyApp.getInstance().getUserName();
        }
        if (MyApp.getInstance().getPassword() != null) {
            Password = MyApp.getInstance().getPassword();
        }
        if (Userstr != null) {
            et_user_name.setText(Userstr);//账号
        }
        if (Password != null) {
            et_user_pwd.setText(Password);
        }
    }
}
