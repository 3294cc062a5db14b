/*
 * Builds confirm dialogs with fixed Chinese button labels. Callers get the builder back and must
 * call create() or show() on it themselves.
 */
package com.soldaria.video.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * 确认对话框
 */
public class DialogHelp {
    public static AlertDialog.Builder getConfirmDialog(Context context, String message, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        return new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("确定", ok).setNegativeButton("取消", cancel);
    }

    /**
     * The negative button gets no listener, so tapping it only dismisses the dialog. The cancel
     * listener runs when the dialog is cancelled, such as by back or a tap outside.
     */
    public static AlertDialog.Builder getConfirmDialog(Context context, String message, DialogInterface.OnClickListener ok, DialogInterface.OnCancelListener cancel) {
        return new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("确定", ok).setNegativeButton("取消", null).setOnCancelListener(cancel);
    }
}
