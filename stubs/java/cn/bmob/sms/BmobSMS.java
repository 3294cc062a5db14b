// Stand-in for the Bmob SMS service: no SMS is sent. requestSMSCode makes a random 6-digit code
// for the phone and "delivers" it by writing it to the log (tag "BmobSMS", text
// "phone <phone> code <code>"); verifySmsCode accepts only that phone's last code.
// Listeners are called on the main thread.
package cn.bmob.sms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import cn.bmob.sms.exception.BmobException;
import cn.bmob.sms.listener.RequestSMSCodeListener;
import cn.bmob.sms.listener.VerifySMSCodeListener;

public class BmobSMS {

    public static final String TAG = "BmobSMS";
    /** No code was requested for the phone, or the code is wrong. */
    public static final int CODE_INVALID = 207;

    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();
    private static int smsId = 0;

    public static void requestSMSCode(Context context, final String phone, String template, final RequestSMSCodeListener listener) {
        final String code = String.valueOf(100000 + random.nextInt(900000));
        final int id;
        synchronized (codes) {
            codes.put(phone, code);
            id = ++smsId;
        }
        Log.i(TAG, "phone " + phone + " code " + code);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.done(id, null);
                }
            }
        });
    }

    public static void verifySmsCode(Context context, String phone, String code, final VerifySMSCodeListener listener) {
        final boolean ok;
        synchronized (codes) {
            ok = code != null && code.equals(codes.get(phone));
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.done(ok ? null : new BmobException(CODE_INVALID, "验证码错误"));
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
