package com.soldaria.video.onekeyshare;

import android.content.Context;

import java.util.HashMap;

/**
 * Collects the share fields and opens the platform page; a tap on a platform shares them there.
 */
public class OnekeyShare {
	private final HashMap<String, Object> params = new HashMap<String, Object>();

	/** The stand-in share service has no client-app single sign-on, so there is nothing to turn off. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	/** Opens the platform page over the context (an Activity); call on the main thread. */
	public void show(Context context) {
		new OnekeyShareThemeImpl(new HashMap<String, Object>(params)).show(context);
	}
}
