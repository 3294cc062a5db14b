/*
 * Lets a caller adjust the share parameters for each platform before sharing.
 */
package com.soldaria.video.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
