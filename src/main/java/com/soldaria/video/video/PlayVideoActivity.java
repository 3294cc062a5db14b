/*
 * Plays one video passed in as an extra and puts opening the editor behind a server permission
 * check and a local download. init sets up the player and the database handle, and reads the
 * current user whose id and token both request builders later send. Tapping the editor text runs
 * Jurisdiction: a code of 1 goes on to playVideo, while any other code lets the user confirm an
 * ObtainJurisdiction request, whose success also leads to playVideo. playVideo asks to download
 * the file while target is still null, and a successful Download sets target and opens the editor.
 */
package com.soldaria.video.video;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.soldaria.video.MyApp;
import com.soldaria.video.R;
import com.soldaria.video.Xutils.DbHelp;
import com.soldaria.video.bean.JurisdictionVo;
import com.soldaria.video.bean.UpdatePassWord;
import com.soldaria.video.bean.UserInfoVo;
import com.soldaria.video.bean.VideoListVo;
import com.soldaria.video.interfaces.Urls;
import com.soldaria.video.utils.CoreActivity;
import com.soldaria.video.utils.CurrentUserSettings;
import com.soldaria.video.utils.DialogHelp;
import com.soldaria.video.utils.LogAndToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.http.RequestParams;
import org.xutils.x;

@EActivity(R.layout.activity_play_video)
public class PlayVideoActivity extends CoreActivity {
    /**
     * Local path of the downloaded file. Only the success callback in Download assigns it, so it
     * lives only as long as this activity instance.
     */
    String target;

    @ViewById(R.id.videoplayer)
    JCVideoPlayerStandard videoplayer;

    @ViewById(R.id.tv_Editor)
    TextView tv_Editor;

    @Click(R.id.bt_back)
    public void bt_back(){
        onBackPressed();
    }

    @Click(R.id.tv_Editor)
    public void tv_Editor(){
        // Starts the permission check rather than opening the editor directly.
        Jurisdiction(videoListVoData.getId());

    }
    /**
     * Reached only after the server has granted access. With no downloaded file it asks for
     * confirmation to download, and the positive button starts Download with the video's title as
     * the file-name source. With a file it opens the editor for the same video.
     */
    public void playVideo() {
        if(target == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("\u7f16\u8f91\u9700\u8981\u5148\u4e0b\u8f7d\u89c6\u9891");
            builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    if (videoListVoData != null) {
                        Download("http://media.example/Uploads/" + videoListVoData.getVideo(),videoListVoData.getTitle());

                    }
                }
            });
            builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            builder.create().show();
        }else if(target != null){
            // The editor gets the list item, not the local path held in target.
            EditorVideoActivity_.intent(this).videoListVoData(videoListVoData).start();
        }

    }

    @Extra
    VideoListVo.DataBean videoListVoData;


    UserInfoVo.DataBean userData = null;
    /**
     * Runs after the views are bound. It must come before any permission request, because both
     * parameter builders read userData.
     */
    @AfterViews
    void init() {
        userData = MyApp.getInstance().getUser_2();
        db = x.getDb(DbHelp.daoConfig);

        // The stream address is the fixed upload prefix joined with the item's relative video
        // path.
        String url =  "http://media.example/Uploads/" + videoListVoData.getVideo();


        videoplayer.setUp(
                url//第一个参数为视频地址
                , JCVideoPlayer.SCREEN_LAYOUT_NORMAL//第二个参数为布局形式
                , "\u88c5\u903c\u5c0f\u89c6\u9891");//第三参数为要显示的文字

        // Uses the remote cover image when the item has one, and otherwise falls back to a bundled
        // placeholder.
        if(videoListVoData.getCover()!= null){
            ImageLoader.getInstance().displayImage("http://media.example/Uploads/" +  videoListVoData.getCover(), videoplayer.thumbImageView);//后台加载Bitmap
        }else {
            videoplayer.thumbImageView.setImageResource(R.mipmap.p1);
        }


        // Playback starts as soon as the screen is set up, without waiting for a tap.
        videoplayer.startVideo();


    }

    @Override
    public void onBackPressed() {
        // Lets the player leave full screen first; the activity only closes when the player did
        // not consume the press.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback whenever the screen is paused, so nothing keeps playing in the
        // background.
        JCVideoPlayer.releaseAllVideos();
    }



    /**
     * Saves to the public Downloads folder as "XSP-" plus the last path segment of the given name
     * plus ".mp4". For example, the title "clips/Sea" becomes XSP-Sea.mp4, and a null title
     * becomes XSP-null.mp4 through String.valueOf.
     */
    private void Download(String URL,String path) {
        // target is set once the file is downloaded
        String saveTo = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                + File.separator + "XSP-" + new File(String.valueOf(path)).getName() + ".mp4";

        RequestParams params = new RequestParams(URL);

        // The transfer settings match those of the standalone download screen: resume, 5 s connect
        // timeout, auto-rename, 3 retries, top background priority and a 60 s cache age.
        params.setSaveFilePath(saveTo);
        params.setAutoResume(true);
        params.setConnectTimeout(5 * 1000);
        params.setAutoRename(true);
        params.setMaxRetryCount(3);
        params.setPriority(Priority.BG_TOP);
        params.setCacheMaxAge(60*1000);


        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // The returned file's path may differ from saveTo, so the real path is stored.
                target = result.getPath();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    // The editor opens only if the progress dialog is still showing at this point.
                    EditorVideoActivity_.intent(PlayVideoActivity.this).videoListVoData(videoListVoData).start();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(PlayVideoActivity.this,
                        "\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u548cSD\u5361",Toast.LENGTH_SHORT).show();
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
                // Assigned here and used by onLoading, onSuccess and onError, so these callbacks
                // depend on onStarted having run first.
                dialog = new ProgressDialog(PlayVideoActivity.this);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setIcon(R.mipmap.logo);
                dialog.setMessage("\u6b63\u5728\u62fc\u547d\u4e0b\u8f7d.....");
                dialog.setTitle("\u4e0b\u8f7d\u4e2d");
                dialog.setProgress(0);
                dialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Same percentage rule as before: with a total of 0 the result is 0; otherwise,
                // for example, 750 of 1000 bytes gives 75.
                int percent = total > 0 ? (int) (100 * current / total) : 0;
                Log.d("download", "------------->percent: " + percent);
                dialog.setProgress(percent);

            }
        });
    }









    /**
     * Progress dialog shared by the download callbacks; it is null before the first download
     * starts.
     */
    ProgressDialog dialog = null;

    /**
     * Database handle opened in init from the shared configuration.
     */
    DbManager db;






    /**
     * Builds the permission-check request with the current user's id and token and the video id,
     * all sent as form body fields.
     */
    private RequestParams getJurisdictionVideoParams(int video_id) {

        RequestParams params = new RequestParams(CurrentUserSettings.produceUrl(Urls.GETDETAILS));
        params.addBodyParameter("user_id", ""+userData.getId());
        params.addBodyParameter("token", userData.getToken());
        params.addBodyParameter("id", ""+video_id);
        return params;
    }

    /**
     * The server reply is parsed as JSON. A code of 1 means access is granted and goes on to
     * playVideo. Any other code shows the server message and offers a confirmation dialog whose
     * positive action requests access, while cancelling does nothing.
     */
    public void Jurisdiction(int video){
        x.http().post(getJurisdictionVideoParams(video), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JurisdictionVo vo = JSONArray.parseObject(result, JurisdictionVo.class);
                if(vo.getCode() == 1){
                    playVideo();
                }else {
                    LogAndToastUtil.toast(PlayVideoActivity.this,vo.getMsg(),"");
                    DialogHelp.getConfirmDialog(PlayVideoActivity.this, "\u83b7\u53d6\u89c6\u9891\u9700\u6263\u96642\u79ef\u5206", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ObtainJurisdiction(videoListVoData.getId());
                                }
                            }, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {

                                }
                            }).show();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures only show a long toast; no retry is made.
                Toast.makeText(x.app(), "\u7f51\u7edc\u51fa\u9519", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }
    /**
     * Requests access to the video. On a code of 1 it shows the server message and continues to
     * playVideo; otherwise it only shows the message.
     */
    public void ObtainJurisdiction(int video){
        x.http().post(getObtainJurisdictionParams(video), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UpdatePassWord vo = JSONArray.parseObject(result, UpdatePassWord.class);
                if (vo.getCode() == 1) {
                    LogAndToastUtil.toast(PlayVideoActivity.this,vo.getMsg(),"");
                    playVideo();
                }else {
                    LogAndToastUtil.toast(PlayVideoActivity.this, vo.getMsg(),"");
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), "\u7f51\u7edc\u51fa\u9519", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Same user id and token as the permission check, but the video goes in a field named video_id
     * and the request goes to the access endpoint.
     */
    private RequestParams getObtainJurisdictionParams(int video_id) {
        RequestParams params = new RequestParams(CurrentUserSettings.produceUrl(Urls.GETVIDEOAUTH));
        params.addBodyParameter("user_id", ""+userData.getId());
        params.addBodyParameter("token", userData.getToken());
        params.addBodyParameter("video_id",""+video_id);
        return params;
    }

}
