/*
 * Configures the OnekeyShare dialog with a title, link, text and image URL, then shows it for the
 * given context.
 */
package com.soldaria.video.utils;

import android.content.Context;
import android.view.View;

import com.soldaria.video.onekeyshare.OnekeyShare;

public class ShowShare {
    private Context context;
    public void showShare(Context context,String title,String URL,String text,String ImageURL) {

        OnekeyShare oks = new OnekeyShare();
        // Turns off single sign-on during authorization before the share content is set.
        oks.disableSSOWhenAuthorize();
        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(title);
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(URL);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(text);

        // The same URL is passed to setTitleUrl above, so the title links to the shared page.
        oks.setImageUrl(ImageURL);
        // 启动分享GUI
        oks.show(context);
    }

    public static void showShare(View.OnClickListener onClickListener, String title, String url, String text, String imageURL) {
    }
}
