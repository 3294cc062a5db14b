// Stand-in for the ShareSDK share service: the fixed set of named platforms
// ("Wechat", "WechatMoments", "QQ", "SinaWeibo"), the same instances on every call.
package cn.sharesdk.framework;

public class ShareSDK {
    private static final Platform[] PLATFORMS = {
            new Platform("Wechat"),
            new Platform("WechatMoments"),
            new Platform("QQ"),
            new Platform("SinaWeibo")
    };

    public static Platform[] getPlatformList() {
        return PLATFORMS;
    }

    /** The platform with that name, or null. */
    public static Platform getPlatform(String name) {
        for (Platform platform : PLATFORMS) {
            if (platform.getName().equals(name)) {
                return platform;
            }
        }
        return null;
    }
}
