/*
 * Lets a user reset a password by proving ownership of a phone number with an SMS code, then
 * posting the new password to the server. Tapping tv_yanzheng requests a code through BmobSMS and
 * starts a 60-second countdown that keeps the button disabled. Tapping submit verifies the code,
 * and only on success shows a progress dialog and runs LoadDataTask. LoadDataTask posts the phone
 * and new password off the UI thread. On a success code it stores both in MyApp and returns to
 * LoginActivity. The timer, count and pd fields are shared between these callbacks on the UI
 * thread.
 */
package com.soldaria.video;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.sms.BmobSMS;
import cn.bmob.sms.exception.BmobException;
import cn.bmob.sms.listener.RequestSMSCodeListener;
import cn.bmob.sms.listener.VerifySMSCodeListener;

import com.alibaba.fastjson.JSONArray;
import com.soldaria.video.bean.UpdatePassWord;
import com.soldaria.video.interfaces.Urls;
import com.soldaria.video.utils.CoreActivity;
import com.soldaria.video.utils.CurrentUserSettings;
import com.soldaria.video.utils.LogAndToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yixia.camera.util.Log;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_forget_password)
public class ForgetPasswordActivity extends CoreActivity {
    @ViewById(R.id.et_user_name)
    EditText et_user_name;//手机号
    @ViewById(R.id.et_user_pwd)
    EditText et_user_pwd;
    @ViewById(R.id.et_user_verification)
    EditText et_user_verification;
    @ViewById(R.id.tv_yanzheng)
    TextView tv_yanzheng;

    /**
     * Created only by showDialog, which runs after a successful code check and before LoadDataTask
     * starts, so onPostExecute can always dismiss it.
     */
    ProgressDialog pd;
    private boolean progressShow;


    /**
     * Passing judge true makes LoginActivity stay on its form instead of jumping to the main
     * screen when saved credentials exist.
     */
    @Click(R.id.tv_login)
    public void tv_login(){
        LoginActivity_.intent(this).judge(true).start();
finish();
    }

    @Click(R.id.tv_yanzheng)
    public void tv_yanzheng() {
        yanzheng();
    }

    private void yanzheng() {
        final String Phone = et_user_name.getText().toString().trim();

        // Only the trimmed length is checked. "13800138000" (11 characters) sends the request,
        // while a 10-character entry only gets the toast and no SMS.
        if (Phone.length() == 11) {
            BmobSMS.requestSMSCode(this, Phone, "zb", new RequestSMSCodeListener() {
                @Override
                public void done(Integer smsId, BmobException ex) {
                    if (ex == null) {// 验证码发送成功
                        LogAndToastUtil.toast(ForgetPasswordActivity.this, "短信已发送");
                        // Disabling the button stops repeat requests during the countdown. It
                        // comes back through onFinish or a failed code check.
                        tv_yanzheng.setEnabled(false);
                        countDownTimer();
                    } else {
                        LogAndToastUtil.toast(ForgetPasswordActivity.this, "验证码发送失败");
                    }
                }
            });

        } else LogAndToastUtil.toast(ForgetPasswordActivity.this, "请输入正确的手机号！");
    }
    private void countDownTimer() {
        // A code asked again after a failed check restarts the countdown instead of running a second one.
        if (timer != null) {
            timer.cancel();
        }
        // The tick counter is reset here because a restarted timer would otherwise continue from
        // the old value.
        count = 60;
        timer = new CountDownTimer(60000, 1000) {

            //在倒计时期间，会计算总时间，按每秒划分，每一次会调用onTick方法。本例中即每秒调用一次
            @Override
            public void onTick(long l) {
                // Each roughly one-second tick lowers count by one and shows it, so the first tick
                // shows "59s". The guard keeps the display from going below zero.
                if (count != 0) {
                    count--;
                    tv_yanzheng.setText(count + "s");
                }
            }

            //倒计时结束后调用
            @Override
            public void onFinish() {
                // On expiry count is reset for the next run, and the button is re-enabled and
                // relabelled to ask for a code again.
                count = 60;
                tv_yanzheng.setText(count + "s");
                tv_yanzheng.setEnabled(true);
                tv_yanzheng.setText("获取验证码");
            }
        }.start();

    }

    int count = 60;
    CountDownTimer timer;
    @Click(R.id.bt_login_submit)
    public void bt_login_submit() {
        // The password sent to the server is read from et_user_verification, and the SMS code
        // checked is read from et_user_pwd. Only the phone and password are tested for emptiness.
        final String name = et_user_name.getText().toString().trim();
        final String pwd = et_user_verification.getText().toString().trim();
        final String code = et_user_pwd.getText().toString().trim();

        if (name == null || name.length() == 0 || pwd == null || pwd.length() == 0) {
            LogAndToastUtil.toast(ForgetPasswordActivity.this, "帐号或密码不能为空", "");
            if (pd != null) {
                pd.dismiss();
            }
        }else {

            // Verification is asynchronous. The reset request is started only inside the success
            // callback, so no password is posted for a wrong code.
            BmobSMS.verifySmsCode(ForgetPasswordActivity.this,name,code, new VerifySMSCodeListener() {

                @Override
                public void done(BmobException ex) {
                    if (ex==null){//短信验证码已验证成功
                        Log.i("bmob", "验证通过");
                        showDialog();
                        new LoadDataTask(ForgetPasswordActivity.this, name, pwd).execute();

                    }else{
                        // Re-enabling the button lets the user ask for a new code. The restarted
                        // countdown then replaces the running one.
                        tv_yanzheng.setEnabled(true);
                        Log.i("bmob", "验证失败：code ="+ex.getErrorCode()+",msg = "+ex.getLocalizedMessage());
                        LogAndToastUtil.toast(ForgetPasswordActivity.this, "验证码输入失败", "");
                    }
                }
            });



        }


    }

    @AfterViews
    void init() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks from updating tv_yanzheng after the activity is gone.
        if (timer != null) {
            timer.cancel();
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
    public class LoadDataTask extends AsyncTask<String, Void, UpdatePassWord> {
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
        protected void onPostExecute(UpdatePassWord updatePassWord) {
            super.onPostExecute(updatePassWord);
            if (updatePassWord != null) {
                // A code of 1 means the reset succeeded. Any other code shows the server message
                // and re-enables the code button for another try.
                if (updatePassWord.getCode() == 1) {
                    LoginActivity_.intent(ForgetPasswordActivity.this).judge(true).start();
                    finish();
                    pd.dismiss();
                    LogAndToastUtil.toast(ForgetPasswordActivity.this, updatePassWord.getMsg(), "");
                    // Storing the phone and new password in MyApp lets LoginActivity prefill its
                    // fields in init and onResume.
                    MyApp.getInstance().setUserName(et_user_name.getText().toString().trim());
                    MyApp.getInstance().setPassword(et_user_verification.getText().toString().trim());
                } else {
                    LogAndToastUtil.toast(ForgetPasswordActivity.this, updatePassWord.getMsg(), "");
                    pd.dismiss();

                    tv_yanzheng.setEnabled(true);
                }
            } else {
                // A null result comes from any exception in doInBackground and is reported to the
                // user as a network error.
                pd.dismiss();
                LogAndToastUtil.toast(ForgetPasswordActivity.this, "网络出错", "");
            }
        }

        @Override
        protected UpdatePassWord doInBackground(String... strings) {
            try {
                // sendSync blocks until the response arrives, which is why it runs only on the
                // AsyncTask background thread.
                ResponseStream stream = httpUtils.sendSync(HttpRequest.HttpMethod.POST,
                        CurrentUserSettings.produceUrl(Urls.FORGETPWD), getPostParams(name, pwd));
                String res = stream.readString();
                UpdatePassWord updatePassWord = JSONArray.parseObject(res, UpdatePassWord.class);
                return updatePassWord;

            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

    }


    /**
     * 弹出加载圈
     */
    private void showDialog() {
        // progressShow is set when the dialog appears and cleared if the user cancels it with
        // back.
        progressShow = true;
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressShow = false;
            }
        });
        pd.setMessage("正在找回");
        pd.show();
    }
}
