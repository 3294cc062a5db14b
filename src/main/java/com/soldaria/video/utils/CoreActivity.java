package com.soldaria.video.utils;

import android.support.v7.app.AppCompatActivity;

/**
 * 所有页面的基类
 */
public class CoreActivity extends AppCompatActivity {
}
