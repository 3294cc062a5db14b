/*
 * Runs the app from a cleared first-run state: the launcher leads to the welcome guide, whose
 * enter button records that the first open is done. The launcher then starts again and reaches
 * login, having set the server address from the string resource. show prints each screen's text to
 * standard output.
 */
package com.soldaria.video;

import android.app.Activity;

import com.soldaria.video.utils.CurrentUserSettings;
import com.soldaria.video.utils.MySharedPreference;
import com.soldaria.video.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The launcher, the first-run welcome guide, and a later start reaching login.
 * Run alone (see README) it also prints what each screen shows.
 */
public class StartTest extends AppTestSupport {

    @Test
    public void firstRunShowsGuideThenStartsUpToLogin() {
        // a device on its first run: nothing initialised yet
        MySharedPreference.getMySharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // A null address makes the launcher's setting of it visible in the final assert.
        CurrentUserSettings.setAddress(null);
        Activity loading = Robolectric.buildActivity(LoadingActivity_.class).setup().get();
        show("launcher", loading);
        WelcomeGuideActivity_ guide = next(loading, WelcomeGuideActivity_.class);
        show("welcome guide", guide);
        guide.findViewById(R.id.btn_enter).performClick();
        // FIRST_OPEN is read with a default of true, so false proves the guide stored it.
        assertFalse(SharedPreferencesUtil.getBoolean(guide, SharedPreferencesUtil.FIRST_OPEN, true));

        LoadingActivity_ again = next(guide, LoadingActivity_.class);
        LoginActivity_ login = next(again, LoginActivity_.class);
        show("login", login);
        String address = RuntimeEnvironment.getApplication().getString(R.string.local_current_service_address);
        assertEquals(address, CurrentUserSettings.getAddress());
        assertTrue(address.endsWith("/"));
    }

    private static void show(String name, Activity activity) {
        // Prints, for example, "== login (LoginActivity_): " followed by the screen text.
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): " + screenText(activity));
    }
}
