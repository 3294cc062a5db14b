/*
 * Hosts a two-tab home screen. initTab makes this activity the select listener of both
 * NaviTabButton views, initFragment looks up the two fragments from the layout, and
 * setFragmentIndicator shows one fragment and marks its button. On every resume, network posts the
 * stored user id and token to the token check endpoint and opens the login screen when the reply's
 * code is not 1. A click on ll_image_btn opens TransparentActivity_ for a result, and a result
 * carrying data opens the share sheet. A CloseEvent on EventBus finishes the activity; it
 * registers in init and unregisters in onDestroy.
 */
package com.soldaria.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.alibaba.fastjson.JSONArray;
import com.soldaria.video.MySetting.DubbingActivity_;
import com.soldaria.video.MySetting.TransparentActivity_;
import com.soldaria.video.bean.PersoninfoUpdate;
import com.soldaria.video.bean.UserInfoVo;
import com.soldaria.video.event.CloseEvent;
import com.soldaria.video.interfaces.Urls;
import com.soldaria.video.onekeyshare.OnekeyShare;
import com.soldaria.video.utils.ActionSheet;
import com.soldaria.video.utils.CoreActivity;
import com.soldaria.video.utils.CurrentUserSettings;
import com.soldaria.video.utils.LogAndToastUtil;
import com.soldaria.video.utils.NaviTabButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

@EActivity(R.layout.activity_main)
public class MainActivity extends CoreActivity implements NaviTabButton.OnSelect, ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {

    @ViewById(R.id.tabbutton_home)
    NaviTabButton tabbutton_home;
    @ViewById(R.id.tabbutton_my)
    NaviTabButton tabbutton_my;

    /**
     * Counts back presses: the first press only shows the toast, and any later press finishes the
     * activity.
     */
    int exitNum;
    private static final int REQUEST_CODE_SHARE = 1;
    /**
     * Maps tab index to title, filled once in the static block below with the same strings that
     * initTab puts on the buttons.
     */
    public static SparseArray<String> titles = new SparseArray<String>();

    static {
        titles.put(0, "首页");
        titles.put(1, "我的");
    }

    /**
     * Set from MyApp in init; network reads the id and token from it, and showShare reads the
     * phone.
     */
    UserInfoVo.DataBean userinfo = null;

    private Fragment [] mFragments;
    private NaviTabButton[] mTabButtons;
    /**
     * The tab that setFragmentIndicator showed last.
     */
    private int index;

    private void initFragment() {
        mFragments = new Fragment[4];
        // The fragments are found by id in the inflated layout, not created here; slot 0 pairs
        // with the home button and slot 1 with the my button.
        mFragments[0] = getSupportFragmentManager()
                .findFragmentById(R.id.homeFragment);
        mFragments[1] = getSupportFragmentManager().findFragmentById(
                R.id.myFragment);

    }


    @AfterViews
    void init() {
        // Both arrays must be filled before setFragmentIndicator(0), which indexes into each of
        // them.
        initTab();
        initFragment();
        userinfo = MyApp.getInstance().getUser_2();
        setFragmentIndicator(0);
        // EventBus throws if the same subscriber is registered twice, so the check keeps a
        // repeated init from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The token check runs on every resume, so a token that goes stale while the app is in the
        // background is caught when the user returns.
        network();
    }

    private void initTab() {
        mTabButtons = new NaviTabButton[2];
        mTabButtons[0] = tabbutton_home;
        mTabButtons[1] = tabbutton_my;

        mTabButtons[0].setTitle("首页");
        // The index set here is the slot that setFragmentIndicator uses for this button and its
        // fragment.
        mTabButtons[0].setIndex(0);
        mTabButtons[0].setSelectedImage(getResources().getDrawable(R.mipmap.h1));
        mTabButtons[0].setUnselectedImage(getResources().getDrawable(R.mipmap.h2));


        mTabButtons[1].setTitle("我的");
        mTabButtons[1].setIndex(1);
        mTabButtons[1]
                .setSelectedImage(getResources().getDrawable(R.mipmap.m2));
        mTabButtons[1].setUnselectedImage(getResources().getDrawable(
                R.mipmap.m1));

        for (NaviTabButton bt : mTabButtons) {
            bt.setOnSelect(this);
        }
    }

    /**
     * 设置选中的指示器，并切换界面内容
     */
    public void setFragmentIndicator(int which) {
// 之前先清空一直选中的那个
        getSupportFragmentManager().beginTransaction().hide(mFragments[0])
                .hide(mFragments[1]).show(mFragments[which]).commit();

        // Clearing both buttons first leaves only one selected. For example, with which = 1 the
        // transaction hides both fragments, shows myFragment, and only tabbutton_my ends up
        // selected; which must be 0 or 1.
        mTabButtons[0].setSelectedButton(false);
        mTabButtons[1].setSelectedButton(false);

        mTabButtons[which].setSelectedButton(true);

        index = which;
    }

    @Override
    public void select(int index) {
        setFragmentIndicator(index);
    }

    @Override
    public void onBackPressed() {
        // Trace: on the first press exitNum goes 0 → 1 and the toast shows; on the second press 1
        // is not < 1, so finish runs.
        if (exitNum < 1) {
            exitNum++;
            LogAndToastUtil.toast(this,"再按一次返回键退出程序","");
        } else {
            finish();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onClick(int whichButton) {
        // Action sheet choice 0 opens DubbingActivity_; every other choice does nothing.
        switch (whichButton) {
            case 0:
                DubbingActivity_.intent(this).start();
                break;
            default:
                break;
        }
    }
    private void showToast(
            String charSequence) {
        LogAndToastUtil.toast(this, charSequence, "");
    }

    @Click(R.id.ll_image_btn)
    public void ll_image_btn(){
        // REQUEST_CODE_SHARE sends the result back to onActivityResult, which decides whether to
        // share.
        TransparentActivity_.intent(this).startForResult(REQUEST_CODE_SHARE);
    }

    /**
     * event
     */
    @Subscribe
    public void onEventMainThread(final CloseEvent event){
        // Any CloseEvent posted anywhere closes this screen.
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in init, so the finished activity gets no more events.
        EventBus.getDefault().unregister(this);
    }


    /**
     * http
     */
    public void network(){
        x.http().post(getPostParams(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A parsed code of 1 keeps the user here. A null parse result is also treated as
                // success. Any other code opens login with judge(true) and finishes this screen.
                // Errors and cancellations are ignored, so a failed request leaves the user where
                // they are.
                PersoninfoUpdate personinfoUpdate = JSONArray.parseObject(result,PersoninfoUpdate.class);
                if (personinfoUpdate == null || personinfoUpdate.getCode() == 1){
                } else {
                    LoginActivity_.intent(MainActivity.this).judge(true).start();
                    finish();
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

    private RequestParams getPostParams() {
        RequestParams params = new RequestParams(CurrentUserSettings.produceUrl(Urls.CHECKTOKEN));
        // The "" + concatenation turns the id into the string form that the body parameter needs.
        params.addBodyParameter("user_id", "" + userinfo.getId());
        params.addBodyParameter("token", userinfo.getToken());
        return params;
    }



    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle("装B小视频");
        // The title link, page link and site link all point to the SHARE endpoint with the user's
        // phone as the number query parameter.
        oks.setTitleUrl(CurrentUserSettings.produceUrl(Urls.SHARE) + "?number=" + userinfo.getPhone());
        oks.setText("我们一起装B，一起飞");
        oks.setImageUrl("http://app.example/Uploads/logo/logo.png");
        oks.setUrl(CurrentUserSettings.produceUrl(Urls.SHARE) + "?number=" + userinfo.getPhone());
        oks.setComment("装B小视频");
        oks.setSite("装B小视频");
        oks.setSiteUrl(CurrentUserSettings.produceUrl(Urls.SHARE) + "?number=" + userinfo.getPhone());
        oks.show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SHARE:
                // resultCode is not checked. Only whether the returned intent carries data decides
                // if the share sheet opens.
                if (data != null){
                    showShare();
                }
                break;
        }
    }
}
