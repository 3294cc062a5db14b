// Stand-in for the ShareSDK share service: told when a Platform has finished a share.
package cn.sharesdk.framework;

public interface PlatformActionListener {
    void onComplete(Platform platform);
}
