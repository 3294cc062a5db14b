/*
 * Robolectric tests that drive the app's real account screens. They fill in edit texts and click
 * views, then check toasts, dialogs, finishing activities and the next started activity. Helpers
 * such as login, register, requestCode, next, waitForToast, offline, idle and waitReal, and the
 * server field, are inherited from AppTestSupport. The two local helpers open the login form
 * without auto-login and fill in and submit it.
 */
package com.soldaria.video;

import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.soldaria.video.MySetting.IntegralActivity_;
import com.soldaria.video.MySetting.MyonActivity_;
import com.soldaria.video.MySetting.UpdatepasswordAvtivity_;
import com.soldaria.video.utils.CurrentUserSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login, register, forgotten and changed password, the main screen's token check, my points and
 * logout, through the app's screens against the stub server.
 * Tests that change a password register their own user.
 */
public class AccountTest extends AppTestSupport {

    @Test
    public void goodLoginOpensMainAndIsRememberedSoTheFormIsSkippedNextTime() {
        // A successful login stores both credentials in MyApp.
        login("13800000001", "123456");
        assertEquals("13800000001", MyApp.getInstance().getUserName());
        assertEquals("123456", MyApp.getInstance().getPassword());

        // With credentials stored, a newly built login screen finishes at once and moves on to
        // MainActivity_.
        LoginActivity_ again = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        assertTrue(again.isFinishing());
        next(again, MainActivity_.class);
    }

    @Test
    public void emptyOrWrongCredentialsOrNoNetworkStayOnTheForm() {
        final LoginActivity_ login = loginScreen();
        submit(login, "13800000001", "");
        // Checked right after the click, with no wait, because this message is expected without
        // any server round trip.
        assertEquals("帐号或密码不能为空", ShadowToast.getTextOfLatestToast());
        submit(login, "13800000001", "wrong1");
        // A wrong password needs the server's reply, so the test waits for the toast.
        waitForToast("密码错误");
        // The valid login is attempted inside offline(...) with the expected network-error text.
        offline("网络出错", new Runnable() {
            @Override
            public void run() {
                submit(login, "13800000001", "123456");
            }
        });
        // Afterwards the last dialog is closed, the form is still open and no user name has been
        // stored.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertNull(MyApp.getInstance().getUserName());
    }

    @Test
    public void registerNeedsTheSmsCodeAndSixCharactersThenTheAccountLogsIn() {
        RegisterActivity_ register = Robolectric.buildActivity(RegisterActivity_.class).setup().get();
        // requestCode returns the SMS code that is used in the valid submission below.
        String code = requestCode(register, "13700000011");
        TextView button = (TextView) register.findViewById(R.id.tv_yanzheng);
        // Requesting a code disables the button and shows a countdown in the form of digits
        // followed by "s".
        assertFalse(button.isEnabled());
        idle(Duration.ofSeconds(1));
        assertTrue(button.getText().toString().matches("\\d+s"));
        // After 60 more seconds of idle time the countdown is over and the button is back to its
        // original label.
        idle(Duration.ofSeconds(60));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());

        // The too-short password is rejected at once. The wrong code below needs the server, so
        // that case waits for its toast.
        submit(register, "13700000011", "12345", code);
        assertEquals("密码不能小于6位数！", ShadowToast.getTextOfLatestToast());
        submit(register, "13700000011", "secret1", "000000");
        waitForToast("验证码输入失败");
        submit(register, "13700000011", "secret1", code);
        // After registering, the login screen stays open rather than skipping ahead. Submitting
        // without typing reaches MainActivity_, so the form must already hold the new account.
        LoginActivity_ login = next(register, LoginActivity_.class);
        assertFalse(login.isFinishing());
        login.findViewById(R.id.bt_login_submit).performClick();
        next(login, MainActivity_.class);
    }

    @Test
    public void laterStartAfterRegisterShowsTheFilledFormThenLogsIn() {
        // The first start goes Loading, then the welcome guide. Entering from the guide goes back
        // through Loading to Login.
        WelcomeGuideActivity_ guide = next(Robolectric.buildActivity(LoadingActivity_.class).setup().get(), WelcomeGuideActivity_.class);
        guide.findViewById(R.id.btn_enter).performClick();
        next(next(guide, LoadingActivity_.class), LoginActivity_.class);
        register("13700000031", "secret3");

        // A later cold start lands on a login form that stays open, with the registered phone
        // number already filled in.
        LoginActivity_ login = next(Robolectric.buildActivity(LoadingActivity_.class).setup().get(), LoginActivity_.class);
        assertFalse(login.isFinishing());
        assertEquals("13700000031", ((EditText) login.findViewById(R.id.et_user_name)).getText().toString());
        login.findViewById(R.id.bt_login_submit).performClick();
        next(login, MainActivity_.class);
    }

    @Test
    public void forgottenPasswordIsReplacedThroughAnSmsCode() {
        register("13700000012", "first1");
        ForgetPasswordActivity_ forget = Robolectric.buildActivity(ForgetPasswordActivity_.class).setup().get();
        String code = requestCode(forget, "13700000012");
        submit(forget, "13700000012", "second2", code);
        LoginActivity_ login = next(forget, LoginActivity_.class);
        assertFalse(login.isFinishing());
        // After the reset, the old password must fail and the new one must work.
        submit(login, "13700000012", "first1");
        waitForToast("密码错误");
        submit(login, "13700000012", "second2");
        next(login, MainActivity_.class);
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginNeeds() {
        LoginActivity_ login = register("13700000013", "first1");
        login.findViewById(R.id.bt_login_submit).performClick();
        MainActivity_ main = next(login, MainActivity_.class);
        main.findViewById(R.id.mv_password).performClick();
        UpdatepasswordAvtivity_ change = next(main, UpdatepasswordAvtivity_.class);
        ((EditText) change.findViewById(R.id.et_pwd)).setText("third3");
        ((EditText) change.findViewById(R.id.c_et_pwd)).setText("third4");
        // A confirmation that does not match is refused with its own toast before the matching one
        // succeeds.
        change.findViewById(R.id.btn_submit).performClick();
        waitForToast("两次输入的密码不一致");
        ((EditText) change.findViewById(R.id.c_et_pwd)).setText("third3");
        change.findViewById(R.id.btn_submit).performClick();
        waitForToast("成功！");

        // A fresh form with no auto-login, so both the old and the new password are checked
        // against the server.
        login = loginScreen();
        submit(login, "13700000013", "first1");
        waitForToast("密码错误");
        submit(login, "13700000013", "third3");
        next(login, MainActivity_.class);
    }

    @Test
    public void mainScreenKeepsAValidTokenAndLeavesForLoginWhenANewLoginReplacesIt() throws Exception {
        MainActivity_ main = login("13900000002", "654321");
        // After waitReal(1500) the main screen must neither finish nor start another activity
        // while its token is still valid.
        waitReal(1500);
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A second login for the same user, sent straight over HTTP outside the app, replaces the
        // token the main screen holds.
        RequestParams elsewhere = new RequestParams();
        elsewhere.addBodyParameter("name", "13900000002");
        elsewhere.addBodyParameter("pwd", "654321");
        // sendSync plus readString blocks until the server has answered, so the new token exists
        // before the screen is resumed.
        new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, CurrentUserSettings.produceUrl("User/login"), elsewhere).readString();
        // Pausing and resuming must take the main screen to the login screen and finish it, now
        // that its token has been replaced.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        LoginActivity_ login = next(main, LoginActivity_.class);
        assertTrue(main.isFinishing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void myPointsShowTheServersCount() {
        MainActivity_ main = login("13800000001", "123456");
        main.findViewById(R.id.mv_integral).performClick();
        final IntegralActivity_ points = next(main, IntegralActivity_.class);
        // The expected count is read from the stub server rather than hard-coded.
        final String expected = String.valueOf(server.points("13800000001"));
        // Polls until the field shows that count, because it arrives asynchronously.
        waitFor("points " + expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(((EditText) points.findViewById(R.id.ed_nicename)).getText().toString());
            }
        });
    }

    @Test
    public void logoutClosesTheMainScreenAndOpensLoginWithoutAutoLogin() {
        MainActivity_ main = login("13800000001", "123456");
        // Switches to the "my" tab before clicking the about entry.
        main.findViewById(R.id.tabbutton_my).performClick();
        main.findViewById(R.id.mv_myon).performClick();
        MyonActivity_ about = next(main, MyonActivity_.class);
        // Logging out from the about screen finishes the main screen and opens a login screen that
        // stays open and starts nothing further, which means no auto-login.
        about.findViewById(R.id.ll_set_drop_out).performClick();
        assertTrue(main.isFinishing());
        LoginActivity_ login = next(about, LoginActivity_.class);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** The login screen as logout and register open it (no auto-login). */
    private static LoginActivity_ loginScreen() {
        // setup() creates, starts and resumes the activity, so its views can be found straight
        // away.
        return Robolectric.buildActivity(LoginActivity_.class,
                LoginActivity_.intent(RuntimeEnvironment.getApplication()).judge(true).get()).setup().get();
    }

    /**
     * Fills in the phone number and password and clicks submit. It does not wait for a result, so
     * callers check toasts or the next activity themselves.
     */
    private static void submit(LoginActivity_ login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_user_name)).setText(phone);
        ((EditText) login.findViewById(R.id.et_user_pwd)).setText(password);
        login.findViewById(R.id.bt_login_submit).performClick();
    }
}
