/*
 * Holds the SDK's process-wide session state as public static fields that other classes read and
 * assign directly, with no locking. BuffInfo's getters prefer fanChannel and appUserId here over
 * their parsed values. InitBean.parse stores tipLink here on success. clean() resets the login
 * flags and the user and pre-loaded Buff objects, while ids, counters, screen size, logincallBack
 * and sBuffData keep their values.
 */
package com.game.sdk;

import com.game.sdk.bean.BuffInfo;
import com.game.sdk.domain.BuffPhoneRes;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.GameUserInfo;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.YxfUserInfo;

public class SDKAppService {

    static boolean applicationCheck = false;

    public static String appid;

    public static String gameid;

    public static String appUserId;

    public static String agentid;

    /**
     * Starts as an empty string rather than null, so readers get a non-null value until it is
     * assigned.
     */
    public static String oaid = "";

    public static String payParams;

    public static int closeStatus;

    public static YxfUserInfo yxfUserInfo; // 登录成功的返回信息

    public static GameUserInfo gameUserInfo;// 游戏跳转登录,要上传的信息

    public static boolean isLogin = false;

    public static boolean isAutomatic = false;

    public static boolean buffLogin = false;

    //普通登录之后的bean类
    public static LogincallBack logincallBack;

    //Buff登录之后拿到的个人信息
    public static BuffInfo preLoadBuffInfo;
    public static BuffPhoneRes preLoadBuffToken;

    //当前类代表手机号一键登录后的个人信息
    public static BuffPhoneRes sBuffData;

    public static int redNoticesCount = 0;

    public static boolean isDoingJob = true;

    public static String fanChannel;

    public static long lastLoginTime;

    public static final int versionNumber = 50;

    //红点统计的几个数据
    public static int click_packages = 0;  //礼包
    public static int click_pay = 0;     //充值
    public static int click_floatball = 0;  //元宝中心
    public static int click_account = 0;
    public static int click_message = 0; //消息中心
    public static int click_strategy = 0;
    public static int click_service = 0; //服务中心
    public static int popup_id = 0; //弹窗id

    public static int screenWidth=0;//当前屏幕宽度
    public static int screenHeight=0;//当前屏幕高度

    public static String downUrlLocation = ""; //保存的下载路径
    /**
     * Overwritten by InitBean.parse whenever an init reply has code 0.
     */
    public static String tipLink = "";

    public static DeviceMsg dm;

    public static int onlineTime ; //在线时长

    /**
     * Resets only the six fields below, so isLogin and buffLogin read false and the user and
     * pre-loaded Buff objects are null afterwards; every other static keeps its value.
     */
    public static void clean(){
        isLogin = false;
        buffLogin = false;
        preLoadBuffInfo = null;
        preLoadBuffToken = null;
        yxfUserInfo = null;
        gameUserInfo = null;
    }

}
