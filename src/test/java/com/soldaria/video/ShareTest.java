/*
 * Tests sharing against a ShareSDK whose platforms keep the last ShareParams handed to them, so
 * each tap on a platform page is checked by reading those params back. One test logs in and uses
 * the centre button twice through TransparentActivity_ for a result: close returns nothing and
 * opens no dialog, share opens the portrait platform page and shares an invite link. The other, in
 * landscape, shares from a dubbing list row and through ShowShare directly, expecting the
 * landscape page. The helpers run in order: transparent opens the choice, page finds and checks
 * the grid, tap picks a platform and reads back what it shared.
 */
package com.soldaria.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.soldaria.video.MySetting.DubbingActivity_;
import com.soldaria.video.MySetting.TransparentActivity_;
import com.soldaria.video.onekeyshare.themes.classic.land.PlatformPageAdapterLand;
import com.soldaria.video.onekeyshare.themes.classic.port.PlatformPageAdapterPort;
import com.soldaria.video.utils.CurrentUserSettings;
import com.soldaria.video.utils.ShowShare;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share (the platform page, port and land, sharing through the chosen platform), the main
 * screen's centre button (TransparentActivity for a result) and its action-sheet choice 0.
 */
public class ShareTest extends AppTestSupport {

    @Test
    public void centreButtonSharesInviteLinkOnlyWhenShareChosen() {
        MainActivity_ main = login("13800000001", "123456");
        // onClick(0) acts as action-sheet choice 0; the started dubbing screen is only recorded,
        // not run.
        main.onClick(0);
        assertEquals(DubbingActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The dialog count is taken first so that the close choice can be shown to add none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertNull(transparent(main, R.id.tv_close));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        assertNotNull(transparent(main, R.id.tv_share));
        GridView grid = page(PlatformPageAdapterPort.class);
        // The page locks portrait while it shows; once a platform is tapped and the page closes,
        // the request is back to unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        Platform.ShareParams sp = tap(grid, "QQ");
        // The invite link is the share/index URL with the logged-in phone as its number parameter.
        String invite = CurrentUserSettings.produceUrl("share/index") + "?number=13800000001";
        assertEquals("装B小视频", sp.getTitle());
        assertEquals(invite, sp.getTitleUrl());
        assertEquals("我们一起装B，一起飞", sp.getText());
        assertEquals("http://app.example/Uploads/logo/logo.png", sp.getImageUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePageSharesFromDubbingListAndShowShare() throws Exception {
        // One file in XiaoShiPin gives the dubbing list a row, and so a share icon to tap.
        File dir = new File(Environment.getExternalStorageDirectory(), "XiaoShiPin");
        dir.mkdirs();
        new File(dir, "a.mp4").createNewFile();
        Activity dubbing = Robolectric.buildActivity(DubbingActivity_.class).setup().get();
        // 100 ms of idling lets the list load its row before the click.
        idle(java.time.Duration.ofMillis(100));
        dubbing.findViewById(R.id.iv_share).performClick(); // the row's (hidden) share icon
        Platform.ShareParams sp = tap(page(PlatformPageAdapterLand.class), "Wechat");
        assertEquals("标题", sp.getTitle());
        assertEquals("我是分享文本", sp.getText());

        // ShowShare is called directly with the title, link, text and image that the asserts below
        // expect back unchanged.
        new ShowShare().showShare(dubbing, "配音", "http://app.example/a", "来听听", "http://app.example/a.png");
        // Under the land qualifier the page requests landscape instead of portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, dubbing.getRequestedOrientation());
        sp = tap(page(PlatformPageAdapterLand.class), "SinaWeibo");
        assertEquals("配音", sp.getTitle());
        assertEquals("http://app.example/a", sp.getTitleUrl());
        assertEquals("来听听", sp.getText());
        assertEquals("http://app.example/a.png", sp.getImageUrl());
    }

    /** Centre button, then the given choice on the real TransparentActivity_; returns what it sent back. */
    private static android.content.Intent transparent(MainActivity_ main, int choice) {
        main.findViewById(R.id.ll_image_btn).performClick();
        // The Intent for a result is only recorded; the page is then built by hand from it.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TransparentActivity_.class.getName(), started.intent.getComponent().getClassName());
        // Built from the same Intent, so the page sees whatever extras main put in it.
        Activity page = Robolectric.buildActivity(TransparentActivity_.class, started.intent).setup().get();
        page.findViewById(choice).performClick();
        assertTrue(page.isFinishing());
        // Hands the page's result code and intent to main, as the system would through
        // onActivityResult.
        shadowOf(main).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle(java.time.Duration.ofMillis(100));
        // Null for the close choice, as the first test asserts.
        return shadowOf(page).getResultIntent();
    }

    /** The open platform page's grid: every stand-in platform, in the page's adapter. */
    private static GridView page(Class<?> adapter) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = (GridView) dialog.findViewById(android.R.id.list);
        // The adapter class tells the portrait page from the landscape one.
        assertEquals(adapter, grid.getAdapter().getClass());
        // One cell per platform in the list, four here.
        assertEquals(ShareSDK.getPlatformList().length, grid.getCount());
        return grid;
    }

    /** Taps the platform on the page; the page closes and the platform holds what it shared. */
    private static Platform.ShareParams tap(GridView grid, String name) {
        // Idling first lets the grid lay out its children.
        idle(java.time.Duration.ofMillis(100));
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each child must be a TextView; every child whose text matches is tapped, and if none
            // matches, nothing is tapped and the dialog check below fails.
            if (((TextView) grid.getChildAt(i)).getText().toString().equals(name)) {
                grid.getChildAt(i).performClick();
            }
        }
        idle(java.time.Duration.ofMillis(100));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An unknown name gives a null platform here, and so a NullPointerException.
        return ShareSDK.getPlatform(name).getLastShareParams();
    }
}
