/*
 * Builds a dialog anchored to the bottom of the screen, listing the items followed by a cancel
 * row, and returns it already shown.
 */
package com.soldaria.video.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部弹出的选择菜单，点第 i 项回调 onClick(i)
 */
public class ActionSheet {

    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }

    public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
                                   DialogInterface.OnCancelListener cancelListener, CharSequence... items) {
        final Dialog dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Runs items.length + 1 times: the extra pass at i == items.length adds the cancel row,
        // e.g. two items give rows 0, 1 and cancel.
        for (int i = 0; i <= items.length; i++) {
            final int which = i;
            TextView item = new TextView(context);
            item.setPadding(30, 30, 30, 30);
            item.setGravity(Gravity.CENTER);
            item.setText(i < items.length ? items[i] : "取消");
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An item row dismisses the dialog and then reports its index; dismiss does
                    // not fire cancelListener. The cancel row calls cancel, which fires
                    // cancelListener but never actionSheetSelected.
                    if (which < items.length) {
                        dialog.dismiss();
                        actionSheetSelected.onClick(which);
                    } else {
                        dialog.cancel();
                    }
                }
            });
            layout.addView(item);
        }
        dialog.setContentView(layout);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Also covers the back key, which cancels the dialog the same way the cancel row does.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
