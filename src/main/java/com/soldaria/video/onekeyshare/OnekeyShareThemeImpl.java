package com.soldaria.video.onekeyshare;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.Toast;

import com.soldaria.video.onekeyshare.themes.classic.PlatformPage;
import com.soldaria.video.onekeyshare.themes.classic.land.PlatformPageLand;
import com.soldaria.video.onekeyshare.themes.classic.port.PlatformPagePort;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Holds the share params, opens the platform page for the screen's orientation and shares on the chosen platform.
 */
public class OnekeyShareThemeImpl implements PlatformActionListener {
	private final HashMap<String, Object> shareParamsMap;
	private Context context;

	public OnekeyShareThemeImpl(HashMap<String, Object> shareParamsMap) {
		this.shareParamsMap = shareParamsMap;
	}

	public Context getContext() {
		return context;
	}

	public void show(Context context) {
		this.context = context;
		PlatformPage page;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			page = new PlatformPageLand(this);
		} else {
			page = new PlatformPagePort(this);
		}
		page.onCreate();
	}

	public void share(Platform platform) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle((String) shareParamsMap.get("title"));
		sp.setTitleUrl((String) shareParamsMap.get("titleUrl"));
		sp.setText((String) shareParamsMap.get("text"));
		sp.setImageUrl((String) shareParamsMap.get("imageUrl"));
		sp.setUrl((String) shareParamsMap.get("url"));
		sp.setComment((String) shareParamsMap.get("comment"));
		sp.setSite((String) shareParamsMap.get("site"));
		sp.setSiteUrl((String) shareParamsMap.get("siteUrl"));
		platform.setPlatformActionListener(this);
		platform.share(sp);
	}

	@Override
	public void onComplete(Platform platform) {
		Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}
}
