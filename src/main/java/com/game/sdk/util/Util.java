/*
 * A grab-bag of static helpers used across the SDK: reading install-time configuration (manifest
 * meta-data and a channel marker entry inside the APK), validating and masking user input, and
 * deciding which phone-login path to offer. Several methods write into shared static fields on
 * SDKAppService (appid, gameid, agentid, oaid, preLoadBuffInfo) that other methods here then read,
 * so call order matters. For example, checkAndUpdateBuffInfo must run before preLoadBuffInfo is
 * trusted, which is why checkBuffLogin and canBuffLogin call it first. Failures are mostly logged
 * and turned into empty strings, "0" or false rather than thrown.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.game.sdk.SDKAppService;
import com.game.sdk.bean.BuffInfo;
import com.game.sdk.domain.BuffPhoneRes;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.task.NewLoginNet;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    private static final String TAG = "-----Util-----";


    /**
     * Builds a throwaway WebView only to read its default user-agent string; the view is never
     * attached or shown.
     */
    public static String getUserUa(Context context) {  //获取Ua的方法
        WebView webview = new WebView(context);
        webview.layout(0, 0, 0, 0);
        String ua = webview.getSettings().getUserAgentString();
        LogUtil.getInstance(TAG).d(ua);
        return ua;
    }


    /**
     * Bundle.getInt yields 0 for a missing key and getString yields null, so the YXF_ keys win and
     * the SDK_ keys are only consulted when the first lookup came back as "0" or null. A non-empty
     * APK channel from getChannel then overrides agentid whatever the meta-data said.
     */
    public static void getGameAndAppId(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            String channel = Util.getChannel(context);
            LogUtil.getInstance(TAG).d("渠道-----channel = " + channel);
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (null != metaData) {
                String appId = "" + metaData.getInt("YXF_APPID");
                String gameId = "" + metaData.getInt("YXF_GAMEID");
                String agentId = metaData.getString("YXF_AGENT");

                if ("0".equals(appId)) {
                    appId = "" + metaData.getInt("SDK_APPID");
                }
                if ("0".equals(gameId)) {
                    gameId = "" + metaData.getInt("SDK_GAMEID");
                }
                if (agentId == null) {
                    agentId = metaData.getString("SDK_AGENT");
                }
                SDKAppService.appid = appId;
                SDKAppService.gameid = gameId;
                SDKAppService.agentid = agentId;

                if (channel != null && !"".equals(channel)) {
                    SDKAppService.agentid = channel;
                }

            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the installed APK as a zip and takes the first entry whose name starts with
     * META-INF/gamechannel. The text between the first and second underscore is the channel:
     * "META-INF/gamechannel_abc" gives "abc", and "META-INF/gamechannel_abc_def" also gives "abc".
     * With no such entry, or an unreadable APK, channel stays "" and the result is "".
     */
    public static String getChannel(Context context) {
        final String channel_pre = "META-INF/gamechannel";
        String channel = "";
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith(channel_pre)) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String[] split = channel.split("_");
        if (split != null && split.length >= 2) {
            return split[1];
        } else {
            return "";
        }

    }




    /**
     * 验证码不能包含特殊字符
     *
     * @return ture, false
     */
    public static boolean haveCharacter(String code) {
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）_——+|{}【】‘；：”“’。，、？←→Oo●━]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(code);
        return m.find();
    }

    /**
     * Same character class as haveCharacter except that '.' is absent, so dots pass; '@' still
     * appears later in the class and is still rejected.
     */
    public static boolean haveCharacter2(String code) {
        String regEx = "[`~!#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）_——+|{}【】‘；：”“’。，、？←→Oo●━]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(code);
        return m.find();
    }


    /**
     * 用户名不能有汉字
     */
    public static boolean haveChinese(String username) {
        // The range covers the basic CJK Unified Ideographs block; find() means a single such
        // character anywhere returns true.
        String regEx = "[\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(username);
        return m.find();
    }

    /**
     * 验证是否为数字
     */
    public static boolean isNumeric(String num) {
        // The '*' quantifier lets an empty string match, so isNumeric("") is true.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(num);
        return isNum.matches();
    }

    /**
     * 验证是否为字母
     */
    public static boolean isEnglish(String str) {
        // matches() with a single-character class, so only a one-letter string returns true; "ab"
        // is false.
        Pattern pattern = Pattern.compile("[a-zA-Z]");
        Matcher isEng = pattern.matcher(str);
        return isEng.matches();
    }

    /**
     * 是否符合规则
     */
    public static boolean isPhoneRule(String phone) {
        // Any 11-digit string starting with 1 passes, e.g. "10000000000"; isPhone is stricter
        // about the second digit.
        Pattern p = Pattern.compile("^1\\d{10}$");
        Matcher m = p.matcher(phone);
        LogUtil.getInstance(TAG).d("是否符合规则-----m = " + m.matches());
        return m.matches();
    }

    /**
     * 验证手机号
     */
    public static boolean isPhone(String phone) {
        // The second digit must be one of 3, 4, 5, 6, 7 or 8, followed by exactly nine digits, for
        // 11 in total.
        String regex = "[1][346758]\\d{9}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * 验证邮箱
     */
    public static boolean isEmail(String email) {
        String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        return m.matches();
    }


    /*
        邮箱脱敏：@前的部分只保留前几个字符，其余用*****代替
     */
    public static String SpiltEmail(String email) {

        // Requires at least one '@' with text after it, since result[1] is indexed
        // unconditionally; with "a@b@c" only "a" and "b" are kept and the rest is dropped.
        String regex = "@";
        Pattern pat = Pattern.compile(regex);
        // 以@为分割
        String result[] = pat.split(email);
        LogUtil.getInstance(TAG).d("rs[0] = " + result[0]);
        LogUtil.getInstance(TAG).d("rs[1] = " + result[1]);
        if (result[0].length() <= 4) {
            //只显示2个字符
            if (result[0].length() > 2) {
                result[0] = result[0].substring(0, 2) + "*****";
            }
        } else {
            //大于4个字符显示4个
            if (result[0].length() > 4) {
                result[0] = result[0].substring(0, 4) + "*****";
            }
        }

        LogUtil.getInstance(TAG).d("rs[0]-----1  = " + result[0]);
        String finalS = result[0] + "@" + result[1];
        LogUtil.getInstance(TAG).d("finalS = " + finalS);
        return finalS;

    }

    public static String SpiltPhone(String phone) {
        // Keeps the first three characters and everything from index 7 on, so "13812345678"
        // becomes "138****5678"; inputs shorter than 7 characters throw
        // StringIndexOutOfBoundsException.
        String substring = phone.substring(0, 3);
        String substring1 = phone.substring(7);
        return substring + "****" + substring1;
    }

    /**
     * 特殊字符判断
     */
    public static boolean containsEmoji(String source) {
        // Checks UTF-16 code units one at a time, so an emoji stored as a surrogate pair is caught
        // by its first surrogate, which lies outside every accepted range.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为非Emoji的普通字符
     *
     * @param codePoint 比较的单个字符
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // Returns true for ordinary characters: the tab, newline and carriage-return controls,
        // plus the printable BMP ranges. Surrogates (0xD800–0xDFFF), other control characters,
        // 0xFFFE and 0xFFFF fall outside and make containsEmoji report true.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }

    /**
     * Produces one random lowercase letter followed by nine random decimal digits, e.g.
     * "k042918377"; leading zeros are kept because the digits are concatenated as text.
     */
    public static String initNum() {
        String list = "abcdefghijklmnopqrstuvwxyz";
        System.out.println("test = " + list.charAt((int) (Math.random() * 26)));
        String digits = "";
        Random rand = new Random();
        for (int i = 0; i < 9; i++) {
            digits = digits + String.valueOf(rand.nextInt(10));
        }

        LogUtil.getInstance(TAG).d("test = " + digits);

        list = list.charAt((int) (Math.random() * 26)) + digits;

        return list;

    }


    public static String getFileProvideName(Context context) {
        // Appends ".provide" to the running package name, e.g. a package named pkg gives
        // "pkg.provide".
        return context.getPackageName() + ".provide";
    }

    public static void copyFilesFromAssets(Context context, String oldPath, String newPath) {
        FileUtils fileUtils = FileUtils.getInstance(context);
        // The callback is registered on the object returned by copyAssetsToSD and only logs the
        // outcome; callers get no result back.
        fileUtils.copyAssetsToSD(oldPath, newPath).setFileOperateCallback(
                new FileUtils.FileOperateCallback() {
                    @Override
                    public void onSuccess() {
                        LogUtil.getInstance("copyAssetsToDst").d("copyFilesFromAssets onSuccess");
                    }

                    @Override
                    public void onFailed(String error) {
                        LogUtil.getInstance("copyAssetsToDst").d("copyFilesFromAssets onFailed");
                    }
                });
    }

    public static String getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        String code = "0";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // The result is the integer versionCode as text; it stays "0" if the package lookup
            // fails.
            code = info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        return code;
    }


    /**
     * Depth-first, pre-order: each child is added before its own descendants, and the root view
     * itself is never included. A non-ViewGroup returns an empty list.
     */
    public static List<View> getAllChildViews(View view) {
        List<View> allchildren = new ArrayList<View>();
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                allchildren.add(viewchild);
                //再次 调用本身（递归）
                allchildren.addAll(getAllChildViews(viewchild));
            }
        }
        return allchildren;
    }

    /**
     * 判断支付必要参数
     */
    public static boolean checkPayParam(Context context, String roleid, String money, String serverid,
                                        String productname, String productdesc, String attach, String payCpSign, String uid) {

        // The else-if chain stops at the first empty field, so at most one toast is shown per
        // call, in the order roleid, money, serverid, productname, productdesc, attach, payCpSign,
        // uid.
        boolean ok = true;
        if (isEmpty(roleid)) {
            Log.e("checkPayParam", "roleid: 为空");
            ToastUtils.showToast(context, "roleid不能为空");
            ok = false;
        } else if (isEmpty(money)) {
            Log.e("checkPayParam", "money: 为空");
            ToastUtils.showToast(context, "money不能为空");
            ok = false;
        } else if (isEmpty(serverid)) {
            Log.e("checkPayParam", "serverid: 为空");
            ToastUtils.showToast(context, "serverid不能为空");
            ok = false;
        } else if (isEmpty(productname)) {
            Log.e("checkPayParam", "productname: 为空");
            ToastUtils.showToast(context, "productname不能为空");
            ok = false;
        } else if (isEmpty(productdesc)) {
            Log.e("checkPayParam", "productdesc: 为空");
            ToastUtils.showToast(context, "productdesc不能为空");
            ok = false;
        } else if (isEmpty(attach)) {
            Log.e("checkPayParam", "attach: 为空");
            ToastUtils.showToast(context, "attach不能为空");
            ok = false;
        } else if (isEmpty(payCpSign)) {
            Log.e("checkPayParam", "payCpSign: 为空");
            ToastUtils.showToast(context, "payCpSign不能为空");
            ok = false;
        } else if (isEmpty(uid)) {
            Log.e("checkPayParam", "uid: 为空");
            ToastUtils.showToast(context, "uid不能为空");
            ok = false;
        }

        return ok;
    }

    /**
     * Null, "" and whitespace-only strings all count as empty because the value is trimmed first.
     */
    public static boolean isEmpty(String s) {
        if (s != null) {
            s = s.trim();
            if (TextUtils.equals("", s)) {
                return true;
            } else {
                return TextUtils.isEmpty(s);
            }
        }

        return true;
    }


    /**
     * Reads the contents, not the name, of the same META-INF/gamechannel entry that getChannel
     * inspects, decoded as UTF-8. Only the first matching entry is read. The result is "" when the
     * context is null, no entry exists, or a read fails.
     */
    public static String getMetaConfig(Context context) {
        String jsonStr = "";
        if (context != null) {
            ApplicationInfo appinfo = context.getApplicationInfo();
            String sourceDir = appinfo.sourceDir;
            ZipFile zipfile = null;
            InputStream inputStream = null;
            ByteArrayOutputStream bos = null;
            try {
                zipfile = new ZipFile(sourceDir);
                Enumeration<? extends ZipEntry> entries = zipfile.entries();
                bos = new ByteArrayOutputStream();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String entryName = entry.getName();
                    if (entryName.startsWith("META-INF/gamechannel")) {
                        inputStream = zipfile.getInputStream(entry);
                        // A read failure inside this block closes the streams and still breaks out
                        // of the loop, leaving jsonStr as "".
                        try {
                            // 将读到的流转换为utf-8编码
                            byte[] buffer = new byte[1024];
                            int leng;
                            while (-1 != (leng = inputStream.read(buffer))) {
                                bos.write(buffer, 0, leng);
                                bos.flush();
                            }

                            jsonStr = new String(bos.toByteArray(), "utf-8");
                            bos.close();
                            inputStream.close();
                        } catch (Exception e) {
                            bos.close();
                            inputStream.close();
                        }
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (zipfile != null) {
                        zipfile.close();
                    }
                } catch (IOException e) {
                }

            }
        }

        return jsonStr;
    }


    /**
     * Throws instead of returning false when the context is null or no task is reported. Otherwise
     * it compares this app's package with the package of the top activity in the most recent task.
     */
    public static Boolean isTopActivity(Context targetContext) throws Exception {
        if (null == targetContext) throw new Exception("context is null.");

        String packageName = targetContext.getPackageName();
        ActivityManager am = (ActivityManager) targetContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
        if (null == tasksInfo || tasksInfo.isEmpty()) throw new Exception("tasks is null.");

        return packageName.equals(tasksInfo.get(0).topActivity.getPackageName());
    }

    public static void getOaid(final Context context) {
        // A cached OAID short-circuits the MDID call. On the first successful lookup the callback
        // stores the value both in SDKAppService.oaid and through SpUtil, so later calls take this
        // early return.
        String oaid = SpUtil.getOaid(context);
        if (!TextUtils.isEmpty(oaid)) {
            SDKAppService.oaid = oaid;
            return;
        }
        // The listener may run after getOaid has returned, so SDKAppService.oaid can still be
        // unset right after this call on an uncached device.
        int nres = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                if (supplier != null) {
                    String oaid = supplier.getOAID();
                    if (!TextUtils.isEmpty(oaid)) {
                        SDKAppService.oaid = oaid;
                        SpUtil.saveOaid(context, oaid);
                    }
                }
            }
        });
        // InitSdk 返回的错误码
        switch (nres) {
            case 1008611:
                LogUtil.getInstance(TAG).d("不支持的设备厂商");
                break;
            case 1008612:
                LogUtil.getInstance(TAG).d("不支持的设备");
                break;
            case 1008613:
                LogUtil.getInstance(TAG).d("加载配置文件出错");
                break;
            case 1008614:
                LogUtil.getInstance(TAG).d(
                        "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
                break;
            case 1008615:
                LogUtil.getInstance(TAG).d("反射调用出错");
                break;
            default:
                LogUtil.getInstance(TAG).d("nres = " + nres);
                break;
        }
    }


    /**
     * Refreshes preLoadBuffInfo from the local file before reading its token, so the token sent is
     * never a stale in-memory one. If the file is missing or unparsable, onFail is called
     * synchronously and no request is made.
     */
    public static void checkBuffLogin(Context context, IBaseCallBack<BuffPhoneRes> callBack) {
        if (checkAndUpdateBuffInfo(context)) {
            NewLoginNet.checkBuffToken(SDKAppService.preLoadBuffInfo.token, callBack);
        } else {
            callBack.onFail("BuffInfo Error");
        }
    }


    public static boolean checkAppExist(Context context, String packageName) {
        // An empty or null package name is treated as not installed without querying
        // PackageManager.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                // Only whether the lookup throws matters here.
                context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    public static void jumpPhonePage(Activity context) {
        JSONObject buffInfoJson = TokenKit.getLastLoginInfo(context, TokenKit.Type.buff);
        JSONObject phoneInfoJson = TokenKit.getLastLoginInfo(context, TokenKit.Type.phone);

        String buffDate = buffInfoJson.optString("date");
        String phoneDate = phoneInfoJson.optString("date");

        // Dates are compared as strings, and optString yields "" for a missing key, so a missing
        // date sorts earliest and a tie favours the buff path. Even a newer buff entry is ignored
        // unless canBuffLogin passes.
        if (buffDate.compareTo(phoneDate) >= 0 && canBuffLogin(context)) {
            LoginPhoneActivity.jump(
                    context,
                    buffInfoJson.optString("phone"),
                    buffInfoJson.optString("token"),
                    TokenKit.Type.buff.name()
            );
        } else {
            LoginPhoneActivity.jump(
                    context,
                    phoneInfoJson.optString("phone"),
                    phoneInfoJson.optString("token"),
                    TokenKit.Type.phone.name()
            );
        }
        // The calling activity is finished right after the next page is launched, in both
        // branches.
        context.finish();
    }

    public static boolean canBuffLogin(Context context) {
        // The && order matters: checkAndUpdateBuffInfo reloads preLoadBuffInfo first, so status is
        // read from fresh data, and a failed reload stops the chain before the field is read.
        // status must be exactly 1 and the package named by Constants.BUFF_PACKAGE_NAME must be
        // installed.
        return checkAndUpdateBuffInfo(context)
                && SDKAppService.preLoadBuffInfo.status == 1
                && checkAppExist(context, Constants.BUFF_PACKAGE_NAME);
    }

    public static boolean hasPreLoadBuffToken() {
        // A token object whose code is anything but 0 counts as absent.
        return SDKAppService.preLoadBuffToken != null && SDKAppService.preLoadBuffToken.getCode() == 0;
    }

    public static boolean hasPreLoadBuffInfo() {
        return SDKAppService.preLoadBuffInfo != null;
    }

    /**
     * Overwrites the shared SDKAppService.preLoadBuffInfo only when the file text parses. On an
     * empty file or a JSONException the previous value is left in place and false is returned.
     */
    public static boolean checkAndUpdateBuffInfo(Context context) {
        String buffInfoStr = FileUtils.readBuffInfo(context);
        if (!TextUtils.isEmpty(buffInfoStr)) {
            try {
                SDKAppService.preLoadBuffInfo = BuffInfo.parse(buffInfoStr);
                LogUtil.getInstance(TAG).business("更新本地Buff信息：" + SDKAppService.preLoadBuffInfo);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.getInstance(TAG).business("本地Buff信息解析异常");
            }
        }
        return false;
    }

    //目前兼容buffPhoneInfo中phone为空即不完善的情况 可能需要更多的验证和逻辑
    public static boolean needCompatibleBuffInfo() {
        LogUtil.getInstance(TAG).business("兼容本地Buff信息");
        // True only when no usable preloaded token exists, buff info was loaded, and that info has
        // an empty phone. It reads the current fields without reloading them and writes a business
        // log line on every call.
        return !Util.hasPreLoadBuffToken()
                && Util.hasPreLoadBuffInfo()
                && TextUtils.isEmpty(SDKAppService.preLoadBuffInfo.getPhone());
    }

}
