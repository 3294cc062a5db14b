package com.soldaria.video.onekeyshare.themes.classic.land;

import com.soldaria.video.onekeyshare.themes.classic.PlatformPage;
import com.soldaria.video.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** Landscape layout of the platform page: five platforms a row. */
public class PlatformPageAdapterLand extends PlatformPageAdapter {

	public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> platformList) {
		super(page, platformList);
	}

	@Override
	protected int getNumColumns() {
		return 5;
	}
}
