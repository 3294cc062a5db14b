package com.soldaria.video.interfaces;

import android.os.Environment;

/**
 * 接口 常量类
 */
public interface Urls {
    //修改密码（忘记密码）
    String FORGETPWD = "user/changePwd";
    //登录
    String LOGIN_CHECK = "User/login";
    //检验token是否正确
    String CHECKTOKEN = "User/checktokens";
    //注册
    String REGISTER = "User/reg";
    //修改密码
    String MODIFYPASSWORD = "User/alterPwd";
    //修改个人信息
    String PERSONINFO_UPDATE = "User/editUserInfo";
    //所有地址
    String ALLADDRESS = "Address/getList";
    //视频分类
    String CLASSIFYLIST = "VideoClass/getlist";
    // 视频推荐
    String RECOMMEND = "Video/getrecommendvideo";
    //视频首页详情
    String GETDETAIL = "Video/getList";
    //视频首页更多
    String GETMORE = "Video/getmore";
    //分享
    String SHARE = "share/index";
    //视频地址下的类型
    String VIDEOCLASS = "Video/getaddressId";
    //视频信息
    String  VIDEOINFO = "Video/getDetail";
    //  文档具体内容
    String  GETDETAILS = "Video/getdetails";
    //获取用户的积分
    String FINDUSERINTEGRAL  = "User/findUserintegral";
    //视频验证
    String GETVIDEOAUTH="video/minusintegral";
    //检查更新
    String UPDATEAPP= "Version/getversion";
    //上传视频
    String UPVIDEO ="Video/add";
    //分割路径
    String PATH = "/XiaoShiPin/";
    // 视频分割文件SD卡路径
    String SEPARATION = Environment.getExternalStorageDirectory().getPath()+"/Separation/";
    //合成文件路径
    String  COMPILEDPATH="/Download/";
    //图片的地址
    String PHOTOURL="http://ht.app.example/Uploads/";
}
