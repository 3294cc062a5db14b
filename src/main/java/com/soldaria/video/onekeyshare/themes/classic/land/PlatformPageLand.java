/*
 * Landscape variant of the platform page: it forces landscape orientation before the shared page
 * setup runs, and supplies the landscape adapter.
 */
package com.soldaria.video.onekeyshare.themes.classic.land;

import com.soldaria.video.onekeyshare.OnekeyShareThemeImpl;
import com.soldaria.video.onekeyshare.themes.classic.PlatformPage;
import com.soldaria.video.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {

	public PlatformPageLand(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	public void onCreate() {
		// The orientation is requested before super.onCreate so the page is built in landscape.
		requestLandscapeOrientation();
		super.onCreate();
	}

	@Override
	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformList) {
		return new PlatformPageAdapterLand(this, platformList);
	}

}
