/*
 * Checks several public helpers in one test, in order: phone-number validation, service URL
 * building and the stored service address, a boolean preference, the MyView row's count badge, and
 * toasts shown from the main thread and from a background thread. Every step reads or writes the
 * application context's shared preferences, so later steps see what earlier ones stored. The last
 * toast is waited for with waitForToast instead of being asserted at once.
 */
package com.soldaria.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaria.video.utils.CurrentUserSettings;
import com.soldaria.video.utils.MySharedPreference;
import com.soldaria.video.utils.MyView;
import com.soldaria.video.utils.SharedPreferencesUtil;
import com.soldaria.video.utils.Function.UpdateFunction;
import com.soldaria.video.utils.yanzhengPhone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The public helpers' rules. */
public class HelpersTest extends AppTestSupport {

    @Test
    public void publicHelpersKeepTheirRules() throws Exception {
        // Each accepted number has exactly eleven digits and begins with 13, 15, 17 or 18.
        for (String phone : new String[]{"13800000001", "15912345678", "17012345678", "18612345678"}) {
            assertTrue(phone, yanzhengPhone.isMobileNO(phone));
        }
        // These are rejected: the prefixes 12 and 16, ten and twelve digits, a trailing letter, an
        // empty string and null. Null must give false; the call must not throw.
        for (String phone : new String[]{"12800000001", "16012345678", "1380000000", "138000000012", "1380000000a", "", null}) {
            assertFalse(String.valueOf(phone), yanzhengPhone.isMobileNO(phone));
        }

        Context context = RuntimeEnvironment.getApplication();
        // The resource address is the default. produceUrl puts the path straight after it, so
        // "User/login" is appended with no separator added.
        String standard = context.getString(R.string.local_current_service_address);
        assertEquals(standard + "User/login", CurrentUserSettings.produceUrl("User/login"));
        // commit() writes synchronously, so the override is stored before initServiceAddress reads
        // it.
        MySharedPreference.getMySharedPreferences(context).edit().putString("currentAddress", "http://other.example/").commit();
        MySharedPreference.initServiceAddress(context);
        assertEquals("http://other.example/", MySharedPreference.getServiceAddress(context));
        // An empty stored address counts as unset, so initServiceAddress falls back to the
        // resource address.
        MySharedPreference.getMySharedPreferences(context).edit().putString("currentAddress", "").commit();
        MySharedPreference.initServiceAddress(context);
        assertEquals(standard, MySharedPreference.getServiceAddress(context));

        // The default true comes back because nothing has stored FIRST_OPEN yet in this test.
        assertTrue(SharedPreferencesUtil.getBoolean(context, SharedPreferencesUtil.FIRST_OPEN, true));
        SharedPreferencesUtil.putBoolean(context, SharedPreferencesUtil.FIRST_OPEN, false);
        assertFalse(SharedPreferencesUtil.getBoolean(context, SharedPreferencesUtil.FIRST_OPEN, true));

        // The row is taken from the inflated "my" layout with no parent, so its title and icon
        // come only from that layout's attributes.
        MyView row = (MyView) LayoutInflater.from(context).inflate(R.layout.fragment_my, null).findViewById(R.id.mv_integral);
        assertEquals("我的积分", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        TextView num = (TextView) row.findViewById(R.id.num);
        // The count starts hidden. setNum shows it for 3 and hides it again for 0.
        assertEquals(View.GONE, num.getVisibility());
        row.setNum(3);
        assertEquals(View.VISIBLE, num.getVisibility());
        assertEquals("3", num.getText().toString());
        row.setNum(0);
        assertEquals(View.GONE, num.getVisibility());

        // Called on the test's main thread, the toast shows at once with the short duration.
        UpdateFunction.ShowToastFromThread("主线程提示");
        assertEquals("主线程提示", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        // The two-argument call with true asks for the long duration. It runs on a background
        // thread, and the toast only appears once the main thread runs, so join alone is not
        // enough and the test waits for it.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateFunction.ShowToastFromThread("后台提示", true);
            }
        });
        worker.start();
        worker.join();
        waitForToast("后台提示");
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
