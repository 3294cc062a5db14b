/*
 * Lets the user dub a voice track over a video and save the result, with an optional text
 * watermark. The source video is picked in a fixed order: the XIANGCE path, then the dd album
 * entry, then, for the network entry in videoListVoData, the download at target or the expected
 * copy at down. Choosing the first sheet option arms a countdown from the source duration, and
 * iv_lu mutes music playback and starts recording. When the countdown reaches 100%, recording
 * stops and a callback chain runs: compose decodes output_audio.mp3, decodeSuccess mixes it with
 * the recording using the left and right gains, and composeSuccess wraps the mix as MP4 for
 * Synthesis to join with the source's first video track into file. file is the shared result that
 * audition, delete, watermark and back all act on, and releasing the ratio bar re-runs the decode
 * and mix with new gains.
 */
package com.soldaria.video.video;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.soldaria.video.JCVideo.JCVideoPlayer;
import com.soldaria.video.MyApp;
import com.soldaria.video.MySetting.HighmassActivity_;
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
import com.soldaria.video.utils.ActionSheet;
import com.soldaria.video.utils.AudioRecoderUtils;
import com.soldaria.video.utils.BaseActivity;
import com.soldaria.video.utils.CircleTextProgressbar;
import com.soldaria.video.utils.CurrentUserSettings;
import com.soldaria.video.utils.DialogHelp;
import com.soldaria.video.utils.FileUtil;
import com.soldaria.video.utils.Function.AudioFunction;
import com.soldaria.video.utils.Function.CommonFunction;
import com.soldaria.video.utils.Function.VoiceFunction;
import com.soldaria.video.utils.LogAndToastUtil;
import com.soldaria.video.utils.PopupWindowFactory;
import com.soldaria.video.utils.TimeUtils;
import com.soldaria.video.utils.VideoUtils;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xw.repo.BubbleSeekBar;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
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
import java.util.List;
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

@EActivity(R.layout.activity_editor_video)
public class EditorVideoActivity extends BaseActivity implements VoicePlayerInterface, DecodeOperateInterface, ComposeAudioInterface, VoiceRecorderOperateInterface, ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {
    /**
     * Plays the chosen source first, and later the dubbed or watermarked result at file; switching
     * normally goes through setUp followed by startVideo.
     */
    @ViewById(R.id.videoplayer)
    JCVideoPlayer videoplayer;
    /**
     * Countdown ring for a take. Its length is the source duration minus 1000 ms, and its 100%
     * tick, delivered through progressListener, ends recording.
     */
    @ViewById(R.id.tv_count)
    CircleTextProgressbar mTvCount;
    @ViewById(R.id.toolbar_title)
    TextView toolbar_title;
    @ViewById(R.id.ll_content)
    LinearLayout ll_content;
    /**
     * Bound to the same view id as ll_content, so both fields point at one layout.
     */
    @ViewById(R.id.ll_content)
    LinearLayout ll_bt;
    @ViewById(R.id.btn_dubbed)
    Button btn_dubbed;
    /**
     * iv_mute and iv_mute1 form a toggle pair: a click hides the tapped icon, shows the other and
     * re-runs the mix with a different gain pair.
     */
    @ViewById(R.id.iv_mute)
    ImageView iv_mute;
    @ViewById(R.id.iv_mute1)
    ImageView iv_mute1;
    /**
     * iv_watermark and iv_watermark1 form a toggle pair; only iv_watermark can open the watermark
     * dialog.
     */
    @ViewById(R.id.iv_watermark)
    ImageView iv_watermark;
    @ViewById(R.id.iv_watermark1)
    ImageView iv_watermark1;
    @ViewById(R.id.tv_Editor)
    TextView tv_Editor;
    @ViewById(R.id.iv_remove)
    ImageView iv_remove;
    @ViewById(R.id.iv_audition)
    ImageView iv_audition;
    @ViewById(R.id.iv_lu)
    ImageView iv_lu;
    @ViewById(R.id.iv_lu1)
    ImageView iv_lu1;
    @ViewById(R.id.tv_finish)
    TextView tv_finish;
    @ViewById(R.id.tv_finish1)
    TextView tv_finish1;
    @ViewById(R.id.tv_remove)
    TextView tv_remove;
    @ViewById(R.id.tv_st)
    TextView tv_st;
    /**
     * Shared by both audio stages: decode progress fills 0 to 50 and compose progress fills 50 to
     * 100.
     */
    @ViewById(R.id.composeProgressBar)
    ProgressBar composeProgressBar;
    @ViewById(R.id.xian)
    View xian;
    @ViewById(R.id.tv_hun)
    TextView tv_hun;
    @ViewById(R.id.tv_title)
    TextView tv_title;
    /**
     * The view that mergeImage draws into a bitmap and overlays on the video at its top-left
     * corner.
     */
    @ViewById(R.id.rl_tuya)
    RelativeLayout rl_tuya;
    /**
     * Shows the text entered in the watermark dialog. It is set before the length check, so text
     * that is too long still shows here.
     */
    @ViewById(R.id.tv_edit_shui_yin)
    TextView tv_edit_shui_yin;
    /**
     * Replaced by a new dialog on each showDialog call.
     */
    ProgressDialog pd;
    // 原音比例
    @ViewById(R.id.seekBar)
    BubbleSeekBar seekBar;
    //解码文件地址
    private String decodeFileUrl;
    //合成音频文件地址
    private String composeVoiceUrl;
    //待解码音频文件地址
    private String musicFileUrl;
    //录音文件地址
    private String tempVoicePcmUrl;
    //实际录音时间
    private int actualRecordTime;
    //录音时间
    private int recordTime;
    /**
     * Album entry; its path is the second choice of source, after XIANGCE.
     */
    @Extra
    DocBeanVo dd;//相册
    /**
     * XIANGCE, when set, is used as the source ahead of dd and any network entry.
     */
    @Extra
    String XIANGCE, Compoledpath;
    public Context mContext;
    /**
     * Network entry used when XIANGCE and dd are both null. Its title names the local copy, its
     * video field names the remote file, and its cost and id drive the access checks.
     */
    @Extra
    VideoListVo.DataBean videoListVoData;
    private String className;
    /**
     * textView and textView1 keep the TextView that showProgressDialog returns, from the watermark
     * task and the ratio bar respectively.
     */
    private TextView textView;
    private TextView textView1;
    /**
     * Path of the current result video. Synthesis and a successful mergeImage set it; audition
     * plays it, and back and delete remove it.
     */
    String file;


    //自定义弹出页面
    PopupWindowFactory mPop;
    /**
     * Ends the take when the countdown reaches 100%. It handles only events with id 1, which is
     * the id that each setCountdownProgressListener call in this class registers.
     */
    private CircleTextProgressbar.OnCountdownProgressListener progressListener = new CircleTextProgressbar.OnCountdownProgressListener() {

        @Override
        public void onProgress(int what, int progress) {
            if (what == 1) {
                mTvCount.setText(progress + "%");
                if (progress == 100) {
                    // Recording stops before compose(), so the voice file is complete before the
                    // chain reaches the mix in decodeSuccess.
                    VoiceFunction.StopRecordVoice();
                    compose();
                    mTvCount.setVisibility(View.GONE);
                    //窗口关闭
                    mPop.dismiss();

                    // The progress dialog stays up until composeSuccess, the handler, composeFail
                    // or decodeFail closes it.
                    showProgressDialog();
                    ll_content.setVisibility(View.GONE);
                    xian.setVisibility(View.GONE);
                    tv_title.setVisibility(View.GONE);
                    textView11.setVisibility(View.GONE);

                }

            }
        }
    };
    private ProgressDialog ppp;
    /**
     * Cleared when the user cancels the dialog opened by showDialog.
     */
    private boolean progressShow;
    UserInfoVo.DataBean data;
    /**
     * Label parts that the ratio bar rebuilds on each change and shows joined in textView4.
     */
    String originalText, dubbingText;
    /**
     * Set to false once a take ends, in compose() and in the recorder's onStop.
     */
    boolean ii = true;
    @ViewById(R.id.textView4)
    TextView textView4;
    @ViewById(R.id.textView1)
    TextView textView11;
    /**
     * Supplies user_id and token for both server requests. It is set again from MyApp near the end
     * of init.
     */
    UserInfoVo.DataBean userData = null;

    /**
     * Runs after the views and extras are bound. initView must come before any take because it
     * creates mPop, which the countdown listener dismisses. initData sets the audio file paths
     * that recording and mixing use.
     */
    @AfterViews
    void init() {
        JCVideoPlayer.SAVE_PROGRESS = false;
        JCVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        // data is the logged-in user. In onClick, its level decides whether a paid entry needs a
        // confirmed request.
        data = MyApp.getInstance().getUser_2();


        // The static instance is the callback that VoiceFunction.StartRecordVoice receives in
        // iv_lu; onDestroy clears it.
        instance = this;
        initView();
        initData();
        mTvCount.setProgressColor(color(R.color.bt_guanli));
        btn_dubbed.setTextColor(color(R.color.white));
        // The button starts with this look. finishs() swaps in black text and another background
        // once a local source file exists.
        Drawable btnDrawable = getResources().getDrawable(R.drawable.yuan_jiao_ju_xing_gay);
        btn_dubbed.setBackgroundDrawable(btnDrawable);
        toolbar_title.setText(R.string.dubbing);
        // Local sources are ready at once, so dubbing is enabled immediately. A network entry goes
        // through createSDCardDir, which may have to download the video first.
        if (XIANGCE != null) {
            videoplayer.setUp(XIANGCE, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
            videoplayer.startVideo();
            finishs();
            btn_dubbed.setEnabled(true);
        } else if (dd != null) {
            videoplayer.setUp(dd.getPath(), JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
            videoplayer.startVideo();
            finishs();
            btn_dubbed.setEnabled(true);
        } else {
            createSDCardDir(videoListVoData.getTitle());
            // Without a cover the bundled placeholder image is shown.
            if (videoListVoData.getCover() != null) {
                ImageLoader.getInstance().displayImage("http://media.example/Uploads/" + videoListVoData.getCover(), videoplayer.thumbImageView);
            } else {
                videoplayer.thumbImageView.setImageResource(R.mipmap.p1);
            }
            if (videoListVoData.getUse() != null) {
                tv_content.setText(videoListVoData.getUse());
            }
            if (videoListVoData.getTitle() != null) {
                tv_title.setText(videoListVoData.getTitle());
            }
        }
        userData = MyApp.getInstance().getUser_2();
        tv_Editor.setVisibility(View.GONE);
        // onProgressChanged updates the ratio label and getProgressOnActionUp re-mixes. All three
        // callbacks set tuoDong, so composeSuccess takes its direct path.
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // In the first branch, -0.5 gives dubbing 150.0 and original 150.0. A value of
                // exactly 0 falls to the second branch, giving -200.0 and 0.0.
                if (progressFloat < 0) {
                    dubbingText = "配音比列 配音:" + (100 * progressFloat + 200);
                    originalText = "配音比列 原音:" + (100 - 100 * progressFloat);
                } else {
                    dubbingText = "配音比列 配音:" + (100 * -progressFloat - 200);
                    originalText = "配音比列 原音:" + 100 * progressFloat;
                }
                textView4.setText(originalText + dubbingText);
                tuoDong = true;
            }


            // Runs once per release of the bar and sets two gains that always sum to 2.
            // progressFloat -0.5 gives left 0.5 and right 1.5; +0.5 gives left 1.5 and right
            // 0.5; -1 gives 0 and 2. At exactly 0 neither branch runs, so the gains from the
            // previous release stay. It then restarts the decode, and decodeSuccess mixes with the
            // new gains.
            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                // The same decoded-source path that compose() uses; the file is expected at the
                // external storage root.
                String path = Environment.getExternalStorageDirectory().getPath() + "/output_audio.mp3";
                //显示ProgressDialog对话框
                textView1 = showProgressDialog();
                if (progressFloat < 0) {
                    left = 1 - (-progressFloat);
                    right = -progressFloat + 1;
                }
                if (progressFloat > 0) {
                    left = 1 + (progressFloat);
                    right = -progressFloat + 1;
                }
                if (left == 0 & right == 0) {
                    left = 1;
                    right = 1;
                }
                // Rounds each gain to one decimal. Locale.US keeps a dot as the separator, so
                // Float.parseFloat accepts the string: 0.73 becomes "0.7" and then 0.7f.
                String double_left = String.format(Locale.US, "%.1f", left);
                String double_right = String.format(Locale.US, "%.1f", right);
                left = Float.parseFloat(double_left);
                right = Float.parseFloat(double_right);


                // Same range as compose(): from 0 to the take's length plus 2.
                AudioFunction.DecodeMusicFile(path, decodeFileUrl, 0, actualRecordTime + 2, EditorVideoActivity.this);
                tuoDong = true;
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
                tuoDong = true;
            }

        });
        // Extracts the source's audio track up front. separateTracks repeats this before the first
        // rebuild, and Download repeats it after a download.
        if (XIANGCE != null) {
            VideoUtils.muxerAudio(XIANGCE);//提取音轨
        } else if (dd != null) {
            VideoUtils.muxerAudio(dd.getPath());//提取音轨
        } else {
            VideoUtils.muxerAudio(down);//提取音轨
        }
    }


    /**
     * Passes 2 and 0 in the gain slots that decodeSuccess fills with left and right, re-mixing
     * from the already decoded file, then moves the ratio bar.
     */
    @Click(R.id.iv_mute)
    public void iv_mute() {
        iv_mute.setVisibility(View.GONE);
        iv_mute1.setVisibility(View.VISIBLE);
        showProgressDialog();
        AudioFunction.BeginComposeAudio(tempVoicePcmUrl, decodeFileUrl, composeVoiceUrl, false, 2, 0, -88200, EditorVideoActivity.this);
        seekBar.setProgress(1);


    }

    /**
     * With no result file yet, only the icons change and no dialog opens.
     */
    @Click(R.id.iv_watermark)
    public void iv_watermark() {
        iv_watermark.setVisibility(View.GONE);
        iv_watermark1.setVisibility(View.VISIBLE);
        if (file != null)
            editShuiYin(file);
    }

    /**
     * Passes the neutral pair 1 and 1 in the gain slots, re-mixing from the already decoded file.
     */
    @Click(R.id.iv_mute1)
    public void iv_mute1() {
        iv_mute1.setVisibility(View.GONE);
        iv_mute.setVisibility(View.VISIBLE);
        showProgressDialog();

        AudioFunction.BeginComposeAudio(tempVoicePcmUrl, decodeFileUrl, composeVoiceUrl, false, 1, 1, -88200, EditorVideoActivity.this);
    }

    /**
     * Only swaps the icons back; no file is touched.
     */
    @Click(R.id.iv_watermark1)
    public void iv_watermark1() {
        iv_watermark1.setVisibility(View.GONE);
        iv_watermark.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static callback no longer holds this closed screen.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * The stream that Synthesis writes the container through; the finally block in Synthesis
     * closes it.
     */
    FileOutputStream fos = null;
    Container out = null;
    /**
     * Fixed when the activity is created, so each Synthesis call on one screen writes the same
     * name, and mergeImage writes that name with an s suffix.
     */
    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    String i;


    /**
     * onBackPressed runs first and also deletes file when it is set; the outcome of this second
     * delete is only logged.
     */
    @Click(R.id.bt_back)
    public void bt_back() {
        onBackPressed();
        if (file != null) {
            if (FileUtil.deleteFile(file)) {
                Log.d("删除配音文件成功");
            } else {
                Log.d("删除配音文件失败");
            }
        }
    }

    final String dataPath = "/sdcard/BCA/";
    /**
     * Set by Download before the request starts. Once set, it is preferred over down as the
     * network source.
     */
    String target;
    /**
     * Where the network entry's local copy is expected, as given by downloadFilePath for its
     * title.
     */
    String down;

    /**
     * Acts only when external storage is mounted; otherwise it only puts false in the title. It
     * makes the Urls.SEPARATION folder and the Urls.PATH folder under the storage root. It also
     * decides between downloading the video and using an earlier copy.
     */
    public void createSDCardDir(String dpath) {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            //　获取SdCard下的文件路径
            File sdcardDir = Environment.getExternalStorageDirectory();
            String fenli = Urls.SEPARATION;
            //　新建文件
            File fenlif = new File(fenli);
            if (!fenlif.exists()) {
                fenlif.mkdirs();
                setTitle("paht ok,path:" + fenlif);
            }
            String path = sdcardDir.getPath() + Urls.PATH;
            down = downloadFilePath(dpath);
            File pdown = new File(down);
            // With no local copy, dubbing stays disabled, the download starts, and the player
            // streams the remote file meanwhile.
            if (!pdown.exists()) {
                Log.e("editor", "不存在");
                btn_dubbed.setEnabled(false);
                Download("http://media.example/Uploads/" + videoListVoData.getVideo(), videoListVoData.getTitle());

                videoplayer.setUp(("http://media.example/Uploads/" + videoListVoData.getVideo()), JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
                videoplayer.startVideo();
            } else {
                Log.e("editor", "存在");
                // A copy from an earlier visit is reused: dubbing is enabled at once, the audio is
                // extracted, and the video plays from disk.
                finishs();
                btn_dubbed.setEnabled(true);
                VideoUtils.muxerAudio(down);//提取音轨
                videoplayer.setUp(down, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
                videoplayer.startVideo();

            }
            //创建一个目录
            File path1 = new File(path);
            if (!path1.exists()) {
                path1.mkdirs();
                setTitle("paht ok,path:" + path);
            }
        } else {
            setTitle("false");
        }

    }

    private int color(int value) {
        return getResources().getColor(value);
    }

    /**
     * Builds a name that cannot add folders: a title of a/b gives XSP-a_b.Mp4 in the public
     * Downloads folder, and a null title gives XSP-null.Mp4.
     */
    private String downloadFilePath(String title) {
        String name = "XSP-" + String.valueOf(title).replace('/', '_').replace('\\', '_') + ".Mp4";
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + name;
    }

    /**
     * Creates the microphone popup and an AudioRecoderUtils whose listener updates that popup;
     * none of this starts recording.
     */
    private void initView() {
        View view = View.inflate(this, R.layout.layout_microphone, null);
        mPop = new PopupWindowFactory(this, view);

        mImageView = (ImageView) view.findViewById(R.id.iv_recording_icon);
        mTextView = (TextView) view.findViewById(R.id.tv_recording_time);
        // 录音 初始化
        mAudioRecoderUtils = new AudioRecoderUtils();

        // 录音回调
        mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
            @Override
            public void onUpdate(double db, long time) {
                // Maps the level from 3000 to 9000 as db goes from 0 to 100; for example, db 50
                // gives 6000.
                mImageView.getDrawable().setLevel((int) (3000 + 6000 * db / 100));
                mTextView.setText(TimeUtils.long2String(time));
            }

            @Override
            public void onStop(String filePath) {

                mTextView.setText(TimeUtils.long2String(0));

                showDialog("正在合成...");
                iv_lu.setVisibility(View.GONE);
                tv_finish.setVisibility(View.GONE);
                iv_audition.setImageResource(R.mipmap.s1);
                tv_st.setTextColor(getResources().getColor(R.color.white));
                iv_lu1.setVisibility(View.VISIBLE);
                tv_finish1.setVisibility(View.VISIBLE);
                iv_lu1.setImageResource(R.mipmap.fin1);
                tv_finish1.setTextColor(getResources().getColor(R.color.white));
                // Before any rebuild, file is null and the player keeps its current video.
                if (file != null) {
                    videoplayer.setUp(file, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "试听配音");
                }
                iv_lu.setEnabled(false);
                ii = false;
                iv_audition.setVisibility(View.VISIBLE);
                iv_remove.setVisibility(View.VISIBLE);
                tv_remove.setVisibility(View.VISIBLE);
                tv_st.setVisibility(View.VISIBLE);
                tv_hun.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
            }
        });
        // Returns to the pre-recording state and re-arms the countdown from the source duration.
        // It then asks the media scanner to index file, once there is one.
        iv_lu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

                // Measures the source to re-arm the countdown: a 30000 ms video gives a 29000 ms
                // countdown. The source order matches iv_lu, with target ahead of down.
                try {
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    if (XIANGCE != null) {
                        mediaPlayer.setDataSource(XIANGCE);
                    } else if (dd != null) {
                        mediaPlayer.setDataSource(dd.getPath());
                    } else {
                        if (target == null) {
                            mediaPlayer.setDataSource(down);
                        } else {
                            mediaPlayer.setDataSource(target);
                        }

                    }
                    mediaPlayer.prepare();
                    String time = mediaPlayer.getDuration() - 1000 + "";
                    String times = mediaPlayer.getDuration() + "";
                    mediaPlayer.release();
                    Log.d("editor", time + times);
                    // Id 1 matches the only id that progressListener handles.
                    mTvCount.setCountdownProgressListener(1, progressListener);
                    mTvCount.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
                    mTvCount.setTimeMillis(Long.parseLong(time));
                    Log.d("editor", time + "时间");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LogAndToastUtil.toast(EditorVideoActivity.this, "视频已保存相册");
                // file is set once the video is rebuilt; before that there is nothing to scan.
                if (file != null) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(file))));
                }
            }
        });
    }

    /**
     * Releases every player instance when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Mutes STREAM_MUSIC for the take; composeSuccess, composeFail and decodeFail unmute it. When
     * the player is playing, the shared media player is rewound first. The source is then replayed
     * from the start, and recording to tempVoicePcmUrl begins with instance as the callback.
     */
    @Click(R.id.iv_lu)
    public void iv_lu() {
        if (videoplayer.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
            JCMediaManager.instance().mediaPlayer.seekTo(0);
        }
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.setStreamMute(AudioManager.STREAM_MUSIC, true);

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
            videoplayer.setUp(XIANGCE, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "装逼小视频");
            videoplayer.startVideo();
        } else if (dd != null) {
            videoplayer.setUp(dd.getPath(), JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "装逼小视频");
            videoplayer.startVideo();
        } else {
            if (target == null) {
                videoplayer.setUp(down, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "装逼小视频");
                videoplayer.startVideo();
            } else {
                videoplayer.setUp(target, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "装逼小视频");
                videoplayer.startVideo();
            }
        }

        VoiceFunction.StartRecordVoice(tempVoicePcmUrl, instance);
    }

    /**
     * Confirming stores the text and runs shuiyin on path if the text has at most 6 characters; 7
     * characters only shows a toast. Cancelling restores the review icons and the watermark
     * toggle.
     */
    public void editShuiYin(final String path) {
        final EditText inputServer = new EditText(this);
        inputServer.setHint("0-6个字数");
        inputServer.setInputType(InputType.TYPE_CLASS_TEXT);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入水印内容").setView(inputServer).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                iv_audition.setImageResource(R.mipmap.s1);
                tv_st.setTextColor(getResources().getColor(R.color.white));
                iv_lu1.setImageResource(R.mipmap.fin1);
                tv_finish1.setTextColor(getResources().getColor(R.color.white));
                iv_watermark1.setVisibility(View.GONE);
                iv_watermark.setVisibility(View.VISIBLE);
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_edit_shui_yin.setText(inputServer.getText().toString());
                if (inputServer.getText().toString().length() > 6) {
                    LogAndToastUtil.toast(EditorVideoActivity.this, "内容字数大于6");
                } else {
                    shuiyin(path);
                }
            }
        });
        builder.show();
    }


    /**
     * Shows a two-choice sheet whose result comes back in onClick(int): 0 is the fast in-place
     * dubbing, and 1 hands off to HighmassActivity_.
     */
    @Click(R.id.btn_dubbed)
    public void btn_dubbed() {

        String str = "<font color='back'>常规合成（快速）</font><br/>" +
                "<font color= 'gray' >如出现问题请用完美合成</font>"
                ;
        String str1 = "<font color='back'>完美合成（慢速）</font><br/>" +
                "<font color= 'gray' size='2'>耗时较长，请耐心等待</font>"
                ;

        ActionSheet.showSheet(this, this, this,
                Html.fromHtml(str), Html.fromHtml(str1));


    }

    /**
     * Confirming finishes the activity; cancelling only closes the dialog.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认退出吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();

                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * MP4 that VideoUtils.GeShiMP3 builds from the MP3 mix; Synthesis takes its audio from this
     * file.
     */
    String composeVoiceMp4Url;
    /**
     * The no-argument Handler binds to the thread that builds the activity, so handleMessage runs
     * on the main thread and may touch views. The message content is ignored. It is reached only
     * from processThread after separateTracks() has finished, so outmp4 is set before Synthesis
     * reads it.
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
     * Output of the watermark step; it becomes file on success.
     */
    String finishVideo;
    /**
     * Synthesis records the chosen source here.
     */
    String sourcePath;
    /**
     * Video-only file from VideoUtils.VideoPath, set by separateTracks; Synthesis takes its first
     * track.
     */
    String outmp4;

    /**
     * Builds a movie from audioPath, appends the first track of outmp4's movie, and writes the result
     * to XiaoShiPin/<timeStamp>.mp4 (making the folder when missing), storing that path in file.
     * If either MovieCreator.build throws, file keeps its previous value. IOException is only
     * printed.
     */
    private void Synthesis(String audioPath) {
        Movie audioMovie;
        try {
            // Same source order as the rest of the screen, with target ahead of down.
            if (XIANGCE != null) {
                sourcePath = XIANGCE;
            } else if (dd != null) {
                sourcePath = dd.getPath();
            } else {

                if (target == null) {
                    sourcePath = down;
                } else {
                    sourcePath = target;
                }


            }
            audioMovie = MovieCreator.build(audioPath);
            Movie videoMovie = MovieCreator.build(outmp4);

            // 把视频的画面轨加到合成的音轨上
            Track videoTrack = videoMovie.getTracks().get(0);
            audioMovie.addTrack(videoTrack);


            Container out = new DefaultMp4Builder().build(audioMovie);
            // The path is the storage root, then Urls.PATH, then the 14-digit stamp and .mp4.
            file = FileUtil.getSDRoot() + Urls.PATH + timeStamp + ".mp4";
            new File(file).getParentFile().mkdirs();
            fos = new FileOutputStream(file);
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

    }/**
     * 显示ProgressDialog
     * @param me
     */
    private void showDialog(String me) {
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressShow = false;
            }
        });
        pd.setMessage(me);
        pd.show();
    }

    /**
     * Asks first. On confirm, the result file is deleted, the source is loaded again, the screen
     * returns to the pre-recording state and the countdown is re-armed from the source duration. A
     * failed delete only shows a toast, and with no file nothing happens.
     */
    @Click(R.id.iv_remove)
    public void iv_remove() {
        iv_audition.setImageResource(R.drawable.s1);
        tv_st.setTextColor(getResources().getColor(R.color.white));

        tv_remove.setTextColor(getResources().getColor(R.color.bt_guanli));
        iv_remove.setImageResource(R.drawable.s1111);
//        删除
        DialogHelp.getConfirmDialog(EditorVideoActivity.this, "确认删除吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (file != null) {
                            if (FileUtil.deleteFile(file)) {
                                LogAndToastUtil.toast(EditorVideoActivity.this, "删除成功", "");
                                if (XIANGCE != null) {
                                    videoplayer.setUp(XIANGCE, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "装B小视频");
                                    videoplayer.startVideo();
                                } else if (dd != null) {
                                    videoplayer.setUp(dd.getPath(), JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "装B小视频");
                                    videoplayer.startVideo();
                                } else {
                                    // For a network source, the player is set up here but not
                                    // started.
                                    if (target == null) {
                                        videoplayer.setUp(down, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "装B小视频");

                                    } else {
                                        videoplayer.setUp(target, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "装B小视频");

                                    }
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
                                // As in iv_lu1, a 30000 ms source gives a 29000 ms countdown.
                                try {
                                    MediaPlayer mediaPlayer = new MediaPlayer();
                                    if (XIANGCE != null) {
                                        mediaPlayer.setDataSource(XIANGCE);
                                    } else if (dd != null) {
                                        mediaPlayer.setDataSource(dd.getPath());
                                    } else {
                                        if (target == null) {
                                            mediaPlayer.setDataSource(down);
                                        } else {
                                            mediaPlayer.setDataSource(target);
                                        }
                                    }
                                    mediaPlayer.prepare();
                                    String time = mediaPlayer.getDuration() - 1000 + "";
                                    String times = mediaPlayer.getDuration() + "";
                                    mediaPlayer.release();
                                    Log.e("editor", time + times);
                                    mTvCount.setCountdownProgressListener(1, progressListener);
                                    mTvCount.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
                                    mTvCount.setTimeMillis(Long.parseLong(time));
                                    Log.d("editor", time + "时间");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                LogAndToastUtil.toast(EditorVideoActivity.this, "删除失败", "");
                            }

                        }
                    }
                }

                , new DialogInterface.OnClickListener() {
                    // Declining restores the icons and leaves the file in place.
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
     * Rewinds if playing, then loads and plays the result at file with the audition icon shown as
     * active.
     */
    @Click(R.id.iv_audition)
    public void iv_audition() {
        if (videoplayer.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
            JCMediaManager.instance().mediaPlayer.seekTo(0);
        }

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
     * The microphone result reaches getRecordAudioYes or getRecordAudioNo through the listener.
     */
    public void quanxian() {
        AndPermission.with(this)
                .requestCode(REQUEST_CODE_PERMISSION_AUDIO)
                .permission(Manifest.permission.RECORD_AUDIO)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(EditorVideoActivity.this, rationale).show();
                    }
                })
                // AndPermission looks for @PermissionYes/@PermissionNo only among the methods the
                // callback's own class declares, and this is EditorVideoActivity_: hand the
                // results to the two handlers below directly.
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        getRecordAudioYes(grantPermissions);
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        getRecordAudioNo(deniedPermissions);
                    }
                })
                .send();
    }

    /**
     * Request code that ties the microphone request to its two handlers; REQUEST_CODE_SETTING is
     * passed to the settings dialog.
     */
    private static final int REQUEST_CODE_PERMISSION_AUDIO = 100;
    private static final int REQUEST_CODE_PERMISSION_OTHER = 101;
    private static final int REQUEST_CODE_SETTING = 300;

    /**
     * Static so that VoiceFunction can be handed the live screen; onDestroy clears it.
     */
    private static EditorVideoActivity instance;
    private ImageView mImageView;
    private TextView mTextView;

    private AudioRecoderUtils mAudioRecoderUtils;

    /**
     * Only shows a toast; it does not continue the dubbing setup.
     */
    @PermissionYes(REQUEST_CODE_PERMISSION_AUDIO)
    private void getRecordAudioYes(List<String> grantedPermissions) {
        Toast.makeText(this, R.string.message_calendar_succeed, Toast.LENGTH_SHORT).show();
    }

    /**
     * After a toast, the settings dialog opens only if AndPermission reports that the user chose
     * never to be asked again.
     */
    @PermissionNo(REQUEST_CODE_PERMISSION_AUDIO)
    private void getRecordAudioNo(List<String> deniedPermissions) {
        Toast.makeText(this, R.string.message_calendar_failed, Toast.LENGTH_SHORT).show();
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, REQUEST_CODE_SETTING)
                    .setTitle("权限申请失败")
                    .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                    .setPositiveButton("好，去设置")
                    .show();
        }
    }


    /**
     * Passes the results through to the superclass unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reports every menu item as handled without acting on any.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Runs mergeImage on a background thread between a progress dialog and a UI update. The update
     * runs whether or not FFmpeg succeeded, and it leaves the review controls visible, including
     * both toggles.
     */
    public void shuiyin(final String path) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                textView = showProgressDialog();
            }

            @Override
            protected String doInBackground(Void... params) {
                return mergeImage(path);
            }

            @Override
            protected void onPostExecute(final String path) {
                closeProgressDialog();
                // An empty string is mergeImage's failure result.
                Toast.makeText(EditorVideoActivity.this, path.length() > 0 ? "视频已经保存至相册" : "水印合成失败", Toast.LENGTH_SHORT).show();
                btn_dubbed.setVisibility(View.GONE);
                iv_lu.setVisibility(View.GONE);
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
        }.execute();
    }

    /**
     * 视频图片水印
     *
     * @param path 需要添加水印的视频路径
     * @return 返回生成带有水印的视频路径
     */
    private String mergeImage(String path) {
        // Sized to rl_tuya's current layout size, so the view must already be laid out with a
        // non-zero size.
        Bitmap bitmap = Bitmap.createBitmap(rl_tuya.getWidth(), rl_tuya.getHeight(), Bitmap.Config.ARGB_8888);
        rl_tuya.draw(new Canvas(bitmap));
        Matrix matrix = new Matrix();
        // The x scale is VIDEO_HEIGHT over the width and the y scale is VIDEO_WIDTH over the
        // height, so the result is VIDEO_HEIGHT by VIDEO_WIDTH pixels whatever the view's size.
        matrix.postScale(MediaRecorderBase.VIDEO_HEIGHT * 1.0f / bitmap.getWidth(), MediaRecorderBase.VIDEO_WIDTH * 1.0f / bitmap.getHeight());
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The FFmpeg command below reads this same fixed path. A failed write is only printed, and
        // FFmpeg still runs.
        File filepath = new File("/sdcard/WeiXinRecordedDemo/tuya.png");
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filepath));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Same stamp as Synthesis, with an s before the extension.
        finishVideo = FileUtil.getSDRoot() + Urls.PATH + timeStamp + "s.mp4";
        // Overlays the PNG at the top-left of each frame and re-encodes with libx264 baseline, the
        // ultrafast preset, a 3000k video bitrate and a keyframe at least every 25 frames.
        int ret = UtilityAdapter.FFmpegRun("", "ffmpeg -i" + " " + path + " -i /sdcard/WeiXinRecordedDemo/tuya.png -filter_complex overlay=0:0 -vcodec libx264 -profile:v baseline -preset ultrafast -b:v 3000k -g 25 -f mp4" + " " + finishVideo);
        // A return of 0 counts as success: the new file is scanned, the dubbed file is deleted and
        // the new path becomes the current file. Any other value returns "".
        if (ret == 0) {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(finishVideo))));
            if (file != null) {
                FileUtil.deleteFile(file);

            }
            file = finishVideo;
            return finishVideo;
        } else {
            return "";
        }

    }

    /**
     * When the player handles back itself, nothing else happens. Otherwise the screen closes,
     * playback stops and the result file is deleted.
     */
    @Override
    public void onBackPressed() {

        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
        videoplayer.onCompletion();
        if (file != null) {
            if (FileUtil.deleteFile(file)) {

            }

        }
    }

    /**
     * Asks the server whether the user may use video id. Code 1 closes the download dialog and
     * unlocks recording once target or down is set. Any other code shows the server message and
     * offers the paid request, which calls ObtainJurisdiction. Errors and cancellation are
     * ignored.
     */
    public void Jurisdiction(int video) {
        x.http().post(getJurisdictionVideoParams(video), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JurisdictionVo jurisdictionVo
                        = JSONArray
                        .parseObject(result, JurisdictionVo.class);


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
                    LogAndToastUtil.toast(EditorVideoActivity.this, jurisdictionVo.getMsg(), "");
                    DialogHelp.getConfirmDialog(EditorVideoActivity.this, "获取视频需扣减2积分", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ObtainJurisdiction(videoListVoData.getId());
                                }
                            }
                            , new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {

                                }
                            }
                    ).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
     * 获得视频
     *
     * @param video_id
     */
    private RequestParams getJurisdictionVideoParams(int video_id) {
        // Posts user_id, token and the video id to the Urls.GETDETAILS address from
        // CurrentUserSettings.
        RequestParams params = new RequestParams(CurrentUserSettings.produceUrl(Urls.GETDETAILS));
        //登录用户id/
        params.addBodyParameter("user_id", "" + userData.getId());
        //token验证参数
        params.addBodyParameter("token", userData.getToken());

        params.addBodyParameter("id", "" + video_id);
        return params;

    }


    /**
     * Code 1 unlocks recording. The progress dialog is closed on every response, whatever the
     * code, and when the request fails.
     */
    public void ObtainJurisdiction(int video) {
        x.http().post(getObtainJurisdictionParams(video), new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        UpdatePassWord updatePassWord
                                = JSONArray
                                .parseObject(result, UpdatePassWord.class);


                        if (updatePassWord.getCode() == 1) {
                            closeProgressDialog();
                            iv_lu.setVisibility(View.VISIBLE);
                            btn_dubbed.setVisibility(View.GONE);
                        } else {
                            // The server message is shown, and recording stays locked.
                            LogAndToastUtil.toast(EditorVideoActivity.this, updatePassWord.getMsg(), "");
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
                }
        );
    }

    /**
     * 扣减积分获取视频
     *
     * @param video_id
     */
    private RequestParams getObtainJurisdictionParams(int video_id) {
        // Same identity fields as getJurisdictionVideoParams, with the id sent as video_id to
        // Urls.GETVIDEOAUTH.
        RequestParams params = new RequestParams(CurrentUserSettings.produceUrl(Urls.GETVIDEOAUTH));
        //登录用户id/
        params.addBodyParameter("user_id", "" + userData.getId());
        //token验证参数
        params.addBodyParameter("token", userData.getToken());

        params.addBodyParameter("video_id", "" + video_id);
        return params;

    }


    /**
     * Starts the download only after confirmation, and only for a network entry.
     */
    public void playVideo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditorVideoActivity.this);

        builder.setTitle("编辑需要先下载视频");
        //添加AlertDialog.Builder对象的setPositiveButton()方法
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                if (videoListVoData != null) {
                    Download("http://media.example/Uploads/" + videoListVoData.getVideo(), videoListVoData.getTitle());
                }
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        builder.create().show();

    }

    /**
     * target is set before the request, so from here on it wins over down as the source even if
     * the download fails.
     */
    private void Download(String URL, String path) {
        target = downloadFilePath(path);
        RequestParams params = new RequestParams(URL);
        // 设置保存路径和断点续传
        params.setSaveFilePath(target);
        params.setAutoResume(true);
        //设置连接超时
        params.setConnectTimeout(5 * 1000);
        params.setAutoRename(true);
        //设置请求重试次数
        params.setMaxRetryCount(3);
        //优化优先级
        params.setPriority(Priority.BG_TOP);
        //缓存有效期1分钟
        params.setCacheMaxAge(60 * 1000);

        x.http().get(params,
                new Callback.ProgressCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        //下载成功
                        dialog.dismiss();
                        // Dubbing is enabled, and the audio extracted from target, only after a
                        // finished download.
                        finishs();
                        btn_dubbed.setEnabled(true);
                        VideoUtils.muxerAudio(target);//提取音轨
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        //下载失败
                        ex.printStackTrace();
                        // On failure the progress dialog closes and dubbing stays disabled.
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        //下载取消
                    }

                    @Override
                    public void onFinished() {
                    }


                    @Override
                    public void onWaiting() {
                    }

                    @Override
                    public void onStarted() {
                        // The download dialog is created here, so dialog is null until a download
                        // starts.
                        dialog = new ProgressDialog(EditorVideoActivity.this);
                        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        dialog.setIcon(R.mipmap.logo);
                        dialog.setMessage("正在拼命下载.....");
                        dialog.setTitle("下载中");

                        dialog.setProgress(0);
                        dialog.show();
                    }

                    // Whole-number percent: 2,500,000 of 10,000,000 bytes gives 25; an unknown total
                    // (0 or less) gives 0.
                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        //更新下载进度
                        int percent = total > 0 ? (int) (100L * current / total) : 0;
                        dialog.setProgress(percent);
                    }

                });

    }


    /**
     * Gives the dub button its ready look once a local source exists.
     */
    public void finishs() {

        btn_dubbed.setTextColor(color(R.color.black));
        Drawable btnDrawable = getResources().getDrawable(R.drawable.yuan_jiao_ju_xing);
        btn_dubbed.setBackgroundDrawable(btnDrawable);
    }

    /**
     * Fixes the working files under Variable.StorageDirectoryPath: tempVoicePcmUrl receives the
     * recording, decodeFileUrl the decoded source audio, and composeVoiceUrl the MP3 mix.
     */
    public void initData() {
        recordTime = 0;
        tempVoicePcmUrl = Variable.StorageDirectoryPath + "tempVoice.pcm";
        musicFileUrl = Variable.StorageDirectoryPath + "musicFile.mp3";
        decodeFileUrl = Variable.StorageDirectoryPath + "decodeFile.pcm";
        composeVoiceUrl = Variable.StorageDirectoryPath + "composeVoice.mp3";


    }

    /**
     * Runs separateTracks() on a worker thread, then hands off to handler for the rebuild and playback.
     */
    private void processThread() {
        new Thread() {
            public void run() {

                separateTracks();

                handler.sendEmptyMessage(1);
            }

        }.start();
    }

    /**
     * Extracts the source's audio and stores the video-only path in outmp4; it runs on the worker
     * thread started by processThread.
     */
    private void separateTracks() {
        if (XIANGCE != null) {
            VideoUtils.muxerAudio(XIANGCE);//提取音轨
            outmp4 = VideoUtils.VideoPath(XIANGCE);
        } else if (dd != null) {
            VideoUtils.muxerAudio(dd.getPath());//提取音轨
            outmp4 = VideoUtils.VideoPath(dd.getPath());
        } else {
            if (target == null) {
                VideoUtils.muxerAudio(down);//提取音轨
                outmp4 = VideoUtils.VideoPath(down);
            } else {
                VideoUtils.muxerAudio(target);//提取音轨
                outmp4 = VideoUtils.VideoPath(target);
            }


        }
    }

    /**
     * Download progress dialog, created in onStarted and dismissed by the download and access
     * callbacks.
     */
    ProgressDialog dialog = null;

    /**
     * Starts decoding output_audio.mp3 from 0 to the take's length plus 2, which leads to
     * decodeSuccess. It then switches the screen to the review state with the mute and watermark
     * toggles.
     */
    private void compose() {
        String path = Environment.getExternalStorageDirectory().getPath() + "/output_audio.mp3";
        AudioFunction.DecodeMusicFile(path, decodeFileUrl, 0, actualRecordTime + 2, EditorVideoActivity.this);
        iv_lu.setVisibility(View.GONE);
        tv_finish.setVisibility(View.GONE);
        iv_audition.setImageResource(R.mipmap.s1);
        tv_st.setTextColor(getResources().getColor(R.color.white));
        iv_lu1.setVisibility(View.VISIBLE);
        tv_finish1.setVisibility(View.VISIBLE);
        iv_lu1.setImageResource(R.mipmap.fin1);
        tv_finish1.setTextColor(getResources().getColor(R.color.white));
        if (file != null) {
            videoplayer.setUp(file, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "试听配音");
        }
        iv_lu.setEnabled(false);
        ii = false;
        iv_audition.setVisibility(View.VISIBLE);
        iv_remove.setVisibility(View.VISIBLE);
        tv_remove.setVisibility(View.VISIBLE);
        tv_st.setVisibility(View.VISIBLE);
        tv_hun.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.VISIBLE);
        iv_mute.setVisibility(View.VISIBLE);
        iv_watermark.setVisibility(View.VISIBLE);

    }

    // 是否拖动过配音比例
    boolean tuoDong;
    /**
     * Gains that decodeSuccess passes to the mixer; they stay 1 and 1 until the ratio bar is first
     * released.
     */
    float left = 1;
    float right = 1;
    boolean State = false;

    @ViewById(R.id.tv_content)
    TextView tv_content;


    /**
     * The activity is the sheet's cancel listener; cancelling does nothing.
     */
    @Override
    public void onCancel(DialogInterface arg0) {

    }

    /**
     * Choice 0 checks the microphone permission, unlocks recording according to the source and the
     * entry's cost, then re-arms the countdown from the source duration. Choice 1 closes this
     * screen and opens HighmassActivity_ with the same inputs.
     */
    @Override
    public void onClick(int whichButton) {
        switch (whichButton) {
            case 0:

                // Without the permission, only the request starts. The countdown below is still
                // armed, but the record button stays hidden.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    quanxian();
                } else {
                    if (XIANGCE != null) {
                        try {
                            iv_lu.setVisibility(View.VISIBLE);
                            btn_dubbed.setVisibility(View.GONE);
                            MediaPlayer mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(XIANGCE);
                            mediaPlayer.prepare();
                            String time = mediaPlayer.getDuration() - 1000 + "";
                            mediaPlayer.release();
                            mTvCount.setCountdownProgressListener(1, progressListener);
                            mTvCount.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
                            mTvCount.setTimeMillis(Long.parseLong(time));
                            Log.d("editor", time + "时间");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else if (dd != null) {
                        try {
                            iv_lu.setVisibility(View.VISIBLE);
                            btn_dubbed.setVisibility(View.GONE);
                            MediaPlayer mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(dd.getPath());
                            mediaPlayer.prepare();
                            String time = mediaPlayer.getDuration() - 1000 + "";
                            mediaPlayer.release();
                            mTvCount.setCountdownProgressListener(1, progressListener);
                            mTvCount.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
                            mTvCount.setTimeMillis(Long.parseLong(time));
                            Log.d("editor", time + "时间");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A null or "0" cost unlocks recording at once. Otherwise, level 1 users
                        // must confirm the paid request, other levels are unlocked, and with no
                        // user data nothing is shown.
                        if (videoListVoData.getCost() != null) {
                            if (videoListVoData.getCost().equals("0")) {
                                iv_lu.setVisibility(View.VISIBLE);
                                btn_dubbed.setVisibility(View.GONE);
                            } else {

                                if (data != null) {
                                    if (data.getLevel_id().equals("1")) {
                                        DialogHelp.getConfirmDialog(EditorVideoActivity.this, "获取视频需扣减2积分", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ObtainJurisdiction(videoListVoData.getId());
                                                        showProgressDialog();
                                                    }
                                                }
                                                , new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {

                                                    }
                                                }
                                        ).show();

                                    } else {
                                        iv_lu.setVisibility(View.VISIBLE);
                                        btn_dubbed.setVisibility(View.GONE);
                                    }
                                }

                            }
                        } else {

                            iv_lu.setVisibility(View.VISIBLE);
                            btn_dubbed.setVisibility(View.GONE);
                        }
                    }
                }

                // Runs on every choice-0 path, so local sources are measured a second time; target
                // is preferred over down.
                try {
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    if (XIANGCE != null) {
                        mediaPlayer.setDataSource(XIANGCE);
                    } else if (dd != null) {
                        mediaPlayer.setDataSource(dd.getPath());
                    } else {
                        if (target == null) {
                            mediaPlayer.setDataSource(down);
                        } else {
                            mediaPlayer.setDataSource(target);
                        }

                    }
                    mediaPlayer.prepare();
                    String time = mediaPlayer.getDuration() - 1000 + "";
                    mediaPlayer.release();
                    mTvCount.setCountdownProgressListener(1, progressListener);
                    mTvCount.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
                    mTvCount.setTimeMillis(Long.parseLong(time));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
            case 1:
                // finish() only schedules closing, so the intent still starts from this activity.
                finish();
                HighmassActivity_.intent(this)
                        .XIANGCE(XIANGCE)
                        .dd(dd)
                        .Downpath(down)
                        .videoListVoData(videoListVoData)
                        .start();

                break;
            default:
                break;
        }

    }

    /**
     * Maps compose progress into the upper half of the bar: 40 gives 70, and 100 gives 100.
     */
    @Override
    public void updateComposeProgress(int composeProgress) {
        composeProgressBar.setProgress(composeProgress * 50 / 100 + 50);

    }

    /**
     * Last step of the audio chain. It unmutes the music stream that iv_lu muted, as the two
     * failure callbacks do. composeVoiceMp4Url is the MP4 that wraps the MP3 at composeVoiceUrl.
     * After any drag of the ratio bar (tuoDong true), the video is rebuilt right here, reusing the
     * outmp4 left by an earlier separateTracks() run. Otherwise processThread runs
     * separateTracks() first, and the rebuild happens in the handler.
     */
    @Override
    public void composeSuccess() {
        closeProgressDialog();
        composeProgressBar.setVisibility(View.GONE);
        composeVoiceMp4Url = VideoUtils.GeShiMP3(composeVoiceUrl);
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.setStreamMute(AudioManager.STREAM_MUSIC, false);
        if (tuoDong) {

            Synthesis(composeVoiceMp4Url);
            closeProgressDialog();
            videoplayer.setUp(file, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
            videoplayer.startVideo();
        } else {
            processThread();
        }

    }

    @Override
    public void composeFail() {
        // Clears the bar and dialog and unmutes the music stream that iv_lu muted.
        composeProgressBar.setVisibility(View.GONE);
        closeProgressDialog();
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    @Override
    public void updateDecodeProgress(int decodeProgress) {
        // Integer arithmetic keeps decoding in the lower half of the bar: 40 gives 20, and 99
        // gives 49.
        composeProgressBar.setProgress(decodeProgress * 50 / 100);
    }

    /**
     * Decode owns 0–50 of composeProgressBar, so the bar is pinned at 50 before mixing starts.
     * left and right are the gains from the last bar release, or 1 and 1 if the bar was never
     * released.
     */
    @Override
    public void decodeSuccess() {
        composeProgressBar.setProgress(50);
        AudioFunction.BeginComposeAudio(tempVoicePcmUrl, decodeFileUrl, composeVoiceUrl, false, left, right, -88200, EditorVideoActivity.this);

    }

    @Override
    public void decodeFail() {
        // Same cleanup as composeFail; no mix is attempted.
        composeProgressBar.setVisibility(View.GONE);
        closeProgressDialog();
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    /**
     * Playback events need no handling on this screen.
     */
    @Override
    public void playVoiceBegin() {

    }

    @Override
    public void playVoiceFail() {

    }

    @Override
    public void playVoiceFinish() {

    }

    /**
     * A new take stops any voice playback and restarts the count at 0.
     */
    @Override
    public void recordVoiceBegin() {
        VoiceFunction.StopVoice();
        recordTime = 0;

    }

    @Override
    public void recordVoiceStateChanged(int volume, long recordDuration) {
        // Keeps whole units of recordDuration / 1000: 12500 gives 12. A zero duration leaves
        // recordTime as it is.
        if (recordDuration > 0) {
            recordTime = (int) (recordDuration / 1000);
            CommonFunction.FormatRecordTime(recordTime);
        }

    }


    @Override
    public void prepareGiveUpRecordVoice() {

    }

    @Override
    public void recoverRecordVoice() {

    }

    @Override
    public void giveUpRecordVoice() {

    }

    @Override
    public void recordVoiceFail() {
        // On failure, actualRecordTime keeps the length of the last finished take.
        if (actualRecordTime != 0) {
            CommonFunction.FormatRecordTime(actualRecordTime);
        }

    }

    @Override
    public void recordVoiceFinish() {
        // The take's length becomes the decode range that compose() uses, plus 2.
        actualRecordTime = recordTime;
        CommonFunction.FormatRecordTime(actualRecordTime);

    }


}
