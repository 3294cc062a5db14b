/*
 * Runs a dubbing screen that plays a chosen video and records the user's voice over it for the
 * clip's length. It mixes that voice with audio decoded from output_audio.mp3 and muxes the mix
 * onto the video's picture track. The user can then re-mix, watermark, preview or delete the
 * result. A take starts in iv_lu, or in ObtainJurisdiction after access is bought, and
 * progressListener ends it at 100 percent. compose() then chains DecodeMusicFile, decodeSuccess,
 * BeginComposeAudio, composeSuccess and Synthesis; while tuoDong is false, the track split runs on
 * a worker thread and comes back through handler. Shared fields carry the state: the working paths
 * from initData, the left/right weights from the seek bar, outmp4 from the split, and file, the
 * current output video.
 */
package com.soldaria.video.MySetting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.soldaria.video.JCVideo.JCVideoPlayer;
import com.soldaria.video.MyApp;
import com.soldaria.video.R;
import com.soldaria.video.bean.DocBeanVo;
import com.soldaria.video.bean.JurisdictionVo;
import com.soldaria.video.bean.UpdatePassWord;
import com.soldaria.video.bean.UserInfoVo;
import com.soldaria.video.bean.VideoListVo;
import com.soldaria.video.constants.Variable;
import com.soldaria.video.interfaces.ComposeAudioInterface;
import com.soldaria.video.interfaces.DecodeOperateInterface;
import com.soldaria.video.interfaces.Urls;
import com.soldaria.video.interfaces.VoicePlayerInterface;
import com.soldaria.video.interfaces.VoiceRecorderOperateInterface;
import com.soldaria.video.utils.AudioRecoderUtils;
import com.soldaria.video.utils.BaseActivity;
import com.soldaria.video.utils.CircleTextProgressbar;
import com.soldaria.video.utils.CurrentUserSettings;
import com.soldaria.video.utils.DialogHelp;
import com.soldaria.video.utils.FileUtil;
import com.soldaria.video.utils.Function.AudioFunction;
import com.soldaria.video.utils.Function.VoiceFunction;
import com.soldaria.video.utils.LogAndToastUtil;
import com.soldaria.video.utils.PopupWindowFactory;
import com.soldaria.video.utils.VideoUtils;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.xw.repo.BubbleSeekBar;
import com.yixia.camera.MediaRecorderBase;
import com.yixia.camera.util.Log;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 配音
 */
@EActivity(R.layout.activity_highmass)
public class HighmassActivity extends BaseActivity implements VoicePlayerInterface, DecodeOperateInterface, ComposeAudioInterface, VoiceRecorderOperateInterface {
    /**
     * Preview button: iv_audition() plays file in the player, and compose() and shuiyin make it
     * visible once a result exists.
     */
    @ViewById(R.id.iv_audition)
    ImageView iv_audition;
    @ViewById(R.id.toolbar_title)
    TextView toolbar_title;
    /**
     * iv_mute and iv_mute1 act as one toggle: only one is shown at a time, and each click swaps
     * them and re-mixes the voice with different channel weights.
     */
    @ViewById(R.id.iv_mute)//关闭原音
    ImageView iv_mute;
    @ViewById(R.id.iv_mute1)//打开原音
    ImageView iv_mute1;
    /**
     * iv_watermark and iv_watermark1 are another toggle; only a click on iv_watermark starts
     * watermarking, while iv_watermark1 only swaps the icons back.
     */
    @ViewById(R.id.iv_watermark1)//关闭水印
            ImageView iv_watermark1;

    @ViewById(R.id.iv_watermark)//打开水印
            ImageView iv_watermark;

    /**
     * Re-mixes the recorded voice with the decoded track without decoding again, so it reads
     * whatever decodeFileUrl and tempVoicePcmUrl hold from the last take.
     */
    @Click(R.id.iv_mute)
    public void iv_mute() {
        iv_mute.setVisibility(View.GONE);
        iv_mute1.setVisibility(View.VISIBLE);
        showProgressDialog();
        // Passes weights 2 and 0 where decodeSuccess passes left and right. The result arrives
        // through composeSuccess, and the progress dialog stays up until then.
        AudioFunction.BeginComposeAudio(tempVoicePcmUrl, decodeFileUrl, composeVoiceUrl, false, 2, 0, 44100 * -2, this);
        // Only the bar's position moves here; the fields left and right keep their values, since
        // this method never writes them.
        seekBar.setProgress(1);
    }

    /**
     * Opens the watermark text prompt only when a dubbed video exists in file; without one the
     * click just swaps the icons.
     */
    @Click(R.id.iv_watermark)
    public void iv_watermark() {
        iv_watermark.setVisibility(View.GONE);
        iv_watermark1.setVisibility(View.VISIBLE);
        if (file != null) {
            editShuiYin(file);
        }
    }

    @ViewById(R.id.tv_hun)
    TextView tv_hun;
    @ViewById(R.id.tv_st)//试听和发布
            TextView tv_st;
    /**
     * Layout that mergeImage draws into the watermark bitmap; its width and height at that moment
     * set the bitmap size.
     */
    @ViewById(R.id.rl_tuya)
    RelativeLayout rl_tuya;

    @ViewById(R.id.tv_Editor)//编辑
            TextView tv_Editor;
    /**
     * editShuiYin writes the entered watermark text here before the length check.
     */
    @ViewById(R.id.tv_edit_shui_yin)
    TextView tv_edit_shui_yin;

    @ViewById(R.id.iv_remove)//删除
            ImageView iv_remove;
    @ViewById(R.id.tv_remove)
    TextView tv_remove;
    @ViewById(R.id.tv_finish)//发布
            TextView tv_finish;
    @ViewById(R.id.iv_lu)//录制
            ImageView iv_lu;
    @ViewById(R.id.iv_lu1)//取消和完成
            ImageView iv_lu1;
    @ViewById(R.id.seekBar)//滚动条
            BubbleSeekBar seekBar;
    @ViewById(R.id.tv_finish1)//取消和完成
            TextView tv_finish1;
    /**
     * Circular countdown that times a take; progressListener, registered under id 1, ends
     * recording when it reports 100.
     */
    @ViewById(R.id.tv_count)
    CircleTextProgressbar mTvCount;

    @ViewById(R.id.tv_title)
    TextView tv_title;
    @ViewById(R.id.tv_content)
    TextView tv_content;
    @ViewById(R.id.ll_content)
    LinearLayout ll_content;
    /**
     * Bound to the same view id as ll_content, so both fields name one view.
     */
    @ViewById(R.id.ll_content)
    LinearLayout ll_bt;
    @ViewById(R.id.textView1)
    TextView textView11;
    /**
     * Only restores the watermark icon; no video is changed.
     */
    @Click(R.id.iv_watermark1)
    public void iv_watermark1() {
        iv_watermark1.setVisibility(View.GONE);
        iv_watermark.setVisibility(View.VISIBLE);
    }

    /**
     * Restores equal weights 1 and 1 and re-mixes; the seek bar position is left as it is.
     */
    @Click(R.id.iv_mute1)
    public void iv_mute1() {
        iv_mute1.setVisibility(View.GONE);
        iv_mute.setVisibility(View.VISIBLE);
        showProgressDialog();
        AudioFunction.BeginComposeAudio(tempVoicePcmUrl, decodeFileUrl, composeVoiceUrl, false, 1, 1, 44100 * -2, this);
    }

    /**
     * Calls onBackPressed first so the player can take the press; file is then deleted here
     * whether or not the activity finished.
     */
    @Click(R.id.bt_back)
    public void bt_back() {
        //点击返回时关闭,停止播放 ,释放正在播放的内容
        HighmassActivity.this.onBackPressed();
        if (file != null) {
            FileUtil.deleteFile(file);
        }
    }

    @ViewById(R.id.btn_dubbed)
    Button btn_dubbed;
    @ViewById(R.id.videoplayer)
    JCVideoPlayer videoplayer;


    @ViewById(R.id.xian)
    View xian;
    /**
     * User read from MyApp in init; when it is null, a tap on record for a video with a nonzero
     * cost does nothing.
     */
    UserInfoVo.DataBean data;

    private int color(int id) {
        return getResources().getColor(id);
    }

    @Extra
    String Compoledpath;

    /**
     * Same user, read again in init; its id and token go into both server requests, so those
     * requests need it non-null.
     */
    UserInfoVo.DataBean userData = null;
    ProgressDialog pd;
    //刚打开的路径
    @Extra
    String XIANGCE;
    //下载之后的路径
    @Extra
    String Downpath;
    /**
     * A made video; init copies its path into XIANGCE when no album path was passed, so later code
     * treats it like an album clip.
     */
    @Extra
    DocBeanVo dd;
    /**
     * Catalog entry for a downloaded video: iv_lu reads its cost, the purchase prompts its id, and
     * playVideo its file name and title.
     */
    @Extra
    VideoListVo.DataBean videoListVoData;

    /**
     * Runs once the views are bound: it loads the user, sets the working paths, plays the source
     * clip and installs the seek bar listener that re-mixes on release.
     */
    @AfterViews
    void init() {
        JCVideoPlayer.SAVE_PROGRESS = false;
        data = MyApp.getInstance().getUser_2();
        // instance is handed to StartRecordVoice as the recorder callback, so it must be set
        // before any take starts.
        instance = this;
        initView();
        // initData must run before a take, because recording writes to tempVoicePcmUrl and mixing
        // reads decodeFileUrl and composeVoiceUrl.
        initData();
        mTvCount.setProgressColor(color(R.color.bt_guanli));
        btn_dubbed.setTextColor(color(R.color.white));
        Drawable drawable = getResources().getDrawable(R.drawable.yuan_jiao_ju_xing_gay);
        btn_dubbed.setBackgroundDrawable(drawable);
        toolbar_title.setText(R.string.dubbing);
        btn_dubbed.setVisibility(View.GONE);
        iv_lu.setVisibility(View.VISIBLE);

        // A made video (dd) is dubbed like an album clip.
        if (XIANGCE == null && dd != null) {
            XIANGCE = dd.getPath();
        }
        // Ipath prefers the album path; the duration and recording paths elsewhere prefer Downpath
        // when both are set.
        if (XIANGCE != null) {
            Ipath = XIANGCE;
        } else if (Downpath != null) {
            Ipath = Downpath;
        }
        // Plays the source clip at once, so the user sees it before recording.
        videoplayer.setUp(Ipath, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
        videoplayer.startVideo();
        userData = MyApp.getInstance().getUser_2();
        tv_Editor.setVisibility(View.GONE);
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Any movement marks tuoDong, which makes every later composeSuccess call
                // Synthesis directly.
                tuoDong = true;

            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                // Sets the channel weights used by decodeSuccess. Both branches reduce to left = 1
                // + p and right = 1 - p. For example, p = -0.4 gives 0.6 and 1.4, and p = 0.3
                // gives 1.3 and 0.7. At p = 0 neither branch runs, so the weights from the last
                // drag are kept.
                String path = Environment.getExternalStorageDirectory().getPath() + "/output_audio.mp3";
                textView1 = showProgressDialog();
                if (progressFloat < 0) {
                    left = 1.0f - (-progressFloat);
                    right = -progressFloat + 1.0f;
                }
                if (progressFloat > 0) {
                    left = 1.0f + progressFloat;
                    right = -progressFloat + 1.0f;
                }
                // On the first release at p = 0 both fields still hold their initial 0, so this
                // turns them into 1 and 1 instead of silencing both channels.
                if (left == 0 && right == 0) {
                    left = 1.0f;
                    right = 1.0f;
                }
                // Rounds each weight to one decimal by formatting and parsing back, so 1.26
                // becomes 1.3 before it reaches the mixer. Locale.US keeps the '.' that
                // Float.parseFloat reads.
                String double_left = String.format(Locale.US, "%.1f", left);
                String double_right = String.format(Locale.US, "%.1f", right);
                left = Float.parseFloat(double_left);
                right = Float.parseFloat(double_right);
                // Re-decodes with the new weights already stored: decodeSuccess reads left and
                // right when it starts composing, so they must be set before this call.
                AudioFunction.DecodeMusicFile(path, decodeFileUrl, 0, actualRecordTime + 2, HighmassActivity.this);
                // Once true, tuoDong is never cleared in this class, so every later composeSuccess
                // goes straight to Synthesis and reuses the outmp4 from an earlier separateTracks()
                // run.
                tuoDong = true;
            }

            // Also sets tuoDong when the drag ends, so even a gesture that changes nothing
            // switches composeSuccess to its direct path.
            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
                tuoDong = true;
            }
        });


    }


    /**
     * Wires iv_lu1, the finish button shown after a take: it resets the controls to the state
     * before recording, re-arms the countdown from the clip length and asks the media scanner to
     * index file.
     */
    private void initView() {
        iv_lu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回到原来初始状态
                iv_lu1.setImageResource(R.drawable.f1);
                tv_finish1.setTextColor(getResources().getColor(R.color.bt_guanli));
                iv_lu.setVisibility(View.VISIBLE);
                iv_lu.setImageResource(R.drawable.lulu1);
                iv_audition.setImageResource(R.drawable.s1);
                tv_st.setTextColor(getResources().getColor(R.color.white));
                tv_finish.setTextColor(getResources().getColor(R.color.white));
                iv_lu.setEnabled(true);

                iv_audition.setVisibility(View.INVISIBLE);
                iv_remove.setVisibility(View.INVISIBLE);
                tv_finish.setVisibility(View.GONE);
                tv_remove.setVisibility(View.INVISIBLE);
                tv_st.setVisibility(View.INVISIBLE);
                iv_lu1.setVisibility(View.GONE);
                tv_finish1.setVisibility(View.GONE);
                tv_hun.setVisibility(View.GONE);
                seekBar.setVisibility(View.GONE);
                iv_mute.setVisibility(View.GONE);
                iv_watermark.setVisibility(View.GONE);
                iv_mute1.setVisibility(View.GONE);
                iv_watermark1.setVisibility(View.GONE);

                // Downpath is checked second, so it wins when both sources are set.
                if (XIANGCE != null) {
                    Gpath = XIANGCE;
                }
                if (Downpath != null) {
                    Gpath = Downpath;
                }
                try {
                    iv_lu.setVisibility(View.VISIBLE);
                    btn_dubbed.setVisibility(View.GONE);
                    // Reads the clip length with a throwaway MediaPlayer; the countdown runs 1000
                    // ms shorter than the clip, so a 15 000 ms clip gives a 14 000 ms take.
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(Gpath);
                    player.prepare();
                    String time = (player.getDuration() - 1000) + "";
                    player.release();
                    // Id 1 matches the what == 1 check in progressListener; any other id would
                    // never end the take.
                    mTvCount.setCountdownProgressListener(1, progressListener);
                    mTvCount.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
                    mTvCount.setTimeMillis(Long.parseLong(time));
                    Log.d("highmass", time + "时间");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LogAndToastUtil.toast(HighmassActivity.this, "视频已保存相册");
                // file is set by Synthesis; before that there is nothing to scan.
                if (file != null) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file))));
                }
            }
        });
    }

    /**
     * Starts a take. An album clip records at once; otherwise a video with cost "0" records at
     * once, and a paid video asks level "1" users to spend points through ObtainJurisdiction,
     * while other logged-in users record at once. With a null cost, or no user on a paid video,
     * the tap does nothing.
     */
    @Click(R.id.iv_lu)//录制
    public void iv_lu() {
        //文件不为空
        if (XIANGCE != null) {
            try {
                iv_lu.setVisibility(View.VISIBLE);
                btn_dubbed.setVisibility(View.GONE);
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(XIANGCE);
                player.prepare();
                // Clip length minus 1000 ms; for example, 20 000 ms of video gives a 19 000 ms
                // countdown.
                String time = (player.getDuration() - 1000) + "";
                player.release();
                mTvCount.setCountdownProgressListener(1, progressListener);
                mTvCount.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
                mTvCount.setTimeMillis(Long.parseLong(time));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Rewinds the shared player only while it is playing, so recording begins against
            // the start of the clip.
            if (videoplayer.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                JCMediaManager.instance().mediaPlayer.seekTo(0);
            }
            AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            // The music stream stays muted until the mix ends: composeSuccess, composeFail and
            // decodeFail unmute it.
            am.setStreamMute(AudioManager.STREAM_MUSIC, true);

            //录制状态
            iv_remove.setImageResource(R.drawable.r1111);
            tv_remove.setTextColor(getResources().getColor(R.color.white));
            iv_audition.setImageResource(R.mipmap.s1);
            tv_st.setTextColor(getResources().getColor(R.color.white));
            iv_lu1.setImageResource(R.drawable.f1);
            tv_finish1.setTextColor(getResources().getColor(R.color.bt_guanli));
            iv_lu.setVisibility(View.GONE);
            // Countdown, video and voice recorder start one after another here, so the take, the
            // picture and the timer all begin from the clip's start.
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.start();
            videoplayer.setUp(XIANGCE, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "装逼小视频");
            videoplayer.startVideo();
            // The recorder writes raw PCM to tempVoicePcmUrl and reports through the
            // VoiceRecorderOperateInterface methods of this activity.
            VoiceFunction.StartRecordVoice(tempVoicePcmUrl, instance);
        } else {

            // Without an album clip, access depends on the catalog entry's cost and on the user's
            // level.
            if (videoListVoData.getCost() != null) {
                //是0积分
                if (videoListVoData.getCost().equals("0")) {
                    // Same steps as the album branch, except that Gpath and Lupath prefer Downpath
                    // over XIANGCE.
                    if (XIANGCE != null) {
                        Gpath = XIANGCE;
                    }
                    if (Downpath != null) {
                        Gpath = Downpath;
                    }
                    try {
                        iv_lu.setVisibility(View.VISIBLE);
                        btn_dubbed.setVisibility(View.GONE);
                        MediaPlayer player = new MediaPlayer();
                        player.setDataSource(Gpath);
                        player.prepare();
                        String time = (player.getDuration() - 1000) + "";
                        player.release();
                        mTvCount.setCountdownProgressListener(1, progressListener);
                        mTvCount.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
                        mTvCount.setTimeMillis(Long.parseLong(time));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (videoplayer.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                        JCMediaManager.instance().mediaPlayer.seekTo(0);
                    }
                    AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                    am.setStreamMute(AudioManager.STREAM_MUSIC, true);

                    //录制状态
                    iv_remove.setImageResource(R.drawable.r1111);
                    tv_remove.setTextColor(getResources().getColor(R.color.white));
                    iv_audition.setImageResource(R.mipmap.s1);
                    tv_st.setTextColor(getResources().getColor(R.color.white));
                    iv_lu1.setImageResource(R.drawable.f1);
                    tv_finish1.setTextColor(getResources().getColor(R.color.bt_guanli));
                    iv_lu.setVisibility(View.GONE);
                    mTvCount.setVisibility(View.VISIBLE);
                    mTvCount.start();
                    if (XIANGCE != null) {
                        Lupath = XIANGCE;
                    }
                    if (Downpath != null) {
                        Lupath = Downpath;
                    }
                    videoplayer.setUp(Lupath, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "装逼小视频");
                    videoplayer.startVideo();
                    VoiceFunction.StartRecordVoice(tempVoicePcmUrl, instance);

                } else {
                    // A null user falls through with no action for a paid video.
                    if (data != null) {
                        //如果已经登录
                        if (data.getLevel_id().equals("1")) {
                            // Accepting calls ObtainJurisdiction, which starts the take itself
                            // when the server grants access; cancelling leaves the screen idle.
                            DialogHelp.getConfirmDialog(HighmassActivity.this, "获取视频需扣除2积分", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //获取权限
                                    ObtainJurisdiction(videoListVoData.getId());
                                    showProgressDialog();
                                }
                            }, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            }).show();
                        } else {
                            // Logged-in users whose level is not "1" record a paid video without a
                            // purchase prompt.
                            if (XIANGCE != null) {
                                Gpath = XIANGCE;
                            }
                            if (Downpath != null) {
                                Gpath = Downpath;
                            }
                            try {
                                iv_lu.setVisibility(View.VISIBLE);
                                btn_dubbed.setVisibility(View.GONE);
                                MediaPlayer player = new MediaPlayer();
                                player.setDataSource(Gpath);
                                player.prepare();
                                String time = (player.getDuration() - 1000) + "";
                                player.release();
                                mTvCount.setCountdownProgressListener(1, progressListener);
                                mTvCount.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
                                mTvCount.setTimeMillis(Long.parseLong(time));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (videoplayer.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                                JCMediaManager.instance().mediaPlayer.seekTo(0);
                            }
                            AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                            am.setStreamMute(AudioManager.STREAM_MUSIC, true);

                            //录制状态
                            iv_remove.setImageResource(R.drawable.r1111);
                            tv_remove.setTextColor(getResources().getColor(R.color.white));
                            iv_audition.setImageResource(R.mipmap.s1);
                            tv_st.setTextColor(getResources().getColor(R.color.white));
                            iv_lu1.setImageResource(R.drawable.f1);
                            tv_finish1.setTextColor(getResources().getColor(R.color.bt_guanli));
                            iv_lu.setVisibility(View.GONE);
                            mTvCount.setVisibility(View.VISIBLE);
                            mTvCount.start();
                            if (XIANGCE != null) {
                                Lupath = XIANGCE;
                            }
                            if (Downpath != null) {
                                Lupath = Downpath;
                            }
                            videoplayer.setUp(Lupath, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "装逼小视频");
                            videoplayer.startVideo();
                            VoiceFunction.StartRecordVoice(tempVoicePcmUrl, instance);
                        }
                    }
                }
            }
        }
    }


    /**
     * Picture-side file that VideoUtils.FeLI returns in separateTracks; Synthesis takes its track
     * 0 as the video track.
     */
    String outmp4;
    /**
     * 是否正在加载
     */
    private boolean progressShow;
    /**
     * Download destination set by Download; iv_remove plays it when there is no album or made
     * video and it is set.
     */
    String target;
    String down;
    /**
     * Current dubbed output video. Synthesis sets it, mergeImage replaces it with the watermarked
     * copy, and back or delete removes it from storage.
     */
    String file;
    /**
     * Static reference to the running screen, passed to the voice recorder as its callback.
     */
    private static HighmassActivity instance;

    /**
     * MP3 written by BeginComposeAudio; composeSuccess converts it with GeShiMP3 before muxing.
     */
    private String composeVoiceUrl;

    /**
     * Raw voice PCM of the last take, the first input to every mix.
     */
    private String tempVoicePcmUrl;

    private String musicFileUrl;

    /**
     * PCM decoded from output_audio.mp3, the second input to every mix.
     */
    private String decodeFileUrl;
    public Context mContext;
    /**
     * 已录制时长
     */
    private int recordTime;
    /**
     * 实际配音时长
     */
    private int actualRecordTime;

    /**
     * AudioRecoderUtils实例对象
     */

    private AudioRecoderUtils mAudioRecoderUtils;

    private ImageView mImageView;

    private TextView mTextView;

    private TextView textView;

    private String className;

    final String dataPath = "/sdcard/BCA/";

    /**
     * Source path for reading the clip length; it is reassigned before each use.
     */
    String Gpath;


    /**
     * Ends a take: at 100 percent it stops the recorder, starts the decode and mix chain through
     * compose(), and hides the content, title and divider views while the progress dialog runs.
     */
    private CircleTextProgressbar.OnCountdownProgressListener progressListener = new CircleTextProgressbar.OnCountdownProgressListener() {
        @Override
        public void onProgress(int what, int progress) {
            if (what == 1) {
                mTvCount.setText(progress + "%");
                if (progress == 100) {
                    // compose() reads actualRecordTime, which recordVoiceFinish sets from the last
                    // recordTime.
                    VoiceFunction.StopRecordVoice();
                    compose();
                    mTvCount.setVisibility(View.GONE);
                    //show合成动画
                    showProgressDialog();
                    ll_content.setVisibility(View.GONE);
                    xian.setVisibility(View.GONE);
                    tv_title.setVisibility(View.GONE);
                    textView11.setVisibility(View.GONE);

                }
            }

        }
    };


    /**
     * Starts decoding output_audio.mp3 into decodeFileUrl over the range 0 to actualRecordTime +
     * 2, so a take with actualRecordTime 12 decodes 0 to 14. It then switches the controls to the
     * state after a take; the mix result arrives later through decodeSuccess.
     */
    private void compose() {
        String path = Environment.getExternalStorageDirectory().getPath() + "/output_audio.mp3";
        AudioFunction.DecodeMusicFile(path, decodeFileUrl, 0, actualRecordTime + 2, this);
        iv_lu.setVisibility(View.GONE);
        tv_finish.setVisibility(View.GONE);
        iv_audition.setImageResource(R.mipmap.s1);
        tv_st.setTextColor(getResources().getColor(R.color.white));
        iv_lu1.setVisibility(View.VISIBLE);
        tv_finish1.setVisibility(View.VISIBLE);
        iv_lu1.setImageResource(R.mipmap.fin1);
        tv_finish1.setTextColor(getResources().getColor(R.color.white));
        // Synthesis writes one name per activity, so a file from an earlier take is the same path
        // the new result will overwrite.
        if (file != null) {
            //配音
            videoplayer.setUp(file, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "试听配音");
        }
        // iv_lu stays disabled until iv_lu1, a delete or a finished watermark re-enables it.
        iv_lu.setEnabled(false);
        ii = false;
        iv_audition.setVisibility(View.VISIBLE);
        iv_remove.setVisibility(View.VISIBLE);
        tv_remove.setVisibility(View.VISIBLE);
        tv_st.setVisibility(View.VISIBLE);
        // Shows the mix controls: balance bar, mute toggle and watermark toggle.
        tv_hun.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.VISIBLE);
        iv_mute.setVisibility(View.VISIBLE);
        iv_watermark.setVisibility(View.VISIBLE);
    }


    boolean ii = true;
    /**
     * Download progress dialog: onStarted creates it, onSuccess and onError dismiss it, and
     * Jurisdiction also dismisses it on access code 1.
     */
    ProgressDialog dialog = null;

    /**
     * Asks before deleting the dubbed video; cancel only restores the icons, while confirm resets
     * the screen to record again, but only when file exists and the delete succeeds.
     */
    @Click(R.id.iv_remove)//删除
    public void iv_remove() {
        iv_audition.setImageResource(R.drawable.s1);
        tv_st.setTextColor(getResources().getColor(R.color.white));
        tv_remove.setTextColor(getResources().getColor(R.color.bt_guanli));
        iv_remove.setImageResource(R.drawable.s1111);
        DialogHelp.getConfirmDialog(HighmassActivity.this, "确认删除吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (file != null) {
                    if (FileUtil.deleteFile(file)) {
                        //如果xiangce有值
                        if (XIANGCE != null) {
                            // Source to replay, in order: album path, made video, Downpath when
                            // target is null, else target; only the first two restart playback
                            // here.
                            videoplayer.setUp(XIANGCE, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "装B小视频");
                            videoplayer.startVideo();
                        } else if (dd != null) {
                            videoplayer.setUp(dd.getPath(), JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "装B小视频");
                            videoplayer.startVideo();
                        } else if (target == null) {
                            videoplayer.setUp(Downpath, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "装B小视频");
                        } else {
                            videoplayer.setUp(target, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "装B小视频");
                        }
                        iv_lu.setVisibility(View.VISIBLE);
                        iv_lu.setImageResource(R.drawable.lulu1);
                        iv_audition.setImageResource(R.drawable.s1);
                        tv_st.setTextColor(getResources().getColor(R.color.white));
                        tv_finish.setTextColor(getResources().getColor(R.color.white));
                        iv_lu.setEnabled(true);
                        iv_audition.setVisibility(View.INVISIBLE);
                        iv_remove.setVisibility(View.INVISIBLE);
                        tv_finish.setVisibility(View.GONE);
                        tv_remove.setVisibility(View.INVISIBLE);
                        tv_st.setVisibility(View.INVISIBLE);
                        iv_lu1.setVisibility(View.GONE);
                        tv_finish1.setVisibility(View.GONE);
                        tv_hun.setVisibility(View.GONE);
                        seekBar.setVisibility(View.GONE);
                        iv_mute.setVisibility(View.GONE);
                        iv_watermark.setVisibility(View.GONE);
                        try {
                            MediaPlayer player = new MediaPlayer();
                            // Downpath wins when both are set, as in the other duration reads.
                            if (XIANGCE != null) {
                                Sanpath = XIANGCE;
                            }
                            if (Downpath != null) {
                                Sanpath = Downpath;
                            }
                            player.setDataSource(Sanpath);
                            player.prepare();
                            String time = (player.getDuration() - 1000) + "";
                            player.release();
                            mTvCount.setCountdownProgressListener(1, progressListener);
                            mTvCount.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
                            mTvCount.setTimeMillis(Long.parseLong(time));
                            Log.d("highmass", time + "时间");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                iv_audition.setImageResource(R.drawable.s1);
                tv_st.setTextColor(getResources().getColor(R.color.white));
                tv_remove.setTextColor(getResources().getColor(R.color.white));
                iv_remove.setImageResource(R.drawable.r1111);
            }
        }).show();
    }

    /**
     * Path the recording player plays; Downpath wins over XIANGCE.
     */
    String Lupath;

    /**
     * Downloads URL through xUtils into the public Downloads directory as XSP-<path>.Mp4, so the
     * title "abc" gives XSP-abc.Mp4. On success it restyles btn_dubbed and runs muxerAudio on the
     * file.
     */
    private void Download(final String URL, String path) {
        target = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "XSP-" + path + ".Mp4";
        RequestParams params = new RequestParams(URL);
        // 设置断点续传
        params.setSaveFilePath(target);
        // Resume lets an interrupted download continue into the same file; failures retry up to
        // three times after a 5000 ms connect timeout.
        params.setAutoResume(true);
        params.setConnectTimeout(5000);
        params.setAutoRename(true);
        params.setMaxRetryCount(3);
        params.setPriority(Priority.BG_TOP);
        // Cached responses count as fresh for 60 000 ms, one minute.
        params.setCacheMaxAge(1000 * 60);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                //成功后执行
                dialog.dismiss();
                // finishs restyles btn_dubbed, and it is enabled again at once.
                finishs();
                btn_dubbed.setEnabled(true);
                VideoUtils.muxerAudio(target);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Any failure, network or storage, shows the same toast and closes the dialog.
                Toast.makeText(HighmassActivity.this, "下载失败，请检查网络和SD卡", Toast.LENGTH_SHORT).show();
                dialog.dismiss();

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                // A new dialog is built on each start, so the field always points at the download
                // now running.
                dialog = new ProgressDialog(HighmassActivity.this);
                //设置进度条的样式
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                //设置ProgressDialog 提示信息
                dialog.setIcon(R.mipmap.logo);
                //设置ProgressDialog 标题
                dialog.setMessage("正在拼命下载.....");
                dialog.setTitle("下载中");
                //设置ProgressDialog 进度条进度
                dialog.setProgress(0);
                dialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Example: 512 000 of 2 048 000 bytes gives 25. An unknown total (0 or less) gives 0.
                int progress = total > 0 ? (int) (current * 100 / total) : 0;
                dialog.setProgress(progress);
            }
        });

    }

    /**
     * Switches the icons to the preview state and plays file, which after mergeImage is the
     * watermarked copy.
     */
    @Click(R.id.iv_audition)//试听和发布
    public void iv_audition() {
        //发布状态
        iv_audition.setImageResource(R.mipmap.st1);
        tv_st.setTextColor(getResources().getColor(R.color.bt_guanli));
        iv_lu.setImageResource(R.mipmap.fin1);
        tv_finish.setTextColor(getResources().getColor(R.color.white));
        iv_remove.setImageResource(R.drawable.r1111);
        tv_remove.setTextColor(getResources().getColor(R.color.white));
        videoplayer.setUp(file, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
        videoplayer.startVideo();

    }


    /**
     * Reports every menu item as handled without acting on it.
     */
    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Releases all players whenever the screen leaves the foreground, so no playback continues
     * behind another screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * If the player takes the back press, nothing else happens; otherwise the activity finishes,
     * playback is completed and the dubbed file is deleted, with the outcome logged.
     */
    @Override
    public void onBackPressed() {
        if (!JCVideoPlayer.backPress()) {

            super.onBackPressed();
            videoplayer.onCompletion();
            if (file != null) {
                if (FileUtil.deleteFile(file)) {
                    Log.d("删除配音文件成功");
                } else {
                    Log.d("删除配音文件失败");
                }
            }
        }
    }

    /**
     * Asks to download before editing; on confirm it downloads the entry's video file from the
     * media host and names it after the entry's title.
     */
    public void playVideo() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("编辑需要先下载视频");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (videoListVoData != null) {
                    Download("http://media.example/Uploads/" + videoListVoData.getVideo(), videoListVoData.getTitle());
                }
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.create().show();

    }


    String h1;

    /**
     * Source path for separateTracks; Downpath wins over XIANGCE.
     */
    String Fenpath;

    /**
     * Asks the details endpoint whether the user may use the video. Code 1 closes the download
     * dialog when target or down is set; any other code shows the server message and offers to buy
     * access through ObtainJurisdiction.
     */
    public void Jurisdiction(int video) {
        x.http().post(getJurisdictionVideoParams(video), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // fastjson's static parseObject, reached through JSONArray, maps the body onto a
                // JurisdictionVo.
                JurisdictionVo jurisdictionVo = JSONArray.parseObject(result, JurisdictionVo.class);
                if (jurisdictionVo.getCode() == 1) {
                    if (target != null) {

                        dialog.dismiss();
                        iv_lu.setVisibility(View.VISIBLE);
                        btn_dubbed.setVisibility(View.GONE);
                    }
                    if (down != null) {

                        dialog.dismiss();
                        iv_lu.setVisibility(View.VISIBLE);
                        btn_dubbed.setVisibility(View.GONE);
                    }
                } else {
                    LogAndToastUtil.toast(HighmassActivity.this, jurisdictionVo.getMsg(), "");
                    DialogHelp.getConfirmDialog(HighmassActivity.this, "获取视频需扣除2积分", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //获取权限
                            ObtainJurisdiction(videoListVoData.getId());
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    }).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors only toast; no dialog is closed here.
                Toast.makeText(x.app(), "网络出错", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Body carries user_id, token and the video id; userData must be non-null when this runs.
     */
    private RequestParams getJurisdictionVideoParams(int video_id) {
        RequestParams params = new RequestParams(CurrentUserSettings.produceUrl(Urls.GETDETAILS));
        params.addBodyParameter("user_id", userData.getId() + "");
        params.addBodyParameter("token", userData.getToken());
        params.addBodyParameter("id", video_id + "");
        return params;
    }


    /*
     * 获取权限
     * */
    public void ObtainJurisdiction(int video) {
        // Posts the purchase request. On code 1 it runs the same start-of-take steps as iv_lu;
        // otherwise it toasts the server message. Both onSuccess and onError close the progress
        // dialog that the caller opened.
        x.http().post(getObtainJurisdictionParams(video), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UpdatePassWord updatePassWord = JSONArray.parseObject(result, UpdatePassWord.class);
                if (updatePassWord.getCode() == 1) {
                    // The dialog closes before the take starts, and the second close after the
                    // branch covers the failure code.
                    closeProgressDialog();
                    iv_lu.setVisibility(View.VISIBLE);
                    btn_dubbed.setVisibility(View.GONE);
                    if (XIANGCE != null) {
                        Gpath = XIANGCE;
                    }
                    if (Downpath != null) {
                        Gpath = Downpath;
                    }
                    try {
                        iv_lu.setVisibility(View.VISIBLE);
                        btn_dubbed.setVisibility(View.GONE);
                        MediaPlayer player = new MediaPlayer();
                        player.setDataSource(Gpath);
                        player.prepare();
                        String time = (player.getDuration() - 1000) + "";
                        player.release();
                        mTvCount.setCountdownProgressListener(1, progressListener);
                        mTvCount.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
                        mTvCount.setTimeMillis(Long.parseLong(time));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Rewinds the shared player only while it plays, then mutes music until the
                    // mix ends, as in iv_lu.
                    if (videoplayer.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                        JCMediaManager.instance().mediaPlayer.seekTo(0);
                    }
                    AudioManager am = (AudioManager) HighmassActivity.this.getSystemService(Context.AUDIO_SERVICE);
                    am.setStreamMute(AudioManager.STREAM_MUSIC, true);

                    //录制状态
                    iv_remove.setImageResource(R.drawable.r1111);
                    tv_remove.setTextColor(getResources().getColor(R.color.white));
                    iv_audition.setImageResource(R.mipmap.s1);
                    tv_st.setTextColor(getResources().getColor(R.color.white));
                    iv_lu1.setImageResource(R.drawable.f1);
                    tv_finish1.setTextColor(getResources().getColor(R.color.bt_guanli));
                    iv_lu.setVisibility(View.GONE);
                    mTvCount.setVisibility(View.VISIBLE);
                    mTvCount.start();
                    if (XIANGCE != null) {
                        Lupath = XIANGCE;
                    }
                    if (Downpath != null) {
                        Lupath = Downpath;
                    }
                    videoplayer.setUp(Lupath, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "装逼小视频");
                    videoplayer.startVideo();
                    VoiceFunction.StartRecordVoice(tempVoicePcmUrl, instance);
                } else {
                    LogAndToastUtil.toast(HighmassActivity.this, updatePassWord.getMsg(), "");
                }
                closeProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                closeProgressDialog();
                Toast.makeText(x.app(), "网络出错", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Body carries user_id, token and video_id for the access purchase.
     */
    private RequestParams getObtainJurisdictionParams(int video_id) {
        RequestParams params = new RequestParams(CurrentUserSettings.produceUrl(Urls.GETVIDEOAUTH));
        params.addBodyParameter("user_id", userData.getId() + "");
        params.addBodyParameter("token", userData.getToken());
        params.addBodyParameter("video_id", video_id + "");
        return params;
    }


    /**
     * Switches btn_dubbed from the grey style set in init to the normal style with black text
     * after a download completes.
     */
    public void finishs() {
        //发布状态
        btn_dubbed.setTextColor(color(R.color.black));
        Drawable drawable = getResources().getDrawable(R.drawable.yuan_jiao_ju_xing);
        btn_dubbed.setBackgroundDrawable(drawable);
    }

    PopupWindowFactory mPop;


    /**
     * All four working files sit under Variable.StorageDirectoryPath and are reused by every take,
     * so a new take overwrites the last one's voice, decode and mix.
     */
    public void initData() {
        recordTime = 0;
        tempVoicePcmUrl = Variable.StorageDirectoryPath + "tempVoice.pcm";
        musicFileUrl = Variable.StorageDirectoryPath + "musicFile.mp3";
        decodeFileUrl = Variable.StorageDirectoryPath + "decodeFile.pcm";
        composeVoiceUrl = Variable.StorageDirectoryPath + "composeVoice.mp3";
    }


    /**
     * Progress is ignored; the dialog stays up until composeSuccess or composeFail.
     */
    @Override
    public void updateComposeProgress(int progress) {
    }

    /**
     * Converted mix from GeShiMP3; both Synthesis paths read it, so it is set before processThread
     * starts.
     */
    String composeVoiceMp4Url;

    @Override
    public void composeSuccess() {
        // Synthesis builds its base movie from the path returned here.
        composeVoiceMp4Url = VideoUtils.GeShiMP3(composeVoiceUrl);

        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Unmutes the music stream that the take muted, before the result is played.
        am.setStreamMute(AudioManager.STREAM_MUSIC, false);
        // The not-dragged path needs outmp4, and separateTracks() builds it off the UI thread. The
        // handler then runs the same finishing steps on the main thread.
        if (this.tuoDong) {
            Synthesis(composeVoiceMp4Url);
            // Synthesis ran synchronously on this thread, so file already names the new video when
            // the player is set up below.
            if (videoplayer.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                JCMediaManager.instance().mediaPlayer.seekTo(0);
            }
            closeProgressDialog();
            videoplayer.setUp(file, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
            videoplayer.startVideo();
        } else {

            // Runs separateTracks() and then signals the handler. Synthesis must wait for that
            // signal because it reads outmp4.
            processThread();

        }
    }

    /**
     * Runs the split on a plain thread so muxing files does not block the UI thread; handler was
     * created with the activity on the main thread and brings control back there.
     */
    private void processThread() {
        new Thread() {
            public void run() {
                Log.i("highmass", "run()-->" + Thread.currentThread().getName());
                separateTracks();
                // The message's contents are ignored; its arrival alone triggers Synthesis.
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * Set by every seek bar event and never cleared here; it chooses between the direct Synthesis
     * path and the thread and handler path in composeSuccess.
     */
    boolean tuoDong = false;

    /**
     * Runs muxerAudio on the source clip, then sets outmp4 to what FeLI returns for it; Downpath
     * wins over XIANGCE.
     */
    private void separateTracks() {
        if (XIANGCE != null) {
            Fenpath = XIANGCE;
        }
        if (Downpath != null) {
            Fenpath = Downpath;
        }
        VideoUtils.muxerAudio(Fenpath);
        outmp4 = VideoUtils.FeLI(Fenpath);
    }

    /**
     * Closes the dialog and unmutes the music stream that the take muted.
     */
    @Override
    public void composeFail() {

        closeProgressDialog();
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamMute(AudioManager.STREAM_MUSIC, false);

    }

    /**
     * Decode progress is ignored; only success or failure drive the chain.
     */
    @Override
    public void updateDecodeProgress(int progress) {
    }


    /**
     * Any message runs the finishing steps on the main thread: Synthesis, now that outmp4 is set,
     * a rewind, closing the dialog and playing file.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Synthesis(composeVoiceMp4Url);
            if (videoplayer.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                JCMediaManager.instance().mediaPlayer.seekTo(0);
            }
            closeProgressDialog();
            videoplayer.setUp(file, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
            videoplayer.startVideo();
        }
    };

    /**
     * Channel weights for BeginComposeAudio; 0 and 0 is the unset state that decodeSuccess and the
     * seek bar turn into 1 and 1.
     */
    float left = 0;
    float right = 0;

    /**
     * Starts the mix once decoding is done, using the stored weights; the result returns through
     * composeSuccess or composeFail.
     */
    @Override
    public void decodeSuccess() {
        if (left == 0 && right == 0) {
            left = 1;
            right = 1;
        }
        // The mute toggles pass their weights directly and never store them, so after a mute the
        // next seek bar release mixes with the seek bar weights again.
        AudioFunction.BeginComposeAudio(tempVoicePcmUrl, decodeFileUrl, composeVoiceUrl, false, left, right, 44100 * -2, this);
    }


    @Override
    public void decodeFail() {
        // Toasts, closes the progress dialog and unmutes the music stream that the take muted.
        LogAndToastUtil.toast(this, "解码失败,请您检查网络后，再次尝试");
        closeProgressDialog();
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamMute(AudioManager.STREAM_MUSIC, false);

    }


    @Override
    public void playVoiceBegin() {

    }


    @Override
    public void playVoiceFinish() {
        /**播放完成*/
    }


    @Override
    public void playVoiceFail() {

    }


    /**
     * Stops any voice playback before the take and restarts the elapsed count from 0.
     */
    @Override
    public void recordVoiceBegin() {

        VoiceFunction.StopVoice();
        recordTime = 0;

    }


    @Override
    public void recordVoiceStateChanged(int volume, long recordDuration) {
        // Keeps whole thousands of recordDuration, so 12 500 gives 12; a negative duration leaves
        // recordTime as it is.
        if (recordDuration >= 0) {
            recordTime = (int) (recordDuration / 1000);
        }

    }

    @Override
    public void prepareGiveUpRecordVoice() {

    }

    String Sanpath;

    @Override
    public void recoverRecordVoice() {

    }

    @Override
    public void giveUpRecordVoice() {

    }

    @Override
    public void recordVoiceFail() {
        if (actualRecordTime != 0) {


        }
    }

    /**
     * Freezes recordTime as actualRecordTime, which sets the decode range in compose() and in the
     * seek bar re-decode.
     */
    @Override
    public void recordVoiceFinish() {
        /**Record finish*/
        actualRecordTime = recordTime;
    }

    boolean State = false;

    /**
     * The Movie built from audioPath is the output base, and track 0 of outmp4 is appended to it. If
     * either build throws an IOException, file keeps its old value and nothing is written.
     */
    private void Synthesis(String audioPath) {
        Movie audioMovie = null;
        Movie videoMovie = null;
        try {

            // MovieCreator parses the converted mix's MP4 container into tracks.
            audioMovie = MovieCreator.build(audioPath);

            videoMovie = MovieCreator.build(outmp4);
            Track videoTrack = videoMovie.getTracks().get(0);

            audioMovie.addTrack(videoTrack);

            // DefaultMp4Builder lays out the combined tracks as a new container in memory before
            // anything is written.
            Container out = new DefaultMp4Builder().build(audioMovie);

            // Every Synthesis call in one activity writes the same name because timeStamp is fixed
            // when the activity is created. The XiaoShiPin directory is made first when missing
            // (a video of the user's own needs no download, which would have made it).
            file = FileUtil.getSDRoot() + Urls.PATH + timeStamp + ".mp4";
            new File(file).getParentFile().mkdirs();
            fos = new FileOutputStream(file);

            // Writes through the stream's channel; the finally block closes fos whether or not
            // writing succeeded.
            out.writeContainer(fos.getChannel());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    FileOutputStream fos = null;
    /**
     * Fixed when the activity is created: the dubbed file is <stamp>.mp4 and the watermarked copy
     * <stamp>s.mp4 in the same directory.
     */
    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    Container out = null;

    /**
     * Builds a new progress dialog that touches outside cannot dismiss; cancelling it with back
     * clears progressShow.
     */
    private void showDialog(String mess) {
        pd = new ProgressDialog(HighmassActivity.this);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressShow = false;
            }
        });
        pd.setMessage(mess);
        pd.show();
    }


    String Ipath;

    /**
     * Prompts for watermark text. Cancel restores the icons and the watermark toggle; OK shows the
     * text and runs shuiyin only when it has at most 6 characters.
     */
    public void editShuiYin(final String path) {
        final EditText inputServer = new EditText(this);
        // 限制输入长度
        inputServer.setHint("0-6个字数");
        // 软键盘类型
        inputServer.setInputType(InputType.TYPE_CLASS_TEXT);

        AlertDialog.Builder builder = new AlertDialog.Builder(HighmassActivity.this);
        builder.setTitle("请输入水印内容").setView(
                inputServer).setNegativeButton(
                "取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        iv_audition.setImageResource(R.mipmap.s1);
                        tv_st.setTextColor(getResources().getColor(R.color.white));
                        iv_lu1.setImageResource(R.mipmap.fin1);
                        tv_finish1.setTextColor(getResources().getColor(R.color.white));
                        iv_watermark1.setVisibility(View.GONE);
                        iv_watermark.setVisibility(View.VISIBLE);
                    }
                });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                tv_edit_shui_yin.setText(inputServer.getText().toString());
                // The text is shown before the check, so a rejected 7-character entry stays on
                // screen.
                if (inputServer.getText().toString().length() > 6) {
                    LogAndToastUtil.toast(HighmassActivity.this, "内容字数大于6");
                } else {
                    shuiyin(path);
                }
            }
        });
        builder.show();
    }

    String finishVideo;

    /**
     * Runs mergeImage on a background thread between the progress dialog and a reset of the
     * controls. An empty result means FFmpeg did not return 0; a non-empty one is the new file.
     */
    public void shuiyin(final String path) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                textView = showProgressDialog();
            }

            @Override
            protected String doInBackground(Void... params) {
                return mergeImage(path);
            }

            @Override
            protected void onPostExecute(String result) {
                closeProgressDialog();
                // result is never null, because mergeImage returns either the new path or an empty
                // string.
                Toast.makeText(HighmassActivity.this, result.length() > 0 ? "视频已经保存至相册" : "水印合成失败", Toast.LENGTH_SHORT).show();
                btn_dubbed.setVisibility(View.GONE);
                iv_lu.setVisibility(View.GONE);
                // The controls return to the state after a take with the mute and watermark
                // toggles reset, whether or not watermarking worked.
                iv_lu.setImageResource(R.drawable.l11);
                iv_audition.setImageResource(R.drawable.s1);
                tv_st.setTextColor(getResources().getColor(R.color.white));
                tv_finish.setTextColor(getResources().getColor(R.color.white));
                iv_lu.setEnabled(true);
                iv_audition.setVisibility(View.VISIBLE);
                iv_remove.setVisibility(View.VISIBLE);
                tv_finish.setVisibility(View.GONE);
                tv_remove.setVisibility(View.INVISIBLE);
                tv_st.setVisibility(View.INVISIBLE);

                iv_mute.setVisibility(View.VISIBLE);
                iv_watermark.setVisibility(View.VISIBLE);
                iv_mute1.setVisibility(View.GONE);
                iv_watermark1.setVisibility(View.GONE);

                iv_lu1.setVisibility(View.VISIBLE);
                tv_finish1.setVisibility(View.VISIBLE);
                tv_finish1.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                tv_hun.setVisibility(View.VISIBLE);
                tv_remove.setVisibility(View.VISIBLE);
                tv_st.setVisibility(View.VISIBLE);
            }
        };
        task.execute();
    }

    /**
     * 水印合成
     */
    private String mergeImage(String path) {
        //把一个View对象转换为bitmap
        Bitmap bitmap = Bitmap.createBitmap(rl_tuya.getWidth(), rl_tuya.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap above needs a laid-out rl_tuya, because a zero width or height makes
        // Bitmap.createBitmap throw; the canvas paints into that bitmap.
        Canvas canvas = new Canvas(bitmap);
        rl_tuya.draw(canvas);

        Matrix matrix = new Matrix();
        // sx = VIDEO_HEIGHT / width and sy = VIDEO_WIDTH / height, so the scaled bitmap is
        // VIDEO_HEIGHT wide and VIDEO_WIDTH tall; if the layout were 720 wide and VIDEO_HEIGHT
        // were 480, sx would be about 0.667.
        float sx = MediaRecorderBase.VIDEO_HEIGHT * 1.0f / bitmap.getWidth();
        float sy = MediaRecorderBase.VIDEO_WIDTH * 1.0f / bitmap.getHeight();
        matrix.postScale(sx, sy); //长和宽放大缩小的比例
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The PNG goes to one fixed path, so each call replaces the previous overlay image.
        File filepath = new File("/sdcard/WeiXinRecordedDemo/tuya.png");
        try {
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(filepath));
            //读入图片、输出流、
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Uses the same timeStamp as Synthesis with an added "s", so one activity always writes
        // one watermarked name.
        finishVideo=FileUtil.getSDRoot() + Urls.PATH + timeStamp + "s.mp4";

        // Leading spaces exist because the command is built by concatenation: "ffmpeg -i" plus "
        // /path" gives "-i /path".
        path = " " + path;
        String mMp4File = " " + finishVideo;
        // Overlays the PNG at the top-left of every frame and re-encodes with x264 baseline,
        // ultrafast, 3000k and a keyframe every 25 frames; the code treats a return of 0 as
        // success.
        int resultFF = UtilityAdapter.FFmpegRun("", "ffmpeg -i" + path + " -i " + "/sdcard/WeiXinRecordedDemo/tuya.png -filter_complex overlay=0:0"
                + " -vcodec libx264 -profile:v baseline -preset ultrafast -b:v 3000k -g 25 -f mp4" + mMp4File);
        if (resultFF == 0) {
            /* 通知系统相册刷新*/
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(finishVideo))));
            //画面合成成功 删除配音视频
            if (file != null) {
                // The watermark-free dub is deleted and file then points at the watermarked copy,
                // so back, delete and preview act on it.
                FileUtil.deleteFile(file);
            }
            file = finishVideo;
            return finishVideo;
        }
        return "";
    }

    private TextView textView1;

}
