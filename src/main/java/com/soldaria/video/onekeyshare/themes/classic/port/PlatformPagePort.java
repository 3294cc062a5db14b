/*
 * Portrait variant of the platform page: it forces portrait orientation before the shared page
 * setup runs, and supplies the portrait adapter.
 */
package com.soldaria.video.onekeyshare.themes.classic.port;

import com.soldaria.video.onekeyshare.OnekeyShareThemeImpl;
import com.soldaria.video.onekeyshare.themes.classic.PlatformPage;
import com.soldaria.video.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {

	public PlatformPagePort(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	public void onCreate() {
		// The orientation is requested before super.onCreate so the page is built in portrait.
		requestPortraitOrientation();
		super.onCreate();
	}

	@Override
	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformList) {
		return new PlatformPageAdapterPort(this, platformList);
	}

}
