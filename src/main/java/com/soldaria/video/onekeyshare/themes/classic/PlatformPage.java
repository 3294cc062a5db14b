package com.soldaria.video.onekeyshare.themes.classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.video.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;
import java.util.Arrays;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * The platform page: a full-screen dialog over the calling activity with a grid of the platforms
 * (id android.R.id.list); a tap shares on that platform and closes the page.
 */
public abstract class PlatformPage {
	private final OnekeyShareThemeImpl impl;
	private Dialog dialog;
	private Integer previousOrientation;

	public PlatformPage(OnekeyShareThemeImpl impl) {
		this.impl = impl;
	}

	public void onCreate() {
		Context context = impl.getContext();
		PlatformPageAdapter adapter = newAdapter(new ArrayList<Object>(Arrays.asList((Object[]) ShareSDK.getPlatformList())));

		TextView title = new TextView(context);
		title.setText("分享到");
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, 30, 0, 30);
		GridView grid = new GridView(context);
		grid.setId(android.R.id.list);
		grid.setNumColumns(adapter.getNumColumns());
		grid.setAdapter(adapter);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(title);
		layout.addView(grid);

		dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(layout);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Gives the calling activity back the orientation it had before the page locked it.
				if (previousOrientation != null) {
					((Activity) impl.getContext()).setRequestedOrientation(previousOrientation);
				}
			}
		});
		dialog.show();
	}

	protected void requestPortraitOrientation() {
		requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	protected void requestLandscapeOrientation() {
		requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	private void requestOrientation(int orientation) {
		if (impl.getContext() instanceof Activity) {
			Activity activity = (Activity) impl.getContext();
			previousOrientation = activity.getRequestedOrientation();
			activity.setRequestedOrientation(orientation);
		}
	}

	/** Shares the params on the platform and closes the page. */
	public void performShare(Platform platform) {
		impl.share(platform);
		dialog.dismiss();
	}

	protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> platformList);
}
