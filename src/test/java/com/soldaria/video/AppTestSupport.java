package com.soldaria.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stub backend, which every plain HTTP request
 * reaches through the http.proxyHost/http.proxyPort settings of the surefire run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(Integer.getInteger("http.proxyPort", 18089));
    }

    /** The start-up the launcher runs before login (stored service address, then CurrentUserSettings). */
    @Before
    public void initialiseApp() {
        MyApp.getInstance().initialise();
        MyApp.getInstance().initialiseInUIThread();
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 20 s. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for that much real time (for server answers that change nothing on screen). */
    protected static void waitReal(long millis) {
        final long end = System.currentTimeMillis() + millis;
        waitFor("time", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    protected static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Runs the action with the network down (nothing listens on proxy port 1) and waits for the toast it then shows. */
    protected static void offline(final String toast, Runnable action) {
        String port = System.getProperty("http.proxyPort");
        final int shown = ShadowToast.shownToastCount();
        System.setProperty("http.proxyPort", "1");
        try {
            action.run();
            waitFor("toast " + toast, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.shownToastCount() > shown && toast.equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    protected static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Waits until the activity starts another one, checks its class and creates it. */
    protected static <T extends Activity> T next(final Activity from, Class<T> expected) {
        final Intent[] intent = new Intent[1];
        waitFor(expected.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                intent[0] = shadowOf(from).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        assertNotNull(intent[0].getComponent());
        assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent[0]).setup().get();
    }

    /** Logs in through the login screen, as a user does; returns the main screen it opens. */
    protected static MainActivity_ login(String phone, String password) {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.et_user_name)).setText(phone);
        ((android.widget.EditText) login.findViewById(R.id.et_user_pwd)).setText(password);
        login.findViewById(R.id.bt_login_submit).performClick();
        return next(login, MainActivity_.class);
    }

    /** Registers through the register screen; returns the login screen it opens. */
    protected static LoginActivity_ register(String phone, String password) {
        RegisterActivity_ register = Robolectric.buildActivity(RegisterActivity_.class).setup().get();
        submit(register, phone, password, requestCode(register, phone));
        return next(register, LoginActivity_.class);
    }

    /** Taps "获取验证码" and reads the code the SMS stand-in "delivers" to the log. */
    protected static String requestCode(Activity screen, String phone) {
        ((android.widget.EditText) screen.findViewById(R.id.et_user_name)).setText(phone);
        screen.findViewById(R.id.tv_yanzheng).performClick();
        waitForToast("短信已发送");
        java.util.List<org.robolectric.shadows.ShadowLog.LogItem> sent = org.robolectric.shadows.ShadowLog.getLogsForTag("BmobSMS");
        String[] words = sent.get(sent.size() - 1).msg.split(" ");
        return words[words.length - 1];
    }

    /** Register and forgot-password screens: et_user_verification holds the password, et_user_pwd the code. */
    protected static void submit(Activity screen, String phone, String password, String code) {
        ((android.widget.EditText) screen.findViewById(R.id.et_user_name)).setText(phone);
        ((android.widget.EditText) screen.findViewById(R.id.et_user_verification)).setText(password);
        ((android.widget.EditText) screen.findViewById(R.id.et_user_pwd)).setText(code);
        screen.findViewById(R.id.bt_login_submit).performClick();
    }

    /** The texts a user sees on the screen, in layout order. */
    protected static String screenText(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    protected static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) {
                text.append('[').append(shown).append("] ");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
