/*
 * A vertical tab button with an icon above a title. A click reports the button's index to the
 * OnSelect listener. setSelectedButton swaps the icon and title colour between the two states. The
 * host sets the title, index, both drawables and the listener, and then drives selection itself,
 * because a click only reports and does not change the look.
 */
package com.soldaria.video.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.video.R;

/**
 * 底部导航按钮：图标加标题，点击时回调 OnSelect.select(index)
 */
public class NaviTabButton extends LinearLayout {
    private ImageView imageView;
    private TextView titleView;
    private Drawable selectedImage;
    private Drawable unselectedImage;
    private int index;
    private OnSelect onSelect;

    /**
     * The children are added in code, so a layout using this view needs no child elements. This is
     * the two-argument constructor that layout inflation calls.
     */
    public NaviTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        titleView = new TextView(context);
        addView(imageView);
        addView(titleView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that happen before setOnSelect is called are ignored.
                if (onSelect != null) {
                    onSelect.select(index);
                }
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSelectedImage(Drawable selectedImage) {
        // Only stored. It is shown when setSelectedButton(true) is called.
        this.selectedImage = selectedImage;
    }

    public void setUnselectedImage(Drawable unselectedImage) {
        this.unselectedImage = unselectedImage;
        // The unselected icon is shown at once, so the button starts in its unselected look.
        imageView.setImageDrawable(unselectedImage);
    }

    public void setSelectedButton(boolean selected) {
        setSelected(selected);
        imageView.setImageDrawable(selected ? selectedImage : unselectedImage);
        // The colour resources are looked up again on every call.
        titleView.setTextColor(getResources().getColor(selected ? R.color.bt_guanli : R.color.black));
    }

    public void setOnSelect(OnSelect onSelect) {
        this.onSelect = onSelect;
    }

    public interface OnSelect {
        void select(int index);
    }
}
