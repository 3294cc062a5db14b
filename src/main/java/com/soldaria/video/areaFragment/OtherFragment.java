/*
 * Shows a grid of videos for one category, using pages the server sends and the pull-to-refresh
 * grid. The category comes in as a fragment argument. Pull-down reloads page 1, and pull-up asks
 * for the next page. Every reply goes through loadVideoList, which either replaces or extends
 * projectList, the list the adapter wraps. Each cell is then filled by the onBindingView callback,
 * and tapping a cell opens the editor activity for that video. The page counter is the shared
 * state that ties the two pull handlers to the error path that steps it back.
 */
package com.soldaria.video.areaFragment;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.soldaria.video.MyApp;
import com.soldaria.video.R;
import com.soldaria.video.adapter.MyViewAdapter;
import com.soldaria.video.bean.UserInfoVo;
import com.soldaria.video.bean.VideoClassVo;
import com.soldaria.video.bean.VideoListVo;
import com.soldaria.video.interfaces.Urls;
import com.soldaria.video.utils.CurrentUserSettings;
import com.soldaria.video.video.EditorVideoActivity_;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * AndroidAnnotations builds a subclass of this fragment that injects the fragment argument and the
 * grid view. The layout is the same one RecommendFragment uses.
 */
@EFragment(R.layout.recommend_fragment)
public class OtherFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2{

    /**
     * Its type id decides which filter key the request sends, and its id is the value of that key.
     */
    @FragmentArg
    VideoClassVo.DataBean videoClass;

    @ViewById(R.id.pl_audit_listview)
    PullToRefreshGridView pullToRefreshGridView;

    private MyViewAdapter<VideoListVo.DataBean> mAdapter = null;
    /**
     * This is the same list object the adapter is built on, so adding to it and then calling
     * notifyDataSetChanged is how the grid changes.
     */
    private List<VideoListVo.DataBean> projectList = null;
    UserInfoVo.DataBean userinfo = null;
    List<VideoListVo.DataBean> AssistantVoList;

    /**
     * The number of the page most recently requested. It starts at 1 and is reset to 1 by
     * pull-down.
     */
    private int pager = 1;
    @AfterViews
    void init(){
        userinfo = MyApp.getInstance().getUser_2();
        //初始化Adapter
        projectList = new ArrayList<VideoListVo.DataBean>();
        // BOTH turns on pulling in both directions, so both onPullDownToRefresh and
        // onPullUpToRefresh can be called.
        pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshGridView.setOnRefreshListener(this);
        // The cast works because projectList was created as an ArrayList just above; the list must
        // exist before this line.
        mAdapter = new MyViewAdapter<>((ArrayList<VideoListVo.DataBean>) projectList);
        mAdapter.setOnBindingListener(onBindingView);//设置绑定数据的回调对象
        pullToRefreshGridView.setAdapter(mAdapter);
        pullToRefreshGridView.onRefreshComplete();
        // The first load uses page 1, so its reply replaces the list instead of adding to it.
        loadVideoList(pager);

    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        pager=1;
        loadVideoList(pager);
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The counter advances before the request; a failed request steps it back, so the next
        // pull-up asks for the same page again.
        pager++;
        loadVideoList(pager);
    }
    private MyViewAdapter.OnBindingListener<VideoListVo.DataBean> onBindingView = new MyViewAdapter.OnBindingListener<VideoListVo.DataBean>() {
        @Override
        public View OnBinding(final int index, final VideoListVo.DataBean info, View convertView) {
            // A recycled cell is reused, and item_person is inflated only when there is none to
            // reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_person, null);
            }
            if (info == null) {
                convertView = null;
            } else {
                ImageView person_face = (ImageView) convertView.findViewById(R.id.person_face);
                TextView person_name = (TextView) convertView.findViewById(R.id.person_name);
                TextView person_sign = (TextView) convertView.findViewById(R.id.person_sign);
                LinearLayout ll_item_video = (LinearLayout) convertView.findViewById(R.id.ll_item_video) ;
                ImageView imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
                // A cost of exactly "1" selects the k123 badge; any other value, null included,
                // selects the other badge.
                if(info.getCost()!=null) {
                    if (info.getCost().equals("1")) {
                        imageView2.setImageResource(R.mipmap.k123);

                    } else {
                        imageView2.setImageResource(R.mipmap.zhan111116);
                    }
                }else{
                    imageView2.setImageResource(R.mipmap.zhan111116);
                }
                // A cover name is added to the upload path and loaded with the app's shared
                // display options; without one, the error image is shown.
                if(info.getCover()!=null) {
                    ImageLoader.getInstance().displayImage("http://media.example/Uploads/" + info.getCover(), person_face,MyApp.displayImageOptions);
                }else{
                    person_face.setImageResource(R.mipmap.webview_load_error);
                }
                // A missing title or class label empties the text a reused cell had.
                if(info.getVideo_class()!=null){
                    person_sign.setText(info.getVideo_class().getTitle());
                }else{
                    person_sign.setText("");
                }
                if(info.getTitle()!=null){
                    person_name.setText(info.getTitle());
                }else{
                    person_name.setText("");
                }

                // The listener is set again on each bind, so a recycled cell opens the video now
                // bound to it and not the one it showed before.
                ll_item_video.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         EditorVideoActivity_.intent(getActivity()).videoListVoData(info).start();
                     }
                 });
            }
            return convertView;
        }
    };


    /**
     * Builds the form body from the user's id and token, the page number, and the category filter.
     */
    private RequestParams getPostParams(int pager) {
        RequestParams params = new RequestParams(CurrentUserSettings.produceUrl(Urls.GETDETAIL));
        params.addBodyParameter("user_id",userinfo.getId()+"");
        params.addBodyParameter("token",userinfo.getToken());
        params.addBodyParameter("page",pager+"");
        // For example, a type id of 1 sends the category id as address_id, and any other type id
        // sends it as class_id.
        if(videoClass.getType_id()==1){
            params.addBodyParameter("address_id",videoClass.getId());
        }else {
            params.addBodyParameter("class_id",videoClass.getId());
        }
        return  params;
    }
    /**
     * The parameter is final so the callbacks see the page this call asked for, even if the pager
     * field changes while the request is in flight.
     */
    public void loadVideoList(final int pager){
        x.http().post(getPostParams(pager),new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The refresh indicator is stopped before parsing, so it also stops when the reply
                // has no data.
                pullToRefreshGridView.onRefreshComplete();
                VideoListVo   videoListVo = JSONArray.parseObject(result,VideoListVo.class);
                // A null body or a null data list leaves the grid as it was.
                if(videoListVo!=null){
                    List<VideoListVo.DataBean> videos = videoListVo.getData();
                    if(videos!=null){
                        // A first-page reply replaces the list, and any later page is appended.
                        if(pager==1){
                            projectList.clear();
                        }
                        projectList.addAll(videos);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pullToRefreshGridView.onRefreshComplete();
                // For example, a pull-up from page 2 asks for page 3, and a failure sets the field
                // back to 2; a failed page 1 leaves it at 1.
                if(pager>1){
                    OtherFragment.this.pager=pager-1;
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
}
