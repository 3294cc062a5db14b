/*
 * A compound row view that reads title, num and icon from XML attributes and inflates widget_my
 * into itself. It fills the inner title, number and icon views, hiding the number and icon when
 * they are missing. Click listeners are attached both to the row and to its inner container.
 * setNum later shows or hides the number.
 */
package com.soldaria.video.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.video.R;

public class MyView extends LinearLayout {
	private TextView titleview;
	private TextView numview;
	private ImageView iconView;

	private View container;
	private String title;
	private String num;
	private Drawable icon;

	public MyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);

	}

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);

	}

	/**
	 * Runs from both constructors, so every instance reads its attributes and inflates its layout
	 * before any setter can be used.
	 */
	public void init(Context context, AttributeSet attrs, int style) {

		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.MyView);

		title = a.getString(R.styleable.MyView_title);
		num = a.getString(R.styleable.MyView_num);
		if (a.hasValue(R.styleable.MyView_mv_icon)) {
			icon = a.getDrawable(R.styleable.MyView_mv_icon);
			// The view is registered as the drawable's callback so the drawable can request
			// redraws through it.
			icon.setCallback(this);
		}

		// The TypedArray is recycled once all three attributes have been read and before any other
		// work.
		a.recycle();
		// 加载布局文件
		LayoutInflater.from(context).inflate(R.layout.widget_my, this);
		// 设置数据
		titleview = (TextView) findViewById(R.id.title);
		numview = (TextView) findViewById(R.id.num);
		iconView = (ImageView) findViewById(R.id.icon);
		if (title != null) {
			titleview.setText(title);
		}
		// An empty num string is treated like a missing one, so the number view is hidden.
		if (num != null && num.length() > 0) {
			numview.setText(num);
		} else {
			numview.setVisibility(GONE);
		}
		if (icon != null) {
			iconView.setImageDrawable(icon);
		}
		if (icon == null) {
			iconView.setVisibility(GONE);
			// Without an icon, the title gets a fixed left padding of 60 pixels in place of the
			// hidden image.
			titleview.setPadding(60, 0, 0, 0);
		}
		this.setClickable(true);
		container = findViewById(R.id.container);

	}

	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		// The listener is also set on the inner container, so taps that land on it trigger the
		// same listener as taps on the row.
		container.setOnClickListener(l);
	}
	public void setNum(int n) {
		// Only positive counts are shown: setNum(3) displays "3", while 0 or a negative value
		// hides the number view.
		if (n > 0) {
			numview.setVisibility(VISIBLE);
			numview.setText(n + "");
		} else {
			numview.setVisibility(GONE);
		}

	}

}
