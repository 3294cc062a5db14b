/*
 * Drives the video editor end to end under Robolectric: each test opens an editor screen with the
 * same intents the app uses, taps its controls, and checks the files it writes by reading them
 * back with mp4parser and an external ffmpeg process. phone() runs before every test and fixes the
 * storage, clip length and microphone permission the helpers rely on. The helpers build on one
 * another: open() or made() gives an editor, sheet() and perfect() pick the compose mode, take()
 * and record() run a recording, and busy() waits out the progress dialog a remix shows. busy()
 * reads the latest dialog, so it must be called after the tap that opens it.
 */
package com.soldaria.video;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.soldaria.video.JCVideo.JCVideoPlayer;
import com.soldaria.video.MySetting.CompiledActivity_;
import com.soldaria.video.MySetting.HighmassActivity_;
import com.soldaria.video.bean.DocBeanVo;
import com.soldaria.video.bean.VideoListVo;
import com.soldaria.video.constants.Variable;
import com.soldaria.video.thread.TestingRunable;
import com.soldaria.video.video.EditorVideoActivity_;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's download, unlock and microphone request; recording over the
 * clip, mixing with the original sound and joining with the video (checked by reading back the
 * tracks and the sound of the file made); listen, remix, ratio bar, watermark, finish, delete;
 * perfect compose (HighmassActivity); the editor on a made video; TestingRunable.
 */
public class EditorTest extends AppTestSupport {
    /**
     * The stub's copy of the clip, at the relative path video() puts in its JSON under
     * stubs/media; downloads are compared byte for byte with it and its sound level is the
     * baseline for every rms check.
     */
    private static final File MEDIA = new File("stubs/media/Video/20170320/58cf87318e8c3.mp4");

    /** The phone around the app: storage mounted with its public folders inside, 3 s clips, microphone allowed. */
    @Before
    public void phone() {
        // JUnit runs the superclass @Before first, so initialiseApp() has already run before
        // storage was mounted; the initialise calls below repeat it with storage in place.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Making the external storage root the public directory puts Download/ directly under it,
        // which is why other tests can build the same path either way.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Every MediaPlayer reports a 3000 ms duration with no preparation delay, whatever its
        // source; take() times its sleeps against this length.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MyApp.getInstance().initialise(); // what the launcher does: the service address, the watermark folder
        MyApp.getInstance().initialiseInUIThread();
    }

    @Test
    public void downloadThenUnlockForFreeVideoVipOrPoints() throws Exception {
        // Cost "0": the editor is usable once the download finishes, and the saved file is named
        // "XSP-" plus the title plus ".Mp4".
        EditorVideoActivity_ free = open(video(1, "搞笑配音一", "0"));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "XSP-搞笑配音一.Mp4");
        assertArrayEquals(Files.readAllBytes(MEDIA.toPath()), Files.readAllBytes(saved.toPath()));
        sheet(free, "常规合成");
        assertEquals(View.VISIBLE, free.findViewById(R.id.iv_lu).getVisibility());

        // This account gets the record button at once on a cost-2 video, with no points dialog.
        login("13900000002", "654321");
        EditorVideoActivity_ vip = open(video(2, "搞笑配音二", "2"));
        sheet(vip, "常规合成");
        assertEquals(View.VISIBLE, vip.findViewById(R.id.iv_lu).getVisibility());

        String phone = register();
        login(phone, "123456");
        final EditorVideoActivity_ paid = open(video(5, "电影对白", "2"));
        sheet(paid, "常规合成");
        // An ordinary user on a cost-2 video sees no record button until the points dialog is
        // confirmed.
        assertEquals(View.GONE, paid.findViewById(R.id.iv_lu).getVisibility());
        clickText(ShadowDialog.getLatestDialog(), "获取视频需扣减2积分", "确定");
        waitFor("unlock", visible(paid.findViewById(R.id.iv_lu)));
        // register() describes a new user as starting with 10 points; the 2-point unlock leaves 10
        // - 2 = 8 on the stub server.
        assertEquals(8, server.points(phone));

        // With 1 point, fewer than the cost of 2, the unlock is refused: the button stays hidden
        // and the balance is not touched.
        server.setPoints(phone, 1);
        EditorVideoActivity_ poor = open(video(7, "动漫配音", "2"));
        sheet(poor, "常规合成");
        clickText(ShadowDialog.getLatestDialog(), "获取视频需扣减2积分", "确定");
        waitFor("answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "积分不足".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(View.GONE, poor.findViewById(R.id.iv_lu).getVisibility());
        assertEquals(1, server.points(phone));

        // perfect compose asks too; with the network down the busy dialog closes and says so
        HighmassActivity_ highmass = perfect(open(video(7, "动漫配音", "2")));
        highmass.findViewById(R.id.iv_lu).performClick();
        // offline() points the proxy at port 1 only while the confirm runs, then waits for the
        // error toast; the question here reads 扣除 where the editor's reads 扣减, so each screen is
        // matched with its own text.
        offline("网络出错", new Runnable() {
            @Override
            public void run() {
                clickText(ShadowDialog.getLatestDialog(), "获取视频需扣除2积分", "确定");
            }
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void microphoneRequestReachesPermissionHandlers() {
        // Denied first, so choosing a compose mode starts PermissionActivity instead of showing
        // the record button.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        EditorVideoActivity_ editor = open(video(1, "搞笑配音一", "0"));
        sheet(editor, "常规合成");
        assertEquals(View.GONE, editor.findViewById(R.id.iv_lu).getVisibility());
        // answer() feeds the system's reply straight into PermissionActivity; the denied reply
        // must give both the failure toast and a dialog containing the failure text.
        answer(next(editor, PermissionActivity.class), PackageManager.PERMISSION_DENIED);
        assertEquals(editor.getString(R.string.message_calendar_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "权限申请失败", TextView.class) != null);

        sheet(editor, "常规合成");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        answer(next(editor, PermissionActivity.class), PackageManager.PERMISSION_GRANTED);
        assertEquals(editor.getString(R.string.message_calendar_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordMixesWithOriginalThenRemixesWatermarksAndFinishes() throws Exception {
        EditorVideoActivity_ editor = open(video(1, "搞笑配音一", "0"));
        sheet(editor, "常规合成");
        File result = record(editor);
        // Fourteen digits then .mp4, checked by regex only, not parsed.
        assertTrue(result.getName().matches("\\d{14}\\.mp4"));
        assertEquals("[soun, vide]", handlers(result));
        double original = rms(MEDIA);
        // The take is silent here (no AudioRecord source is set), so with both weights at 1 the
        // result should sound like the original within 20 %.
        assertEquals(original, rms(result), original * 0.2); // silent voice, weights 1 and 1

        editor.findViewById(R.id.iv_audition).performClick();
        assertEquals(result.getPath(), playing(editor));

        // Each mute toggle triggers a remix with a progress dialog; clickAndWait() waits for it to
        // close before the file is measured.
        clickAndWait(editor.findViewById(R.id.iv_mute)); // voice only (2, 0)
        assertEquals(0, rms(result), original * 0.05);
        clickAndWait(editor.findViewById(R.id.iv_mute1)); // both again (1, 1)
        assertEquals(original, rms(result), original * 0.2);
        // Far left on the ratio bar gives weights 0 and 2, so the level should double, allowed 20
        // % of 2x either way.
        ratioFarLeft(editor); // original sound only, twice as loud (0, 2)
        assertEquals(2 * original, rms(result), original * 0.4);

        // The watermarked file takes the result's name with "s" before the extension, e.g.
        // 12345678901234.mp4 becomes 12345678901234s.mp4.
        File marked = new File(result.getParent(), result.getName().replace(".mp4", "s.mp4"));
        // Seven characters, one over the limit the toast names: only a toast, no watermarked file.
        watermark(editor, "七个字的水印呀");
        assertEquals("内容字数大于6", ShadowToast.getTextOfLatestToast());
        assertFalse(marked.exists());
        editor.findViewById(R.id.iv_watermark1).performClick();
        // Six characters is accepted; the progress dialog that follows is awaited before the
        // overlay picture and the new file are read.
        watermark(editor, "配音水印测试");
        busy("watermark");
        assertEquals("配音水印测试", ((TextView) editor.findViewById(R.id.tv_edit_shui_yin)).getText().toString());
        assertTrue(drawnPixels(new File("/sdcard/WeiXinRecordedDemo/tuya.png")) > 0); // the text's layer, overlaid by ffmpeg
        assertEquals("[soun, vide]", handlers(marked));
        // The unmarked take is deleted once the marked one exists, and listening then plays the
        // marked file.
        assertFalse(result.exists());
        editor.findViewById(R.id.iv_audition).performClick();
        assertEquals(marked.getPath(), playing(editor));

        // The broadcast count before tapping finish indexes the single broadcast that finishing
        // must add.
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        editor.findViewById(R.id.iv_lu1).performClick();
        assertEquals("视频已保存相册", ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(sent + 1, broadcasts.size());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(sent).getAction());
        // The scan request must name the watermarked file, not the deleted take.
        assertEquals(Uri.fromFile(marked), broadcasts.get(sent).getData());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.iv_lu).getVisibility());
    }

    @Test
    public void perfectComposeFromSheetDubsDownloadedVideoWithTheVoice() throws Exception {
        // Every read fills the whole requested buffer with little-endian 16-bit samples, so the
        // voice is loud enough to raise the mix's level over the original.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // i counts bytes; i / 44 % 2 flips every 44 bytes, i.e. 22 samples high then 22
                // low; an odd size leaves the last byte untouched.
                for (int i = 0; i + 1 < size; i += 2) { // a loud 1 kHz square wave
                    int sample = i / 44 % 2 == 0 ? 8000 : -8000;
                    // Low byte first: 8000 is 0x1F40, written as 0x40 then 0x1F.
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                return size;
            }
        });
        HighmassActivity_ highmass = perfect(open(video(4, "经典电影片段", "0")));
        String clip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "XSP-经典电影片段.Mp4").getPath();
        assertEquals(clip, playing(highmass));
        File result = record(highmass);
        assertEquals("[soun, vide]", handlers(result));
        // The silent take of the other test matched the original; here the square wave must push
        // the level past 1.5 times it.
        assertTrue(rms(result) > 1.5 * rms(MEDIA)); // the voice is in it

        Locale locale = Locale.getDefault();
        // The ratio remix runs under a locale whose decimal separator is a comma; the default is
        // restored in finally so later tests keep theirs.
        Locale.setDefault(Locale.GERMANY); // a phone that writes decimals with a comma
        try {
            ratioFarLeft(highmass); // original sound only, twice as loud
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(2 * rms(MEDIA), rms(result), rms(MEDIA) * 0.4);

        highmass.findViewById(R.id.iv_audition).performClick();
        assertEquals(result.getPath(), playing(highmass));
        watermark(highmass, "水印");
        busy("watermark");
        File marked = new File(result.getParent(), result.getName().replace(".mp4", "s.mp4"));
        assertEquals("[soun, vide]", handlers(marked));
        assertFalse(result.exists());
        highmass.findViewById(R.id.iv_audition).performClick();
        assertEquals(marked.getPath(), playing(highmass));

        // Deleting the dubbed file returns the player to the downloaded clip.
        highmass.findViewById(R.id.iv_remove).performClick();
        clickText(ShadowDialog.getLatestDialog(), "确认删除吗？", "确定");
        assertFalse(marked.exists());
        assertEquals(clip, playing(highmass));
    }

    @Test
    public void madeVideoPerfectComposeRecordsTheVoice() throws Exception {
        // The take file is removed so this recording cannot reuse one left in the storage folder.
        new File(Variable.StorageDirectoryPath, "tempVoice.pcm").delete(); // no take left from an earlier test
        File mine = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), MEDIA.getName());
        mine.getParentFile().mkdirs();
        // The clip is copied into Download/ under its own name so the made list shows it without
        // any download.
        Files.copy(MEDIA.toPath(), mine.toPath());
        HighmassActivity_ highmass = perfect(made(mine.getName()));
        assertEquals(mine.getPath(), playing(highmass));
        assertEquals("[soun, vide]", handlers(record(highmass)));
    }

    @Test
    public void videoWithoutSoundFailsToDecodeAndTheMusicStreamComesBack() throws Exception {
        File silent = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "silent.mp4");
        silent.getParentFile().mkdirs();
        // -an drops the sound and -c:v copy keeps the video stream as is; exit status 0 is
        // required before the app sees the file.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "quiet", "-nostdin", "-i", MEDIA.getPath(), "-an", "-c:v", "copy", silent.getPath()).start();
        assertEquals(0, ffmpeg.waitFor());
        EditorVideoActivity_ editor = made(silent.getName());
        sheet(editor, "常规合成");
        undecodable(editor);
        // Both compose modes are tried on the soundless video; each must close its busy dialog and
        // unmute the music stream.
        undecodable(perfect(made(silent.getName())));
        assertEquals("解码失败,请您检查网络后，再次尝试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void madeVideoOpensInEditorIsDubbedAndDeleted() throws Exception {
        // Opening the editor downloads the clip into Download/, which is what makes it appear in
        // the made list.
        open(video(6, "电影预告", "0"));
        EditorVideoActivity_ editor = made("XSP-电影预告.Mp4");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download/XSP-电影预告.Mp4").getPath(), playing(editor));
        sheet(editor, "常规合成");
        // finishAtOnce taps finish before the dubbed file exists; record() still waits for that
        // file, so the tap must not stop it being made.
        File result = record(editor, true);
        assertEquals("[soun, vide]", handlers(result));
        assertEquals(rms(MEDIA), rms(result), rms(MEDIA) * 0.2);

        editor.findViewById(R.id.iv_remove).performClick();
        clickText(ShadowDialog.getLatestDialog(), "确认删除吗？", "确定");
        assertFalse(result.exists());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.iv_lu).getVisibility());
        // After deletion the record button returns and the delete button is hidden but keeps its
        // space.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.iv_remove).getVisibility());
    }

    @Test
    public void testingRunableSignals903AfterSeparatingOr905() throws Exception {
        final List<Integer> signals = new ArrayList<Integer>();
        // Messages land on the main looper and are only delivered when it is idled below, so both
        // results are collected in posting order.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                signals.add(msg.what);
            }
        };
        DocBeanVo dd = new DocBeanVo();
        dd.setPath(MEDIA.getAbsolutePath());
        // run() is called directly on the test thread; with the real clip it must post 903 and
        // write an audio-only and a video-only file.
        new TestingRunable(handler, RuntimeEnvironment.getApplication(), dd, null, null).run();
        dd.setPath(new File(Environment.getExternalStorageDirectory(), "missing.mp4").getPath());
        // A path that does not exist must post 905.
        new TestingRunable(handler, RuntimeEnvironment.getApplication(), dd, null, null).run();
        idle(Duration.ofMillis(10));
        assertEquals("[903, 905]", signals.toString());
        assertEquals("[soun]", handlers(new File(Environment.getExternalStorageDirectory(), "output_audio.mp3")));
        // The video-only file is named after MEDIA's base name plus "_video.mp4", appended to the
        // storage path without a separator.
        assertEquals("[vide]", handlers(new File(Variable.StorageDirectoryPath + "58cf87318e8c3_video.mp4")));
    }

    private static VideoListVo.DataBean video(int id, String title, String cost) {
        // Builds the bean with fastjson from a JSON text; the title is inserted unescaped, so
        // titles must not contain quotes or backslashes.
        return JSON.parseObject("{\"id\":" + id + ",\"title\":\"" + title + "\",\"cover\":\"Picture/cover.png\","
                + "\"video\":\"Video/20170320/58cf87318e8c3.mp4\",\"cost\":\"" + cost + "\"}", VideoListVo.DataBean.class);
    }

    /** The editor as the home grid opens it, once its video is downloaded. */
    private static EditorVideoActivity_ open(VideoListVo.DataBean video) {
        // The intent carries the bean the way the home grid passes it; the dub button stays
        // disabled until the download is done.
        final EditorVideoActivity_ editor = Robolectric.buildActivity(EditorVideoActivity_.class,
                EditorVideoActivity_.intent(RuntimeEnvironment.getApplication()).videoListVoData(video).get()).setup().get();
        waitFor("download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.findViewById(R.id.btn_dubbed).isEnabled();
            }
        });
        return editor;
    }

    /** The editor on a video of the made list (Download/), as its share icon opens it. */
    private static EditorVideoActivity_ made(String name) {
        // Idling 100 ms lets the made list load; the row is found by its text containing the name,
        // so a name that is part of another file's name can match that row first.
        Activity compiled = Robolectric.buildActivity(CompiledActivity_.class).setup().get();
        idle(Duration.ofMillis(100));
        View row = find(compiled.getWindow().getDecorView(), name, TextView.class);
        ((View) row.getParent()).findViewById(R.id.iv_share).performClick();
        return next(compiled, EditorVideoActivity_.class);
    }

    /** The sheet's second entry: the editor closes and HighmassActivity opens on its video. */
    private static HighmassActivity_ perfect(EditorVideoActivity_ editor) {
        // Choosing the second entry must finish the editor, and the next activity it started must
        // be HighmassActivity_.
        sheet(editor, "完美合成（慢速）");
        assertTrue(editor.isFinishing());
        return next(editor, HighmassActivity_.class);
    }

    /** "配音", then the action sheet's entry. */
    private static void sheet(Activity editor, String entry) {
        editor.findViewById(R.id.btn_dubbed).performClick();
        // The entry text is both the question checked and the view clicked.
        clickText(ShadowDialog.getLatestDialog(), entry, entry);
    }

    /** Records for real time, the music stream muted, while the countdown ring (3 s clip less 1 s) steps to 100. */
    private static void take(Activity screen) throws InterruptedException {
        // Tapping record must mute the music stream at once.
        screen.findViewById(R.id.iv_lu).performClick();
        assertTrue(((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_MUSIC));
        // The 3000 ms clip less 1 s gives a 2 s ring: 2300 ms of real time lets the recording run,
        // and idling the main looper 2100 ms moves the countdown past its end.
        Thread.sleep(2300);
        idle(Duration.ofMillis(2100));
    }

    /** A take over a video without sound: decoding fails, the busy dialog closes, the music stream is unmuted. */
    private static void undecodable(Activity screen) throws InterruptedException {
        take(screen);
        // Taken right after take(), so this is the dialog shown for decoding.
        final Dialog busy = ShadowDialog.getLatestDialog();
        final AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        waitFor("decoding to fail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !busy.isShowing() && !audio.isStreamMute(AudioManager.STREAM_MUSIC);
            }
        });
    }

    private static File record(Activity screen) throws InterruptedException {
        return record(screen, false);
    }

    /** A take; returns the file made in XiaoShiPin/ (finishAtOnce: 完成 tapped as the ring ends, before that file is made). */
    private static File record(Activity screen, boolean finishAtOnce) throws InterruptedException {
        take(screen);
        // Tapped after the ring's end, before the dubbed file is written.
        if (finishAtOnce) {
            screen.findViewById(R.id.iv_lu1).performClick();
        }
        final File[] made = new File[1];
        waitFor("dubbed video", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only exactly one file counts; with none, or with two or more, the wait goes on
                // until waitFor times out.
                File[] files = new File(Environment.getExternalStorageDirectory(), "XiaoShiPin").listFiles();
                made[0] = files != null && files.length == 1 ? files[0] : null;
                return made[0] != null;
            }
        });
        return made[0];
    }

    /** Drags the ratio bar to its far left (original sound only) and waits for the remix. */
    private static void ratioFarLeft(Activity screen) {
        // The seekBar view is a container whose first child is the bar itself.
        SeekBar bar = (SeekBar) ((ViewGroup) screen.findViewById(R.id.seekBar)).getChildAt(0);
        // A press and release at x = 0, halfway down, lands on the bar's far left.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, bar.getHeight() / 2f, 0));
        busy("ratio remix");
    }

    private static void clickAndWait(View view) {
        view.performClick();
        // The view's content description names the wait in a timeout message, so it must have one.
        busy(view.getContentDescription().toString());
    }

    /** Waits until the progress dialog on screen closes. */
    private static void busy(String what) {
        // Captured once: if the tap has not yet shown a new dialog, this waits on the earlier one.
        final Dialog busy = ShadowDialog.getLatestDialog();
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !busy.isShowing();
            }
        });
    }

    private static void watermark(Activity screen, String text) {
        screen.findViewById(R.id.iv_watermark).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) find(ask.getWindow().getDecorView(), null, EditText.class)).setText(text);
        clickText(ask, "请输入水印内容", "确定");
    }

    /** The system's answer to the request PermissionActivity makes. */
    private static void answer(PermissionActivity ask, int result) {
        // Request code 1 and the single microphone permission, as a system reply would carry them.
        ask.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{result});
        idle(Duration.ofMillis(10));
    }

    /** A new ordinary user (10 points) registered through the app's screen; returns the phone. */
    private static String register() {
        // nanoTime % 10^8 is added to 10^8 and the leading 1 dropped, giving eight zero-padded
        // digits: 42 gives 100000042, then 00000042, so the phone is 13700000042.
        String phone = "137" + String.valueOf(100000000L + System.nanoTime() % 100000000L).substring(1);
        register(phone, "123456");
        return phone;
    }

    /** Clicks the view showing text in the dialog that shows the question. */
    private static void clickText(Dialog dialog, String question, String text) {
        View root = dialog.getWindow().getDecorView();
        // The question must be on the dialog before the button is searched for, so a wrong dialog
        // fails with "no" plus the question.
        assertTrue("no " + question, find(root, question, TextView.class) != null);
        find(root, text, TextView.class).performClick();
        // 10 ms of looper time lets the click's posted work run.
        idle(Duration.ofMillis(10));
    }

    private static View find(View view, String text, Class<?> type) {
        // Depth first, parent before children, returns the first match; text matches by
        // containment, and when text is given the view is cast to TextView, so type must be a
        // TextView kind.
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().contains(text))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String playing(Activity screen) {
        // The url field holds the source last given to the player.
        return ((JCVideoPlayer) screen.findViewById(R.id.videoplayer)).url;
    }

    private static Callable<Boolean> visible(final View view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }

    /** The handlers ("soun", "vide") of the tracks in an MP4 file, read back with mp4parser. */
    private static String handlers(File mp4) throws Exception {
        TreeSet<String> handlers = new TreeSet<String>();
        // A TreeSet sorts and merges the handlers, so track order does not matter and two sound
        // tracks still read "[soun, vide]".
        for (Track track : MovieCreator.build(mp4.getPath()).getTracks()) {
            handlers.add(track.getHandler());
        }
        return handlers.toString();
    }

    /** How many pixels of a PNG picture are not fully transparent. */
    private static int drawnPixels(File png) throws Exception {
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(png);
        int drawn = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // getRGB returns ARGB; shifting right by 24 leaves the alpha, and any non-zero
                // alpha counts as drawn.
                drawn += image.getRGB(x, y) >>> 24 != 0 ? 1 : 0;
            }
        }
        return drawn;
    }

    /** Root mean square of a file's sound, decoded by ffmpeg to 16-bit mono. */
    private static double rms(File media) throws Exception {
        // -vn drops video; the sound is written as raw signed 16-bit little-endian mono at 44100
        // Hz to standard output.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "quiet", "-nostdin", "-i", media.getPath(),
                "-vn", "-f", "s16le", "-ac", "1", "-ar", "44100", "-").start();
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        InputStream in = ffmpeg.getInputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            pcm.write(buffer, 0, n);
        }
        assertEquals(0, ffmpeg.waitFor());
        byte[] bytes = pcm.toByteArray();
        double sum = 0;
        for (int i = 0; i + 1 < bytes.length; i += 2) {
            // The low byte is masked and the high byte keeps its sign, so 0x40 then 0x1F gives
            // 8000 and 0xC0 then 0xE0 gives -8000.
            int sample = (short) ((bytes[i] & 0xff) | (bytes[i + 1] << 8));
            sum += (double) sample * sample;
        }
        // 44100 samples of 2 bytes each per second: more than 176400 bytes means over 2 s of
        // sound, and an empty output fails here before the division.
        assertTrue(bytes.length > 44100 * 2 * 2);
        // bytes.length / 2 is the number of samples; a trailing odd byte is left out of both the
        // sum and the count.
        return Math.sqrt(sum / (bytes.length / 2));
    }
}
