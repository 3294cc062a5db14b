package com.soldaria.video.event;

/**
 * 关闭页面事件（退出登录时发出）
 */
public class CloseEvent {
}
