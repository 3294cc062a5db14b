/*
 * My page: shows the saved user's phone number and sends each menu row to its own activity. init
 * reads the saved user once after the views are bound, so a user saved later appears only when the
 * view is built again. With no saved user, the phone field keeps its text from the layout. Each
 * click handler only starts one activity through its generated intent builder, with no extras and
 * without waiting for a result.
 */
package com.soldaria.video.areaFragment;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.soldaria.video.MyApp;
import com.soldaria.video.MySetting.AuthorizationActivity_;
import com.soldaria.video.MySetting.CompiledActivity_;
import com.soldaria.video.MySetting.DubbingActivity_;
import com.soldaria.video.MySetting.IntegralActivity_;
import com.soldaria.video.MySetting.MyonActivity_;
import com.soldaria.video.MySetting.SetupActivity_;
import com.soldaria.video.MySetting.UpdatepasswordAvtivity_;
import com.soldaria.video.R;
import com.soldaria.video.bean.UserInfoVo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 我的
 */
@EFragment(R.layout.fragment_my)
public class MyFragment extends Fragment {
    @ViewById(R.id.tv_phone)
    TextView tv_phone;

    @AfterViews
    void init() {
        // Null when no login has been saved, in which case nothing is written to tv_phone.
        UserInfoVo.DataBean userinfo = MyApp.getInstance().getUser_2();
        if (userinfo != null) {
            tv_phone.setText(userinfo.getPhone());
        }
    }

    @Click(R.id.mv_integral)
    public void mv_integral() {
        IntegralActivity_.intent(this).start();
    }

    @Click(R.id.mv_dubbing)
    public void mv_dubbing() {
        DubbingActivity_.intent(this).start();
    }

    @Click(R.id.mv_compiled)
    public void mv_compiled() {
        CompiledActivity_.intent(this).start();
    }

    @Click(R.id.mv_password)
    public void mv_password() {
        UpdatepasswordAvtivity_.intent(this).start();
    }

    @Click(R.id.mv_authorization)
    public void mv_authorization() {
        AuthorizationActivity_.intent(this).start();
    }

    @Click(R.id.mv_setup)
    public void mv_setup() {
        SetupActivity_.intent(this).start();
    }

    @Click(R.id.mv_myon)
    public void mv_myon() {
        MyonActivity_.intent(this).start();
    }
}
