/*
 * Searches the user's videos by keyword and shows them in a paged pull-to-refresh grid. init loads
 * page 1 with an empty keyword; pull-down reloads page 1, pull-up asks for the next page, and the
 * keyboard's send or Enter key starts a new search at page 1. Every request goes through
 * loadVideoList, whose success handler clears projectList on page 1, appends the returned items
 * and attaches a fresh adapter, while errors roll pager back. The shared pager field decides both
 * which page is requested and whether results replace or extend the list.
 */
package com.soldaria.video.MySetting;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.soldaria.video.MyApp;
import com.soldaria.video.R;
import com.soldaria.video.adapter.MyViewAdapter;
import com.soldaria.video.bean.UserInfoVo;
import com.soldaria.video.bean.VideoListVo;
import com.soldaria.video.interfaces.Urls;
import com.soldaria.video.utils.CoreActivity;
import com.soldaria.video.utils.CurrentUserSettings;
import com.soldaria.video.video.EditorVideoActivity_;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 搜索
 */
@EActivity(R.layout.activity_search)
public class SearchActivity extends CoreActivity implements PullToRefreshBase.OnRefreshListener2 {
    @ViewById(R.id.toolbar_title)
    TextView toolbar_title;
    @ViewById(R.id.tv_Editor)
    TextView tv_Editor;

    @ViewById(R.id.et_sousuo)
    EditText et_sousuo;

    @ViewById(R.id.pl_audit_listview)
    PullToRefreshGridView pullToRefreshGridView;

    List<VideoListVo.DataBean> AssistantVoList;

    private MyViewAdapter<VideoListVo.DataBean> mAdapter = null;
    private List<VideoListVo.DataBean> projectList = null;

    UserInfoVo.DataBean userinfo = null;//用户信息

    /**
     * One-based page number sent with each request; raised before a pull-up request and lowered
     * again if that request fails.
     */
    private int pager = 1;
    String where;

    @Click(R.id.bt_back)
    public void bt_back() {
        onBackPressed();
    }

    @AfterViews
    void init() {
        userinfo = MyApp.getInstance().getUser_2();
        tv_Editor.setVisibility(View.GONE);
        toolbar_title.setText(R.string.sousuo);
        projectList = new ArrayList<VideoListVo.DataBean>();
        pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshGridView.setOnRefreshListener(this);
        loadVideoList("");
        initView();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Restarts at page 1 with the current trimmed text, so a successful response replaces the
        // list.
        pager = 1;
        String where = et_sousuo.getText().toString().trim();
        loadVideoList(where);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Increments before the request so getPostParams sends the next page, e.g. 1 becomes 2;
        // onError undoes it.
        ++pager;
        String where = et_sousuo.getText().toString().trim();
        loadVideoList(where);
    }

    /**
     * Sends user id, token, current page and keyword as form fields; pager is read at call time,
     * so it must be set before loadVideoList, and userinfo must already be assigned by init.
     */
    private RequestParams getPostParams(String where) {
        RequestParams params = new RequestParams(CurrentUserSettings.produceUrl(Urls.GETDETAIL));
        params.addBodyParameter("user_id", userinfo.getId() + "");
        params.addBodyParameter("token", userinfo.getToken());
        params.addBodyParameter("page", pager + "");
        params.addBodyParameter("keyword", where);
        return params;
    }

    public void loadVideoList(String where) {
        x.http().post(getPostParams(where), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Stops the refresh indicator first so it ends even when the body parses to null
                // or carries no data.
                pullToRefreshGridView.onRefreshComplete();
                VideoListVo videoListVo = JSONArray.parseObject(result, VideoListVo.class);
                if (videoListVo != null) {
                    List<VideoListVo.DataBean> videos = videoListVo.getData();
                    if (videos != null) {
                        // Page 1 replaces the list and later pages append to it; pager is read
                        // when the response arrives, so a change made in between decides which
                        // happens.
                        if (pager == 1) {
                            projectList.clear();
                        }
                        projectList.addAll(videos);
                        // A new adapter is built on the same projectList for every response and
                        // attached to the grid.
                        mAdapter = new MyViewAdapter<VideoListVo.DataBean>((ArrayList<VideoListVo.DataBean>) projectList);
                        mAdapter.setOnBindingListener(onBindingView);
                        mAdapter.notifyDataSetChanged();
                        pullToRefreshGridView.setAdapter(mAdapter);
                        pullToRefreshGridView.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The refresh ends and a failed later page is asked again by the next pull-up.
                pullToRefreshGridView.onRefreshComplete();
                // Only later pages are rolled back, so pager never drops below 1; a failed page 3
                // request leaves pager at 2.
                if (pager > 1) {
                    --pager;
                }
                Toast.makeText(x.app(), "网络出错", Toast.LENGTH_LONG).show();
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
     * Fills one grid cell per item: cover image, class title and video title, each with a fallback
     * when null, plus a click that opens EditorVideoActivity with that item.
     */
    private MyViewAdapter.OnBindingListener<VideoListVo.DataBean> onBindingView = new MyViewAdapter.OnBindingListener<VideoListVo.DataBean>() {

        @Override
        public View OnBinding(int index, final VideoListVo.DataBean info, View view) {
            if (view == null) {
                view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_person, null);
            }

            if (info == null) {
                view = null;
            } else {

                ImageView person_face = (ImageView) view.findViewById(R.id.person_face);
                TextView person_name = (TextView) view.findViewById(R.id.person_name);
                TextView person_sign = (TextView) view.findViewById(R.id.person_sign);
                LinearLayout ll_item_video = (LinearLayout) view.findViewById(R.id.ll_item_video);

                if (info.getCover() != null) {
                    // The cover value is appended to a fixed upload base address and loaded
                    // asynchronously with the app's shared display options.
                    ImageLoader.getInstance().displayImage("http://images.example/Uploads/" + info.getCover(), person_face, MyApp.displayImageOptions);
                } else {
                    person_face.setImageResource(R.mipmap.webview_load_error);
                }
                if (info.getVideo_class() != null) {
                    person_name.setText(info.getVideo_class().getTitle());
                } else {
                    person_name.setText("");
                }
                if (info.getTitle() != null) {
                    person_sign.setText(info.getTitle());
                } else {
                    person_sign.setText("");
                }
                ll_item_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the item as the videoListVoData extra to the editor screen.
                        EditorVideoActivity_.intent(SearchActivity.this).videoListVoData(info).start();
                    }
                });
            }
            return view;
        }
    };

    private void initView() {
        et_sousuo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //搜索事件
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The list is cleared before the request goes out, and a new search starts at page 1.
                    projectList.clear();
                    // The empty-text branch sends an empty keyword, the same as the initial load
                    // in init.
                    pager = 1;
                    // Here the raw text is sent untrimmed, while the pull handlers trim it, so a
                    // search for " cat " and a later pull-down can send different keywords.
                    if (et_sousuo.getText().toString().length() == 0) {
                        where = null;
                        loadVideoList("");
                    } else {
                        where = et_sousuo.getText().toString();
                        loadVideoList(where);
                    }
                }
                // Returning false leaves the event to the default handling after the search has
                // started.
                return false;
            }
        });
    }


}
