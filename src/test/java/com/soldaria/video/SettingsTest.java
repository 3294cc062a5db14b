/*
 * Checks the about page's version check against the test server in two states. With no newer
 * version, update only toasts. Once the server has version 2, a badge shows 1, and update opens
 * the version page, whose download is compared by size with the served file. about() empties
 * xUtils' HTTP cache before each build so every new page asks the server again. A second test
 * builds the settings and authorization pages directly and checks their titles and that back
 * finishes them.
 */
package com.soldaria.video;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.soldaria.video.MySetting.AuthorizationActivity_;
import com.soldaria.video.MySetting.MyonActivity_;
import com.soldaria.video.MySetting.SetupActivity_;
import com.soldaria.video.MySetting.VersionUpdateActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.xutils.cache.DiskCacheEntity;
import org.xutils.config.DbConfigs;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The about page's version check, the version update page and its download,
 * the settings and authorization pages.
 */
public class SettingsTest extends AppTestSupport {

    @Test
    public void aboutOffersANewerServerVersionAndItsPageDownloadsIt() throws Exception {
        MyonActivity_ about = about();
        // With the server offering nothing newer, the badge stays hidden.
        assertEquals(View.GONE, badge(about).getVisibility());
        about.findViewById(R.id.mv_update).performClick();
        assertEquals("已经是最新版本了", ShadowToast.getTextOfLatestToast());

        // The download path's last segment, 58cf87318e8c3.mp4, is the name the file is expected to
        // get in external storage below.
        server.addVersion("2", "修复了一些问题", "Video/20170320/58cf87318e8c3.mp4");
        // A new page is needed: the first one already answered its check before the version was
        // added.
        about = about();
        final TextView newer = badge(about);
        // The badge appears only when the check answers, so this polls instead of asserting at
        // once; newer is final so the anonymous Callable can read it.
        waitFor("update badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return newer.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("1", newer.getText().toString());
        about.findViewById(R.id.mv_update).performClick();
        VersionUpdateActivity_ update = next(about, VersionUpdateActivity_.class);
        assertTrue(screenText(update).contains("[最新版本：2] [修复了一些问题]"));

        final File saved = new File(Environment.getExternalStorageDirectory(), "58cf87318e8c3.mp4");
        update.findViewById(R.id.btn_download).performClick();
        waitForToast("下载完成");
        // Only byte lengths are compared: the file served from stubs/media against the saved copy.
        assertEquals(new File("stubs/media/Video/20170320/58cf87318e8c3.mp4").length(), saved.length());
    }

    @Test
    public void settingsAndAuthorizationShowTheirTitlesAndBackClosesThem() {
        // Both pages are built directly rather than reached through the app, so no login is
        // needed.
        Activity setup = Robolectric.buildActivity(SetupActivity_.class).setup().get();
        Activity authorization = Robolectric.buildActivity(AuthorizationActivity_.class).setup().get();
        assertEquals("设置", ((TextView) setup.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("授权", ((TextView) authorization.findViewById(R.id.toolbar_title)).getText().toString());
        setup.findViewById(R.id.bt_back).performClick();
        authorization.findViewById(R.id.bt_back).performClick();
        // isFinishing only shows that back called finish().
        assertTrue(setup.isFinishing());
        assertTrue(authorization.isFinishing());
    }

    /** Opens the about page once its version check has answered from the server (MyonActivity keeps the reply 60 s in xUtils' http cache: dropped first). */
    private static MyonActivity_ about() throws DbException {
        // Deleting every DiskCacheEntity row forces the next check to reach the server, for
        // example right after addVersion.
        x.getDb(DbConfigs.HTTP.getConfig()).delete(DiskCacheEntity.class);
        MyonActivity_ about = Robolectric.buildActivity(MyonActivity_.class).setup().get();
        // A fixed 1500 ms real-time wait for the check's reply; callers needing the badge still
        // poll for it.
        waitReal(1500);
        return about;
    }

    private static TextView badge(Activity about) {
        // The badge is the num view nested inside the mv_update row.
        return (TextView) about.findViewById(R.id.mv_update).findViewById(R.id.num);
    }
}
