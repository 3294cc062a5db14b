/*
 * Logs in, then checks that the home fragment is shown and its button selected while the "my" tab
 * is hidden. Switches to the "my" tab, checks its texts, and clicks each row in turn, expecting
 * each one to start its own screen. Switches back to home, then presses back twice: the first
 * press only shows a toast, the second finishes the activity.
 */
package com.soldaria.video;

import android.view.View;

import com.soldaria.video.MySetting.AuthorizationActivity_;
import com.soldaria.video.MySetting.CompiledActivity_;
import com.soldaria.video.MySetting.DubbingActivity_;
import com.soldaria.video.MySetting.IntegralActivity_;
import com.soldaria.video.MySetting.MyonActivity_;
import com.soldaria.video.MySetting.SetupActivity_;
import com.soldaria.video.MySetting.UpdatepasswordAvtivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's tab buttons, the "my" tab's rows each opening its screen, and back twice.
 */
public class MyTabTest extends AppTestSupport {

    @Test
    public void tabButtonsSwitchAndMyRowsOpenTheirScreens() {
        // login returns the main screen once it is open for this phone number.
        MainActivity_ main = login("13800000001", "123456");
        View home = main.findViewById(R.id.homeFragment);
        View my = main.findViewById(R.id.myFragment);
        View homeButton = main.findViewById(R.id.tabbutton_home);
        View myButton = main.findViewById(R.id.tabbutton_my);
        // Visibility and selection must flip together: exactly one fragment shown and exactly one
        // button selected.
        assertTrue(home.isShown() && !my.isShown() && homeButton.isSelected() && !myButton.isSelected());

        myButton.performClick();
        // Idling lets the fragment switch finish before isShown is read.
        idle(java.time.Duration.ofMillis(100));
        assertTrue(my.isShown() && !home.isShown() && myButton.isSelected() && !homeButton.isSelected());
        // The first text is the logged-in phone number, followed by the row titles in layout
        // order.
        assertEquals("[13800000001] [我的积分] [配音列表] [已制作] [修改密码] [授权] [设置] [关于我们]", screenText(my));

        // rows and screens are parallel arrays: the row at index i must open the screen at index
        // i.
        int[] rows = {R.id.mv_integral, R.id.mv_dubbing, R.id.mv_compiled, R.id.mv_password,
                R.id.mv_authorization, R.id.mv_setup, R.id.mv_myon};
        Class<?>[] screens = {IntegralActivity_.class, DubbingActivity_.class, CompiledActivity_.class,
                UpdatepasswordAvtivity_.class, AuthorizationActivity_.class, SetupActivity_.class, MyonActivity_.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        homeButton.performClick();
        idle(java.time.Duration.ofMillis(100));
        assertTrue(home.isShown() && !my.isShown() && homeButton.isSelected() && !myButton.isSelected());

        // The first back press warns with a toast and keeps the activity. A second press right
        // after finishes it.
        main.onBackPressed();
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
