package com.soldaria.video.bean;

/**
 * 视频权限验证的返回
 */
public class JurisdictionVo extends PersoninfoUpdate {
}
