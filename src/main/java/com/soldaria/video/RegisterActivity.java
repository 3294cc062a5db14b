/*
 * Registers an account in two stages: an SMS code check through BmobSMS, then a POST to the
 * register endpoint. Tapping tv_yanzheng requests a code for an 11-character phone; on success it
 * disables itself and runs a 60-second countdown that enables it again. bt_login_submit checks the
 * fields, verifies the code with BmobSMS, and on success shows a progress dialog and starts
 * LoadDataTask. That task posts phone and password off the main thread and parses the reply into
 * UserInfoVo. onPostExecute closes the dialog in every branch; on code 1 it stores the credentials
 * on MyApp and moves to the login screen.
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
import com.soldaria.video.bean.UserInfoVo;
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

@EActivity(R.layout.activity_register)
public class RegisterActivity extends CoreActivity {

    /**
     * Set to true when the dialog is shown and to false if the user cancels it.
     */
    private boolean progressShow;
    /**
     * Created by showDialog and dismissed in every branch of onPostExecute.
     */
    ProgressDialog pd;

    @ViewById(R.id.tv_yanzheng)
    TextView tv_yanzheng;
    @ViewById(R.id.et_user_name)
    EditText et_user_name;
    @ViewById(R.id.et_user_verification)
    EditText et_user_verification;
    @ViewById(R.id.et_user_pwd)
    EditText et_user_pwd;

    /**
     * Seconds shown on tv_yanzheng during a countdown; onFinish resets it to 60 so the next
     * countdown starts full.
     */
    int count = 60;
    CountDownTimer timer;

    @Click(R.id.tv_login)
    public void tv_login(){
        LoginActivity_.intent(this).judge(true).start();
        finish();
    }

    @Click(R.id.tv_yanzheng)
    public void tv_yanzheng(){
        yanzheng();
    }

    private void yanzheng(){
        String Phone = et_user_name.getText().toString().trim();
        // Only the length is checked, so any 11 characters pass and anything else gets the error
        // toast without a request.
        if (Phone.length() == 11){
            BmobSMS.requestSMSCode(this, Phone, "zb", new RequestSMSCodeListener() {
                @Override
                public void done(Integer integer, BmobException e) {
                    if(e==null){//验证码发送成功
                        LogAndToastUtil.toast(RegisterActivity.this,"短信已发送");
                        // Disabling the button blocks a second code request until onFinish enables
                        // it again.
                        tv_yanzheng.setEnabled(false);
                        countDownTimer();
                    } else {
                        LogAndToastUtil.toast(RegisterActivity.this, "验证码发送失败");
                    }
                }
            });
        } else {
            LogAndToastUtil.toast(this,"请输入正确的手机号！");
        }
    }

    private void countDownTimer(){
        // 60000 ms in total, with a tick every 1000 ms. Each tick lowers count, so the label reads
        // 59s, 58s and so on, and the count != 0 guard stops it at 0.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (count!=0){
                    count --;
                    tv_yanzheng.setText(count+"s");
                }
            }

            @Override
            public void onFinish() {
                // The 60s text is replaced right away by the button label; resetting count is what
                // matters for the next countdown.
                count = 60;
                tv_yanzheng.setText(count+"s");
                tv_yanzheng.setEnabled(true);
                tv_yanzheng.setText("获取验证码");

            }
        }.start();

    }

    @Click(R.id.bt_login_submit)
    public void bt_login_submit(){
        // pwd is read from et_user_verification and code from et_user_pwd. pwd is the value
        // checked for length and posted to the server, and code is the value sent to the SMS
        // check.
        final String name = et_user_name.getText().toString().trim();
        final String pwd = et_user_verification.getText().toString().trim();
        final String code = et_user_pwd.getText().toString().trim();
        // Only name and pwd are checked here, so an empty code still goes to BmobSMS. Example: a
        // pwd of "12345" has 5 characters and gets the length toast.
        if (name.length() == 0 || pwd.length() == 0) {
            LogAndToastUtil.toast(this, "帐号或密码不能为空", "");
            // pd is null until the first dialog is created. If an earlier dialog exists, it is
            // closed here.
            if (pd != null) {
                pd.dismiss();
            }
        } else if (pwd.length() < 6) {
            LogAndToastUtil.toast(this, "密码不能小于6位数！","");
        } else {
            // The code is checked against the same phone number that requested it.
            BmobSMS.verifySmsCode(this, name, code, new VerifySMSCodeListener()
            {
                @Override
                public void done(BmobException ex) {
                    if (ex == null) {
                        Log.i("bmob","验证通过");
                        showDialog();
                        // The dialog is shown before the task runs and stays up until onPostExecute
                        // closes it.
                        new LoadDataTask(RegisterActivity.this, name, pwd).execute();
                    } else {
                        Log.i("bmob","验证失败：code ="+ex.getErrorCode()+",msg = "+ex.getLocalizedMessage());
                        LogAndToastUtil.toast(RegisterActivity.this,"验证码输入失败","");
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
        // The countdown stops with the screen.
        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * RequestParams
     */
    private RequestParams getPostParams(String name, String pwd) {
        // No URL is set here; sendSync supplies the register URL, and these values go in the POST
        // body.
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", name);
        params.addBodyParameter("pwd", pwd);
        return params;
    }

    /**
     * async task to post form
     */
    public class LoadDataTask extends AsyncTask<String, Void, UserInfoVo> {
        /**
         * Each task has its own HttpUtils, used for one blocking request.
         */
        HttpUtils httpUtils = new HttpUtils();
        private String name, pwd;
        private Context context;

        public LoadDataTask(Context context,String name,String pwd) {
            this.context = context;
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
            // A null result means the request or the parse failed in doInBackground.
            if (userInfoVo != null) {
                if (userInfoVo.getCode() == 1){
                    LoginActivity_.intent(RegisterActivity.this).judge(true).start();
                    finish();
                    pd.dismiss();
                    LogAndToastUtil.toast(RegisterActivity.this,userInfoVo.getMsg(),"");
                    // The credentials are read from the fields again here rather than taken from
                    // the task's name and pwd; what is saved is the phone and the
                    // et_user_verification text.
                    MyApp.getInstance().setUserName(et_user_name.getText().toString().trim());
                    MyApp.getInstance().setPassword(et_user_verification.getText().toString().trim());
                } else {
                    LogAndToastUtil.toast(RegisterActivity.this,userInfoVo.getMsg(),"");
                    pd.dismiss();
                }
            } else {
                pd.dismiss();
                LogAndToastUtil.toast(RegisterActivity.this, "网络出错", "");
            }
        }

        @Override
        protected UserInfoVo doInBackground(String... strings) {
            UserInfoVo userInfoVo = null;
            // Any failure in the request or in parsing leaves the result null. onPostExecute then
            // closes the dialog and says so.
            try {
                // sendSync blocks, which works here only because doInBackground runs off the main
                // thread.
                ResponseStream responseStream = httpUtils.sendSync(HttpRequest.HttpMethod.POST, CurrentUserSettings.produceUrl(Urls.REGISTER), getPostParams(name, pwd));
                userInfoVo = JSONArray.parseObject(responseStream.readString(), UserInfoVo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return userInfoVo;
        }
    }

    /**
     * Each call replaces pd with a new dialog, and it is that dialog which onPostExecute later
     * dismisses.
     */
    private void showDialog () {
        progressShow = true;
        pd = new ProgressDialog(this);
        // Touches outside do not close the dialog, but back can cancel it. Cancelling only clears
        // progressShow; the task keeps running, and onPostExecute still dismisses pd.
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressShow = false;
            }
        });
        pd.setMessage("正在注册");
        pd.show();
    }
}
