/*
 * Activity base that keeps at most one progress dialog at a time and hands back its text view so
 * callers can change the message.
 */
package com.soldaria.video.utils;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带加载框的页面基类
 */
public class BaseActivity extends CoreActivity {
    private Dialog progressDialog;

    /**
     * 显示加载框，返回其中的文字控件
     */
    public TextView showProgressDialog() {
        // Dismisses any dialog still showing first, so repeated calls leave one dialog on screen
        // instead of stacking them.
        closeProgressDialog();
        LinearLayout layout = new LinearLayout(this);
        layout.setPadding(40, 40, 40, 40);
        TextView textView = new TextView(this);
        textView.setText("正在处理...");
        layout.addView(new ProgressBar(this));
        layout.addView(textView);
        progressDialog = new Dialog(this);
        // Touches outside do not close it; closeProgressDialog is the normal way to end it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setContentView(layout);
        progressDialog.show();
        return textView;
    }

    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
