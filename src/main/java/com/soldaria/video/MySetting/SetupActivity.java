/*
 * Shows the settings screen with a back button that goes back and a title set once views are
 * bound.
 */
package com.soldaria.video.MySetting;

import android.widget.TextView;

import com.soldaria.video.R;
import com.soldaria.video.utils.CoreActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 设置
 */
@EActivity(R.layout.activity_setup)
public class SetupActivity extends CoreActivity {
    @ViewById(R.id.toolbar_title)
    TextView toolbar_title;

    @Click(R.id.bt_back)
    public void bt_back(){
        onBackPressed();
    }


    @AfterViews
    void init(){
        // Sets the title from a string resource after the annotated views have been bound.
        toolbar_title.setText(R.string.Rj_Setup);

    }

}
