package com.soldaria.video.onekeyshare.themes.classic.port;

import com.soldaria.video.onekeyshare.themes.classic.PlatformPage;
import com.soldaria.video.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** Portrait layout of the platform page: three platforms a row. */
public class PlatformPageAdapterPort extends PlatformPageAdapter {

	public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> platformList) {
		super(page, platformList);
	}

	@Override
	protected int getNumColumns() {
		return 3;
	}
}
