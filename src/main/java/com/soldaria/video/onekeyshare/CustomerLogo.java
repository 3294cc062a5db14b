/*
 * Holds a bitmap, a label and a click listener for one custom logo.
 */
package com.soldaria.video.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public Bitmap logo;
	public String label;
	public View.OnClickListener listener;
}
