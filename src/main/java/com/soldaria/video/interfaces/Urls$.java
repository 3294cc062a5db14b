package com.soldaria.video.interfaces;

/**
 * 接口 常量类
 * 地址中的可变化部分
 */
public class Urls$ {
}
