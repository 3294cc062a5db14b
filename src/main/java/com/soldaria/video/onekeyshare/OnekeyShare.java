package com.soldaria.video.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Collects the share fields and opens the platform page; a tap on a platform shares them there.
 */
public class OnekeyShare {
	private final Platform.ShareParams params = new Platform.ShareParams();

	/** The stand-in share service has no client-app single sign-on, so there is nothing to turn off. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setTitleUrl(String titleUrl) {
		params.setTitleUrl(titleUrl);
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setImageUrl(String imageUrl) {
		params.setImageUrl(imageUrl);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setComment(String comment) {
		params.setComment(comment);
	}

	public void setSite(String site) {
		params.setSite(site);
	}

	public void setSiteUrl(String siteUrl) {
		params.setSiteUrl(siteUrl);
	}

	/** Opens the platform page over the context (an Activity); call on the main thread. */
	public void show(Context context) {
		new OnekeyShareThemeImpl(params).show(context);
	}
}
