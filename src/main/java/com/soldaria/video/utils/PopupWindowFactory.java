/*
 * Wraps a PopupWindow that holds the given content view, and exposes only dismiss().
 */
package com.soldaria.video.utils;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出窗口
 */
public class PopupWindowFactory {
    private PopupWindow mPop;

    public PopupWindowFactory(Context context, View view) {
        mPop = new PopupWindow(context);
        mPop.setContentView(view);
    }

    public void dismiss() {
        mPop.dismiss();
    }
}
