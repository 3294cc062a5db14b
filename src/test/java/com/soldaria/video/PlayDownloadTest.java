/*
 * Drives the play and download pages against the stub server. The main test registers a fresh user
 * and reads the catalogue over HTTP. It plays a free video, fails its download by breaking the
 * proxy, and retries. Then it plays a paid video, which costs points before downloading. Shared
 * helpers open a play page until it is playing, accept dialogs by their text, catch the editor's
 * start intent, and find the latest download progress dialog.
 */
package com.soldaria.video;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.soldaria.video.bean.UserInfoVo;
import com.soldaria.video.bean.VideoListVo;
import com.soldaria.video.utils.CurrentUserSettings;
import com.soldaria.video.video.DownloadActivity_;
import com.soldaria.video.video.EditorVideoActivity_;
import com.soldaria.video.video.PlayVideoActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The play page (plays a catalogue video; its edit button checks access, offers to spend points,
 * downloads with a progress dialog and opens the editor) and the download page.
 */
public class PlayDownloadTest extends AppTestSupport {

    /**
     * The stub server's copy of the video; each downloaded file must match its length. The
     * stubs.dir property sets the root, defaulting to "stubs".
     */
    private static final File MEDIA = new File(System.getProperty("stubs.dir", "stubs"), "media/Video/20170320/58cf87318e8c3.mp4");

    @Test
    public void playPageChecksAccessDownloadsAndOpensEditor() throws Exception {
        // The remainder keeps the last eight digits of the clock and %08d pads them, so a
        // remainder of 1234 gives 13700001234. That makes a new, unregistered number on each run.
        String phone = String.format("137%08d", System.currentTimeMillis() % 100000000);
        registerAndLogin(phone, "abc123");
        List<VideoListVo.DataBean> catalogue = catalogue();
        // The catalogue's first entry is free and its second costs 2 points, as the next assertion
        // checks.
        VideoListVo.DataBean free = catalogue.get(0), paid = catalogue.get(1);
        assertEquals("2", paid.getCost());

        // a free video: access at once, but the network is down while it downloads
        PlayVideoActivity_ play = play(free);
        play.findViewById(R.id.tv_Editor).performClick();
        confirm("编辑需要先下载视频");
        // The previous proxy port is saved so that finally can put it back, even if the failure
        // toast never comes.
        String proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // nothing listens there
        try {
            waitForToast("下载失败，请检查网络和SD卡");
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        // The progress dialog of the failed download must be closed, not left showing.
        ProgressDialog failed = progressDialog();
        assertFalse(failed.isShowing());
        // nothing was downloaded: editing asks to download again, then opens the editor
        play.findViewById(R.id.tv_Editor).performClick();
        confirm("编辑需要先下载视频");
        // The editor receives the same video that was played.
        assertEquals(free.getId(), ((VideoListVo.DataBean) started(play).getSerializableExtra("videoListVoData")).getId());

        // a paid video: the server's message, 2 points spent, then the download and the editor
        PlayVideoActivity_ paidPlay = play(paid);
        paidPlay.findViewById(R.id.tv_Editor).performClick();
        waitForToast("该视频需要扣除积分才能使用");
        // The server's message comes first, then a dialog naming the 2-point cost, then the
        // download prompt.
        confirm("获取视频需扣除2积分");
        confirm("编辑需要先下载视频");
        // A new user starts with 10 points, so 10 - 2 = 8 after the paid video.
        assertEquals(8, server.points(phone));
        assertEquals(paid.getId(), ((VideoListVo.DataBean) started(paidPlay).getSerializableExtra("videoListVoData")).getId());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The file is saved in the public Downloads folder as "XSP-" + title + ".mp4" and must be
        // as long as the stub media.
        assertEquals(MEDIA.length(), new File(downloads, "XSP-" + paid.getTitle() + ".mp4").length());
        // The second download shows a new progress dialog instead of reusing the failed one, and
        // that dialog is closed once the download ends.
        assertNotSame(failed, progressDialog());
        assertFalse(progressDialog().isShowing());
    }

    @Test
    public void downloadPageDownloadsItsVideoThroughTheStubServer() {
        // The download page saves to a fixed file name under the storage root.
        Activity download = Robolectric.buildActivity(DownloadActivity_.class).setup().get();
        download.findViewById(R.id.button).performClick();
        final File target = new File(Environment.getExternalStorageDirectory(), "12324234242424243.mp4");
        waitFor("downloaded file", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done only when the file has its full length and the progress dialog has been
                // shown and then closed. progressDialog() is null before the dialog first appears.
                return target.length() == MEDIA.length() && progressDialog() != null && !progressDialog().isShowing();
            }
        });
    }

    /** Opens the play page on the video and waits until its player plays the video's URL. */
    private static PlayVideoActivity_ play(VideoListVo.DataBean video) {
        // The player's URL is the media host's Uploads path plus the video's video field.
        String url = "http://media.example/Uploads/" + video.getVideo();
        // Registering the URL with ShadowMediaPlayer, with a 3000 ms duration and no preparation
        // delay, lets the shadow player prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity_.class).putExtra("videoListVoData", video);
        PlayVideoActivity_ play = Robolectric.buildActivity(PlayVideoActivity_.class, intent).setup().get();
        final JCVideoPlayerStandard player = (JCVideoPlayerStandard) play.findViewById(R.id.videoplayer);
        assertEquals(url, player.url);
        // The cover counts as loaded only once a BitmapDrawable with a non-null bitmap is set.
        waitFor("cover", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.thumbImageView.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) player.thumbImageView.getDrawable()).getBitmap() != null;
            }
        });
        // the display surface a phone gives the player's TextureView once drawn (Robolectric has none)
        JCMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 200);
        // Playback reaches the playing state only after the surface is handed over.
        waitFor("playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING;
            }
        });
        return play;
    }

    /** Waits until the play page opens the editor; returns its intent. */
    private static Intent started(final Activity play) {
        // A one-element array lets the anonymous Callable store the intent it finds.
        final Intent[] editor = new Intent[1];
        waitFor("editor", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity returns null until the editor is started, and removes the
                // intent it returns.
                editor[0] = shadowOf(play).getNextStartedActivity();
                return editor[0] != null;
            }
        });
        assertEquals(EditorVideoActivity_.class.getName(), editor[0].getComponent().getClassName());
        return editor[0];
    }

    /** Waits for the dialog with that text and accepts it. */
    private static void confirm(final String text) {
        // The text may be in the dialog's message or in its title, so both are joined before
        // searching.
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof AlertDialog && d.isShowing() && (shown(d, android.R.id.message) + shown(d, R.id.alertTitle)).contains(text);
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String shown(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        // A missing view gives "" so that joining the two texts never fails.
        return view == null ? "" : view.getText().toString();
    }

    /** The last download progress dialog shown, or null. */
    private static ProgressDialog progressDialog() {
        ProgressDialog last = null;
        // Walks every dialog shown so far and keeps the last ProgressDialog titled "下载中"; other
        // dialogs leave the result unchanged.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            last = d instanceof ProgressDialog && "下载中".equals(String.valueOf(shadowOf(d).getTitle())) ? (ProgressDialog) d : last;
        }
        return last;
    }

    /** Page 1 of the server's catalogue, asked with the logged-in user's token. */
    private static List<VideoListVo.DataBean> catalogue() throws Exception {
        // The logged-in user's id and token, as stored by the app after login, sign the request.
        UserInfoVo.DataBean user = MyApp.getInstance().getUser_2();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", "" + user.getId());
        params.addBodyParameter("token", user.getToken());
        // sendSync blocks until the server answers, so the catalogue is ready when this returns.
        String json = new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, CurrentUserSettings.produceUrl("Video/getList"), params).readString();
        return JSON.parseObject(json, VideoListVo.class).getData();
    }

    /** A new user (10 points), registered with the SMS code and logged in through the app's screens. */
    private static void registerAndLogin(String phone, String pwd) {
        // register leaves the user on the login screen; the submit click then logs in, and next
        // waits for the main screen.
        LoginActivity_ login = register(phone, pwd);
        login.findViewById(R.id.bt_login_submit).performClick();
        next(login, MainActivity_.class);
    }
}
