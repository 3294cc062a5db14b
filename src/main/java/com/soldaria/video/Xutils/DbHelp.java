/*
 * Shared xUtils database configuration with the file name video.db at schema version 1.
 */
package com.soldaria.video.Xutils;

import org.xutils.DbManager;

/**
 * xUtils3 数据库配置
 */
public class DbHelp {
    public static DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
            .setDbName("video.db")
            .setDbVersion(1);
}
