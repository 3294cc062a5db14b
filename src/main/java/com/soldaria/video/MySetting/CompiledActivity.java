/*
 * Lists the .mp4 files found directly under the SD root plus Urls.COMPILEDPATH in a
 * pull-to-refresh list, with a video player on each row. init checks that this folder exists and,
 * if it does, runs GetVideoFileName. That method turns each match into a DocBeanVo, appends them
 * to projectList and attaches a new MyViewAdapter wired to onBindingView. Each bound row plays its
 * file, opens EditorVideoActivity_ from its share icon and deletes the file after a confirmation
 * on long press. Back presses go to the video player first, and onPause releases the players.
 */
package com.soldaria.video.MySetting;

import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.video.R;
import com.soldaria.video.adapter.MyViewAdapter;
import com.soldaria.video.bean.DocBeanVo;
import com.soldaria.video.interfaces.Urls;
import com.soldaria.video.utils.DialogHelp;
import com.soldaria.video.utils.FileUtil;
import com.soldaria.video.utils.LogAndToastUtil;
import com.soldaria.video.video.EditorVideoActivity_;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Description:已制作
 */

@EActivity(R.layout.activity_compiled)
public class CompiledActivity extends AppCompatActivity {

    @ViewById(R.id.toolbar_title)
    TextView toolbar_title;
    @ViewById(R.id.toolbar_health_right)
    TextView toolbar_health_right;
    @ViewById(R.id.tv_Editor)
    TextView tv_Editor;
    @ViewById(R.id.pl_tobe_listview)
    PullToRefreshListView pl_tobe_listview;

    /**
     * Backing list shared with the adapter: created in init before the scan, filled by
     * GetVideoFileName and shrunk by row index when a delete succeeds.
     */
    private List<DocBeanVo> projectList = null;

    private MyViewAdapter<DocBeanVo> mAdapter = null;

    /**
     * Overwritten on every match in the scan, so it holds the path of the last .mp4 file found;
     * a row's share icon hands on its own path.
     */
    String compiledVideoPath;

    private int color(int colorId) {
        return getResources().getColor(colorId);
    }

    @Click(R.id.bt_back)
    public void bt_back() {
        onBackPressed();
    }

    @AfterViews
    void init() {
        toolbar_title.setText(R.string.compiled);
        toolbar_health_right.setText(R.string.management);
        toolbar_health_right.setTextColor(color(R.color.bt_guanli));
        tv_Editor.setVisibility(View.GONE);
        projectList = new ArrayList<>();
        // BOTH allows pulling from the top and the bottom; GetVideoFileName calls
        // onRefreshComplete to reset the indicator.
        pl_tobe_listview.setMode(PullToRefreshBase.Mode.BOTH);
        if (FileUtil.checkFilePathExists(FileUtil.getSDRoot() + Urls.COMPILEDPATH)) {
            // init runs on the main thread, so runOnUiThread runs the scan straight away rather
            // than posting it.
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

    @Override
    public void onBackPressed() {
        // backPress returns true when the player handles the press itself, such as leaving full
        // screen; only otherwise does the activity go back.
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and frees the players so playback does not go on once the screen is left.
        JCVideoPlayer.releaseAllVideos();
    }

    private MyViewAdapter.OnBindingListener<DocBeanVo> onBindingView = new MyViewAdapter.OnBindingListener<DocBeanVo>() {
        @Override
        public View OnBinding(final int index, final DocBeanVo info, View view) {
            // A recycled row view is reused, and a new one is inflated only when none is passed
            // in.
            if (view == null) {
                view = LayoutInflater.from(CompiledActivity.this).inflate(R.layout.play_list_item_layout, null);
            }
            // A null item yields a null row view.
            if (info == null) {
                view = null;
            } else {
                JCVideoPlayerStandard videoplayer = (JCVideoPlayerStandard) view.findViewById(R.id.videoplayer);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                TextView tv_date_time = (TextView) view.findViewById(R.id.tv_date_time);
                ImageView iv_share = (ImageView) view.findViewById(R.id.iv_share);
                final LinearLayout ll_layout = (LinearLayout) view.findViewById(R.id.ll_layout);
                // Listeners are set again on every bind, capturing this row's info and index, so a
                // recycled view acts on its current item.
                iv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditorVideoActivity_.intent(CompiledActivity.this)
                                .Compoledpath(info.getPath()).dd(info)
                                .start();
                    }
                });
                tv_title.setText(info.getName());
                ll_layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // On confirm, the file is deleted from disk first; only if that succeeds
                        // is the row at index removed and the list refreshed, otherwise a toast
                        // shows the path. Cancel does nothing.
                        DialogHelp.getConfirmDialog(CompiledActivity.this, "确认删除吗？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (FileUtil.deleteFile(info.getPath())) {
                                    // success
                                    projectList.remove(index);
                                    LogAndToastUtil.toast(CompiledActivity.this, "删除成功", "");
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    // failed
                                    LogAndToastUtil.toast(CompiledActivity.this, "删除失败" + info.getPath(), "");
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).show();
                        // Returning true consumes the long press.
                        return true;
                    }
                });
                // The player is set up only when the item has a path, in normal (not full-screen)
                // layout with a blank title.
                if (info.getPath() != null) {
                    videoplayer.setUp(info.getPath(), JCVideoPlayer.SCREEN_LAYOUT_NORMAL, " ");
                }
            }
            return view;
        }
    };

    // scans the download folder for mp4 videos and shows them in the list
    public List<DocBeanVo> GetVideoFileName() {
        // Holds only this scan's matches; these are appended to projectList afterwards.
        List<DocBeanVo> vecFile = new ArrayList<>();
        File file = new File(FileUtil.getSDRoot() + Urls.COMPILEDPATH);
        File[] subFile = file.listFiles();

        // Only files directly in Download are checked, with no recursion. Matching ignores case
        // and surrounding spaces, so "Clip.MP4" is listed. A folder that can't be listed gives none.
        for (int i = 0; subFile != null && i < subFile.length; i++) {
            // 判断是否为文件夹
            if (!subFile[i].isDirectory()) {
                String filename = subFile[i].getName();
                // 判断是否为MP4结尾
                if (filename.trim().toLowerCase().endsWith(".mp4")) {
                    DocBeanVo docBeanVo = new DocBeanVo();
                    docBeanVo.setName(filename);
                    // The path is a plain concatenation, so for "Clip.mp4" it is SD root +
                    // COMPILEDPATH + "Clip.mp4"; COMPILEDPATH must end with a separator.
                    docBeanVo.setPath(FileUtil.getSDRoot() + Urls.COMPILEDPATH + filename);
                    compiledVideoPath = FileUtil.getSDRoot() + Urls.COMPILEDPATH + filename;
                    vecFile.add(docBeanVo);
                }
            }
        }
        // Entries are appended, not replaced, so a second scan would list each file twice.
        projectList.addAll(vecFile);
        // The cast holds because init created projectList as an ArrayList.
        mAdapter = new MyViewAdapter<>((ArrayList<DocBeanVo>) projectList);
        mAdapter.setOnBindingListener(onBindingView);
        pl_tobe_listview.setAdapter(mAdapter);
        pl_tobe_listview.onRefreshComplete();
        // init ignores this returned list; the screen uses projectList.
        return vecFile;
    }


}
