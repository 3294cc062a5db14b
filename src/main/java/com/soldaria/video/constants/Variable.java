package com.soldaria.video.constants;

import android.os.Environment;

/**
 * 全局变量
 */
public class Variable {
    // 配音临时文件目录（录音、解码、混音的文件）；写文件的地方自己创建目录
    public static String StorageDirectoryPath = Environment.getExternalStorageDirectory().getPath() + "/VideoDubbing/";
}
