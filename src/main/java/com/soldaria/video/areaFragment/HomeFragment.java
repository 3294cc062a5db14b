/*
 * Home screen with a row of text tabs above one content area. The recommend tab is added and shown
 * at once, and one tab per video class is appended when the class-list request returns. Tab view i
 * in ll_tabs and fragment i in fragments are always added together, so a tab's position matches
 * its fragment's index, which selectTab relies on. A fragment joins the child fragment manager
 * only when first selected; after that it is shown or hidden.
 */
package com.soldaria.video.areaFragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.soldaria.video.MySetting.SearchActivity_;
import com.soldaria.video.R;
import com.soldaria.video.bean.VideoClassVo;
import com.soldaria.video.interfaces.Urls;
import com.soldaria.video.utils.CurrentUserSettings;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：推荐在前，然后每个视频分类一个标签
 */
@EFragment(R.layout.fragment_home)
public class HomeFragment extends Fragment {
    @ViewById(R.id.ll_tabs)
    LinearLayout ll_tabs;

    /**
     * Parallel to the children of ll_tabs: the entry at index i is the fragment for tab view i.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @AfterViews
    void init() {
        addTab("推荐", RecommendFragment_.builder().build());
        // Selecting before the request means the recommend content appears even if the class list
        // fails.
        selectTab(0);
        x.http().post(new RequestParams(CurrentUserSettings.produceUrl(Urls.CLASSIFYLIST)), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A null result or missing data list adds no tabs, leaving only the recommend tab;
                // errors and cancels likewise do nothing.
                VideoClassVo videoClassVo = JSONArray.parseObject(result, VideoClassVo.class);
                if (videoClassVo != null && videoClassVo.getData() != null) {
                    for (VideoClassVo.DataBean videoClass : videoClassVo.getData()) {
                        addTab(videoClass.getTitle(), OtherFragment_.builder().videoClass(videoClass).build());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void addTab(String title, Fragment fragment) {
        // Taken before the add, so the first tab gets 0, the second 1, and so on; the click
        // listener keeps that index.
        final int index = fragments.size();
        fragments.add(fragment);
        TextView tab = new TextView(getActivity());
        tab.setText(title);
        tab.setPadding(30, 20, 30, 20);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(index);
            }
        });
        ll_tabs.addView(tab);
    }

    /**
     * 显示第 which 个标签的视频，分类页第一次选中时才创建
     */
    void selectTab(int which) {
        android.support.v4.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            ((TextView) ll_tabs.getChildAt(i)).setTextColor(getResources().getColor(i == which ? R.color.bt_guanli : R.color.black));
            // Three cases: selected and never added, it is added into fl_content; selected and
            // already added, it is shown; unselected but added, it is hidden. Unselected fragments
            // that were never added are left alone, so a class page is created only on its first
            // tap.
            if (i == which && !fragment.isAdded()) {
                transaction.add(R.id.fl_content, fragment);
            } else if (i == which) {
                transaction.show(fragment);
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        // One commit applies every add, show and hide together.
        transaction.commit();
    }

    @Click(R.id.tv_search)
    public void tv_search() {
        SearchActivity_.intent(this).start();
    }
}
