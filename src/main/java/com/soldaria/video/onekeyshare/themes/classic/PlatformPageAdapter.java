/*
 * Grid adapter of the platform page: each item is a centred TextView with the platform's name, and
 * a tap hands that platform to the page's performShare. Subclasses decide only how many columns a
 * row holds.
 */
package com.soldaria.video.onekeyshare.themes.classic;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/**
 * The platforms of the page, one item each showing the platform's name; a tap shares on it.
 */
public abstract class PlatformPageAdapter extends BaseAdapter {
	private final PlatformPage page;
	/**
	 * Filled from ShareSDK.getPlatformList by PlatformPage; every element must be a Platform,
	 * because getView casts it.
	 */
	private final ArrayList<Object> platformList;

	public PlatformPageAdapter(PlatformPage page, ArrayList<Object> platformList) {
		this.page = page;
		this.platformList = platformList;
	}

	/** How many platforms a row of the page holds. */
	protected abstract int getNumColumns();

	@Override
	public int getCount() {
		return platformList.size();
	}

	@Override
	public Object getItem(int position) {
		return platformList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when it is already a TextView, otherwise builds a new one; the click
		// listener is replaced on every bind, so a recycled item shares on its new platform.
		TextView item = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		final Platform platform = (Platform) platformList.get(position);
		item.setText(platform.getName());
		item.setGravity(Gravity.CENTER);
		item.setPadding(0, 40, 0, 40);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page.performShare(platform);
			}
		});
		return item;
	}
}
