/*
 * Shows the screen built from activity_authorization, titled with the my_patient string and with
 * the editor label hidden. The back button behaves like the system back key.
 */
package com.soldaria.video.MySetting;

import android.view.View;
import android.widget.TextView;

import com.soldaria.video.R;
import com.soldaria.video.utils.CoreActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Description:授权页面
 */

@EActivity(R.layout.activity_authorization)
public class AuthorizationActivity extends CoreActivity {

    @ViewById(R.id.toolbar_title)
    TextView toolbar_title;
    @ViewById(R.id.tv_Editor)
    TextView tv_Editor;

    @AfterViews
    void init() {
        toolbar_title.setText(R.string.my_patient);
        // GONE also removes the label from the toolbar's layout space.
        tv_Editor.setVisibility(View.GONE);
    }

    @Click(R.id.bt_back)
    public void bt_back(){
        onBackPressed();
    }
}
