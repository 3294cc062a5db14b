/*
 * Holds the share params and opens the platform page that suits the screen orientation; the page
 * calls share with the chosen platform, which registers this object as the platform's listener and
 * sends the params. show must run before share or any callback, because it stores the context that
 * the page builds its views with and that the success toast uses.
 */
package com.soldaria.video.onekeyshare;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.Toast;

import com.soldaria.video.onekeyshare.themes.classic.PlatformPage;
import com.soldaria.video.onekeyshare.themes.classic.land.PlatformPageLand;
import com.soldaria.video.onekeyshare.themes.classic.port.PlatformPagePort;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Holds the share params, opens the platform page for the screen's orientation and shares on the chosen platform.
 */
public class OnekeyShareThemeImpl implements PlatformActionListener {
	private final Platform.ShareParams shareParams;
	private Context context;

	public OnekeyShareThemeImpl(Platform.ShareParams shareParams) {
		this.shareParams = shareParams;
	}

	public Context getContext() {
		return context;
	}

	public void show(Context context) {
		this.context = context;
		PlatformPage page;
		// Landscape gets PlatformPageLand; portrait and any other value, including undefined, get
		// PlatformPagePort.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			page = new PlatformPageLand(this);
		} else {
			page = new PlatformPagePort(this);
		}
		page.onCreate();
	}

	/**
	 * Sets the listener before sharing so that onComplete is called on this object.
	 */
	public void share(Platform platform) {
		platform.setPlatformActionListener(this);
		platform.share(shareParams);
	}

	@Override
	public void onComplete(Platform platform) {
		Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}
}
