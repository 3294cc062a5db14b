/*
 * Lists the .mp4 files in the app's recording folder on external storage as playable rows, and
 * lets the user delete a file with a long press. init checks that the folder exists and then calls
 * GetVideoFileName, which builds DocBeanVo entries, appends them to projectList and attaches a
 * MyViewAdapter whose rows are filled by onBindingView. projectList is shared by the adapter and
 * the delete handler, so removing an entry and calling notifyDataSetChanged keeps the data and the
 * screen in step. onBackPressed lets JCVideoPlayer take the press first, and onPause releases all
 * players.
 */
package com.soldaria.video.MySetting;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.video.R;
import com.soldaria.video.adapter.MyViewAdapter;
import com.soldaria.video.bean.DocBeanVo;
import com.soldaria.video.interfaces.Urls;
import com.soldaria.video.onekeyshare.OnekeyShare;
import com.soldaria.video.utils.CoreActivity;
import com.soldaria.video.utils.DialogHelp;
import com.soldaria.video.utils.FileUtil;
import com.soldaria.video.utils.LogAndToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 配音
 */
@EActivity(R.layout.activity_dubbing)
public class DubbingActivity extends CoreActivity {
    @ViewById(R.id.toolbar_title)
    TextView toolbar_title;
    @ViewById(R.id.toolbar_health_right)
    TextView toolbar_health_right;

    @ViewById(R.id.pl_tobe_listview)
    PullToRefreshListView pl_tobe_listview;

    @ViewById(R.id.tv_Editor)
    TextView tv_Editor;

    /**
     * Backing list for the adapter, created in init; GetVideoFileName and the delete handler both
     * depend on init having run first.
     */
    private List<DocBeanVo> projectList = null;
    /**
     * Built in GetVideoFileName; the delete handler calls notifyDataSetChanged on it after
     * removing an entry.
     */
    private MyViewAdapter<DocBeanVo> mAdapter = null;

    /**
     * Resolves a color resource id to its ARGB value for setTextColor.
     */
    private int color(int id) {
        return getResources().getColor(id);
    }

    @Click(R.id.bt_back)
    public void bt_back() {
        onBackPressed();
    }

    @AfterViews
    void init() {
        toolbar_title.setText(R.string.dubbingList);
        toolbar_health_right.setText(R.string.management);
        toolbar_health_right.setTextColor(color(R.color.bt_guanli));
        tv_Editor.setVisibility(View.GONE);

        projectList = new ArrayList<DocBeanVo>();
        pl_tobe_listview.setMode(PullToRefreshBase.Mode.BOTH);
        // The folder is read only when it already exists; otherwise a toast says there are no
        // recordings and the list stays empty.
        if (FileUtil.checkFilePathExists(FileUtil.getSDRoot() + Urls.PATH)) {
            // init already runs on the UI thread, where runOnUiThread runs the action at once, so
            // the scan and adapter setup happen synchronously inside init.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GetVideoFileName();
                }
            });
        } else {
            LogAndToastUtil.toast(this, "您还没有录音", "");
        }
    }

    /**
     * @brief 取得视频缩略图，url 为视频地址
     */
    private Bitmap createVideoThumbnail(String url, int width, int height) {
        Bitmap bitmap = null;
        // The retriever is released in finally so its resources are freed even when setDataSource
        // or getFrameAtTime throws.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int kind = MediaStore.Video.Thumbnails.MINI_KIND;
        try {
            // On API 10 and above the overload taking a header map is used, here with an empty
            // map; older releases take only the plain path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            // With no time argument the platform picks a representative frame, or returns null if
            // none can be decoded.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                // Ignore failures while cleaning up.
            }
        }
        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        // Null when the file could not be read or decoded, since both catch blocks leave bitmap
        // untouched.
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the player handled the press itself, in which case the
        // activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases every player when the activity leaves the foreground so playback does
        // not go on in the background.
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Keeps only regular files whose trimmed, lower-cased name ends in .mp4, so clip.MP4 qualifies
     * but a folder or clip.mp3 does not. Each path is the folder path plus the file name. The
     * entries are appended to projectList, the adapter is rebuilt on that list, and the same
     * entries are returned.
     */
    public List<DocBeanVo> GetVideoFileName() {
        List<DocBeanVo> vecFile = new ArrayList<DocBeanVo>();
        File file = new File(FileUtil.getSDRoot() + Urls.PATH);
        File[] subFile = file.listFiles();
        // A folder that can't be listed gives no files.
        for (int i = 0; subFile != null && i < subFile.length; i++) {
            if (!subFile[i].isDirectory()) {
                String filename = subFile[i].getName();
                if (filename.trim().toLowerCase().endsWith(".mp4")) {
                    DocBeanVo docBeanVo = new DocBeanVo();
                    docBeanVo.setName(filename);
                    docBeanVo.setPath(FileUtil.getSDRoot() + Urls.PATH + filename);
                    vecFile.add(docBeanVo);
                }
            }
        }
        // Appends rather than replaces, so a second call without clearing projectList would list
        // each file twice.
        projectList.addAll(vecFile);

        // The cast holds only because init created projectList as an ArrayList.
        mAdapter = new MyViewAdapter<DocBeanVo>((ArrayList<DocBeanVo>) projectList);
        mAdapter.setOnBindingListener(onBindingView);
        pl_tobe_listview.setAdapter(mAdapter);
        // Ends any refresh indicator the pull-to-refresh view may be showing.
        pl_tobe_listview.onRefreshComplete();
        return vecFile;
    }

    /**
     * Fills one row per DocBeanVo: reuses the recycled view when given, returns null for a null
     * item, and otherwise wires the player, title and long-press delete.
     */
    private MyViewAdapter.OnBindingListener<DocBeanVo> onBindingView = new MyViewAdapter.OnBindingListener<DocBeanVo>() {

        @Override
        public View OnBinding(final int index, final DocBeanVo info, View view) {
            if (view == null) {
                view = LayoutInflater.from(DubbingActivity.this).inflate(R.layout.play_list_item_layout, null);
            }
            if (info == null) {
                view = null;
            } else {
                JCVideoPlayerStandard videoplayer = (JCVideoPlayerStandard) view.findViewById(R.id.videoplayer);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                TextView tv_date_time = (TextView) view.findViewById(R.id.tv_date_time);
                ImageView iv_share = (ImageView) view.findViewById(R.id.iv_share);
                LinearLayout ll_layout = (LinearLayout) view.findViewById(R.id.ll_layout);

                // The share button is hidden, so its click listener cannot be reached from the row
                // as shown.
                iv_share.setVisibility(View.GONE);
                iv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShare();
                    }
                });

                tv_title.setText(info.getName());

                ll_layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The file is deleted from storage first, and only if that succeeds is the
                        // entry dropped from projectList and the adapter told to redraw.
                        DialogHelp.getConfirmDialog(DubbingActivity.this, "确认删除吗？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (FileUtil.deleteFile(info.getPath())) {
                                    // Removes by the position captured when the row was bound; it
                                    // matches projectList because the adapter was built on that
                                    // same list.
                                    projectList.remove(index);
                                    LogAndToastUtil.toast(DubbingActivity.this, "删除成功", "");
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    // On failure the list is left unchanged and the toast includes
                                    // the path that could not be deleted.
                                    LogAndToastUtil.toast(DubbingActivity.this, "删除失败" + info.getPath(), "");
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                        // Returning true consumes the long press so no click follows it.
                        return true;
                    }
                });
                if (info.getPath() != null) {
                    // Uses the local file path as the player source with a one-space title, then
                    // sets a MINI_KIND frame of the file as the thumbnail background; a null frame
                    // gives an empty drawable.
                    videoplayer.setUp(info.getPath(),
                            JCVideoPlayer.SCREEN_LAYOUT_NORMAL, " ");
                    Bitmap bmp = ThumbnailUtils.createVideoThumbnail(info.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                    videoplayer.thumbImageView.setBackground(new BitmapDrawable(bmp));
                }
            }
            return view;
        }
    };

    //////分享////////////////////
    private void showShare() {
        // Builds a share request from fixed title, text, image, link, comment and site values and
        // shows the share UI over this activity; nothing in it depends on the selected file.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle("标题");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://sharesdk.cn");
        // text是分享文本
        oks.setText("我是分享文本");
        //分享网络图片
        oks.setImageUrl("http://f1.sharesdk.cn/imgs/2014/02/26/owWpLZo_638x960.jpg");
        // 分享链接
        oks.setUrl("http://sharesdk.cn");
        // comment是我对这条分享的评论
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称
        oks.setSite("ShareSDK");
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://sharesdk.cn");

        // 启动分享GUI
        oks.show(this);
    }

}
