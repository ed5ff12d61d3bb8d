/*
 * Collects fixed values shared across the SDK: build flags, server endpoint URLs, paths under
 * external storage, name strings for saved flags, screen orientation codes, distinct event codes 1
 * to 8 for game events such as role creation or level up, and Android resource type names. Nearly
 * all are compile-time constants, so the compiler copies them into the classes that use them and
 * changing one needs those classes rebuilt too. With isTest and DEBUG false, code guarded by them
 * is left out at compile time. FILE_PATH and the two paths built from it are the exception: they
 * are computed once, when the class is first loaded.
 */
package com.game.sdk.util;

import android.os.Environment;

/***
 * 常量类
 *
 */
public class Constants {

    public static final String SDK_VERSION_CODE = "5.7";

    /**
     * 是否是测试
     */

    public static final boolean isTest = false;

    /** 调试开关 */
    public static final boolean DEBUG=false;
    /**
     * Permission request code; it must differ from other request codes handled by the same
     * Activity so results can be told apart, and Android only accepts request codes that fit in
     * the lower 16 bits.
     */
    public final static int REQUEST_CODE_READ_PHONE_STATE = 24;
    public static final String last_time = "202006181546";
    /**
     * 检查更新
     **/
    public static final String LATESTVERSION = "https://api.sdkhost.example/sdkapi/proclamation/getLatestVersion";
    /**
     * 网页加载地址
     */
    public static final String WEBVIEWURL = "https://web.sdkhost.example";
    /**
     * 获取用来存储的路径
     **/
    public static final String FILE_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath();
    /**
     * Built from the external storage root; the /yxFan/ folder is the same one BffKit uses for its
     * init_uuid file, so both share that directory.
     */
    public final static String FILE_PATH_DOWN = FILE_PATH + "/yxFan/down_apk/";
    /**
     * Unlike the URL fields, these paths are read from the device when the class loads, so they
     * are not inlined and reflect the storage root at that moment.
     */
    public final static String bf_token = FILE_PATH + "/yxFan/backup";
    /**
     * 是否第一次安装
     */
    public static final String ISFIR_INST = "isfir_inst";
    /**
     * 是否自动登录
     */
    public static final String ISAUTOLOGIN = "is_auto_login_5.3";
    /**
     * 是否弹出账号信息
     */
    public static final String CANSHOWFLOAT = "canshowfloat";
    /**
     * 上一次悬浮框弹出的时间
     */
    public static final String FLOAT_TIME = "float_time";
    /**
     * 是否展示过充值tip
     */
    public static final String ISSHOWFLOATTIP = "is_show_float_tip";
    /**
     * 是否展示过创角tip或显示过创建订单
     */
    public static final String ISSHOWFLOATORDER = "is_show_float_order";
    /**
     * 消息读取
     **/
    public static final String ADDREADRECORD = "https://api.sdkhost.example/sdkapi/proclamation/addReadRecord";
    /**
     * 保存配置
     */
    public static final String CONFIG = "config";
    /**
     * Name strings such as this one and the flag names above are matched by exact text wherever
     * they are read back, so renaming one leaves data saved under the old name unread.
     */
    public static final String POPUP = "popup";
    /**
     * 竖屏
     */
    public static final int ORIENTATION_PORTRAIT = 7;
    /**
     * 横屏
     */
    public static final int ORIENTATION_LANDSPACE = 6;
    /**
     * 数据统计
     **/
    public final static String CLICKDATA = "https://api.sdkhost.example/sdkapi/statistics/sdkcollectdata";
    /**
     * 设备在线心跳包
     **/
    public final static String ONLINE = "https://api.sdkhost.example/sdkapi/apiv2/online";
    /**
     * 初始化接口
     **/
    public final static String INIT = "https://api.sdkhost.example/sdkapi/apiv2/init";
    /**
     * 注册用户
     **/
    public final static String NEW_REGUSER = "https://api.sdkhost.example/sdkapi/apiv2/reguser";
    /**
     * buff注册
     **/
    public final static String GET_BUFF_PHONE = "https://api.sdkhost.example/sdkapi/apiv2/getbuffphone";
    /**
     * buff的token检查登录
     **/
    public final static String CHECK_BUFF_TOKEN = "https://api.sdkhost.example/sdkapi/apiv2/checkbufftoken";
    /**
     * 用户名密码登录
     **/
    public final static String NEW_ACC_PWD_LOGIN = "https://api.sdkhost.example/sdkapi/apiv2/loginbyusername";
    /**
     * 用户名token登录
     **/
    public final static String NEW_ACC_TOKEN_LOGIN = "https://api.sdkhost.example/sdkapi/apiv2/loginbytoken";
    /**
     * 使用手机号码验证码登录
     **/
    public final static String NEW_PHONE_LOGIN = "https://api.sdkhost.example/sdkapi/apiv2/loginPhoneToken";
    /**
     * 手机号ticket
     **/
    public final static String NEW_PHONE_LOGIN_SMS = "https://api.sdkhost.example/sdkapi/apiv2/loginPhoneCode";
    /**
     * 使用手机号码token登录
     **/
    public final static String NEW_PHONE_TOKEN_LOGIN = "https://api.sdkhost.example/sdkapi/apiv2/loginbyphonetoken";
    /**
     * 获取图形验证码
     **/
    public final static String NEW_IMG_CODE = "https://api.sdkhost.example/sdkapi/captcha/getcode";
    /**
     * 数据统计
     **/
    public final static String COLLECT_BURIED_POINT = "https://api.sdkhost.example/sdkapi/statistics/collectburiedpoint";
    /**
     * 登陆时不注册直接生产随机账号
     **/
    public final static String QUICKACCOUNTPWD = "https://api.sdkhost.example/sdkapi/apiv2/newmembers";
    /**
     * 获取验证码
     **/
    public final static String GETVERTIFY = "https://api.sdkhost.example/sdkapi/members/sendSMS";
    /**
     * 语音获取验证码
     **/
    public final static String SENDVOICEVERIFY = "https://api.sdkhost.example/sdkapi/members/sendVoiceVerifyCode";
    /**
     * 获取忘记密码验证码
     **/
    public final static String GETPWDVERTIFY = "https://api.sdkhost.example/sdkapi/password/sendSMS";
    /**
     * 填写实名相关信息
     **/
    public final static String SUBMITIDENTITY = "https://api.sdkhost.example/sdkapi/members/realnameauth";

    /**
     * 上报角色信息
     **/
    public final static String GAMEINFO = "https://api.sdkhost.example/sdkapi/members/addRoleInfo";

    /**
     * 获取账号信息
     **/
    public final static String PWDCHECKACC = "https://api.sdkhost.example/sdkapi/members/getMember";

    /**
     * 通过邮箱找回密码
     **/
    public final static String PWDBYEMAIL = "https://api.sdkhost.example/sdkapi/password/findByEmail";

    /**
     * 通过手机号找回密码
     **/
    public final static String PWDBYPHONE = "https://api.sdkhost.example/sdkapi/password/findByMobile";

    /**
     * 登录成功公告弹窗
     **/
    public final static String LOGINSUCCESSPOPUP = "https://api.sdkhost.example/sdkapi/popup/getloginpopup";

    /**
     * 退出登录返回公告数据
     **/
    public final static String LOGOUTPOPUP = "https://api.sdkhost.example/sdkapi/popup/getlogoutpopup";

    /**
     * 点击查看公告详情
     **/
    public final static String POPUPCLICK = "https://api.sdkhost.example/sdkapi/popup/readpopup";
    /**
     * Bare host shared by every endpoint URL in this class, but each URL repeats it as a full
     * literal, so changing the host means editing each field, not only this one.
     */
    public static final String LINK = "https://api.sdkhost.example";
    /**
     * 红点显示
     **/
    public static final String REDPOINT = "https://api.sdkhost.example/sdkapi/redPoint/redPointShow";
    public static final String BUFF_PACKAGE_NAME = "com.anjiu.buff";
    /**
     * 创角
     */
    public static final int TYPE_CREATE_ROLE = 1;
    /**
     * 选区
     */
    public static final int TYPE_SELECT_SERVER = 2;
    /**
     * 进入游戏
     */
    public static final int TYPE_ENTER_GAME = 3;
    /**
     * 升级
     */
    public static final int TYPE_LEVEL_UP = 4;
    /**
     * 退出游戏
     */
    public static final int TYPE_EXIT_GAME = 5;
    /**
     * 登录
     */
    public static final int TYPE_LOGIN_SUCCESS = 6;
    /**
     * 注册
     */
    public static final int TYPE_REGISTER_SUCCESS = 7;
    /**
     * 初始化成功
     */
    public static final int TYPE_INIT_SUCCESS = 8;

    /**
     * An inner class, but its fields are compile-time constants, so they are reached as
     * Constants.Resouce.LAYOUT without any instance; STYLE_NAME matches the literal DialogUtil
     * passes when it builds its dialog.
     */
    public final class Resouce {

        /**
         * These must match Android's resource type names exactly, since name-based resource
         * lookups find nothing for any other text.
         */
        public static final String LAYOUT = "layout";
        public static final String ID = "id";
        public static final String COLOR = "color";
        public static final String DRAWABLE = "drawable";
        public static final String STYLE = "style";
        public static final String STYLE_NAME = "YXFcustomDialog";
        public static final String ANIM = "anim";
        public static final String STYLEABLE = "styleable";
    }
}
