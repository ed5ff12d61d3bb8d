/*
 * Wraps the SDK's server calls and its forced-update download. Each endpoint method passes its
 * JSON string to doRequest. doRequest merges in device and game fields from addCommonParam, posts
 * the result, and returns the response body or null. Most wrappers then set the shared
 * DialogUtil.flag to true when no body came back (false otherwise) and parse the body into a
 * ResultCode or bean. Instances come from getInstance, which keeps one object and the first
 * Context it sees. downloadAPK drives HttpDownloadAsyncTask and shows a lazily created progress
 * dialog. It then installs the APK, or falls back to a second URL or to the browser.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.game.sdk.SDKAppService;
import com.game.sdk.bean.BaseBean;
import com.game.sdk.bean.ForgetPasswdBean;
import com.game.sdk.domain.PushBean;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.provider.GameFileProvider;
import com.game.sdk.ui.asyTask.HttpDownloadAsyncTask;
import com.game.sdk.ui.dialog.ShowDowningDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有的数据服务
 *
 */
public class GetDataImpl {

    /**
     * Separator written to the log before each request's URL, so consecutive requests are easy to
     * tell apart in logcat.
     */
    private final static String IFS = "============================";
    private static final String TAG = "-----GetDataImpl-----";
    /**
     * Single shared instance, created on the first getInstance call and reused for the life of the
     * process.
     */
    private static GetDataImpl getdataImpl;
    /**
     * Static, so it is shared by all callers. It is set by the constructor and is only replaced
     * while it is still null.
     */
    private static Context ctx;

    private GetDataImpl(Context ctxs) {
        ctx = ctxs;
    }

    /**
     * Lazy singleton without synchronization. Once the instance exists, the Context passed by
     * later callers is ignored, because ctx is already non-null after construction.
     */
    public static GetDataImpl getInstance(Context ctxs) {
        if (getdataImpl == null) {
            getdataImpl = new GetDataImpl(ctxs);
        }
        if (ctx == null) {
            ctx = ctxs;
        }
        return getdataImpl;
    }

    /**
     * 忘记密码
     */
    public ForgetPasswdBean ForGetPas(String jsonStr) {
        // Unlike most wrappers below, the result here comes from the static ResultCode.ForGetJson.
        // A body that is not valid JSON therefore still returns null, even though a response
        // arrived.
        ForgetPasswdBean forGetPas = null;
        String url = "https://api.gameservice.example/sdkapi/members/getMember";
        String response = doRequest(url, jsonStr);
        // A null response means doRequest hit a non-200 status, a missing stream or an exception;
        // the shared flag records that for other code to read.
        if (response == null) {
            DialogUtil.flag = true;
        } else {
            DialogUtil.flag = false;
            try {
                JSONObject json = new JSONObject(response);
                forGetPas = ResultCode.ForGetJson(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return forGetPas;
    }

    /**
     * 手机注册获取验证码
     */
    public ResultCode getMobileSms(String jsonStr) {
        // Stays null only when there was no response at all.
        ResultCode mobileSms = null;
        LogUtil.getInstance(TAG).d("https://api.gameservice.example/sdkapi/members/sendSMS");
        String response = doRequest("https://api.gameservice.example/sdkapi/members/sendSMS", jsonStr);
        if (response == null) {
            DialogUtil.flag = true;
        } else {
            DialogUtil.flag = false;
            // The ResultCode is created before parsing. A body that fails to parse as JSON
            // therefore yields an unfilled ResultCode rather than null, so callers must check its
            // contents and not only null.
            mobileSms = new ResultCode();
            try {
                JSONObject json = new JSONObject(response);
                mobileSms.getMobileSms(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mobileSms;
    }

    /**
     * 手机找回密码获取验证码
     */
    public ResultCode getPwdSms(String jsonStr) {
        ResultCode pwdSms = null;
        LogUtil.getInstance(TAG).d("https://api.gameservice.example/sdkapi/password/sendSMS");
        String response = doRequest("https://api.gameservice.example/sdkapi/password/sendSMS", jsonStr);
        if (response == null) {
            DialogUtil.flag = true;
        } else {
            DialogUtil.flag = false;
            pwdSms = new ResultCode();
            try {
                JSONObject json = new JSONObject(response);
                LogUtil.getInstance(TAG).d("手机获取验证码getPwdSms = " + json.toString());
                pwdSms.getPwdSms(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pwdSms;
    }

    /**
     * 快速注册
     */
    public String quickLogin(String jsonStr) {
        // Returns the raw response string unparsed, leaving JSON handling to the caller. It still
        // updates DialogUtil.flag like the other wrappers.
        LogUtil.getInstance(TAG).d("https://api.gameservice.example/sdkapi/apiv2/reguser");
        String response = doRequest("https://api.gameservice.example/sdkapi/apiv2/reguser", jsonStr);
        if (response == null) {
            DialogUtil.flag = true;
        } else {
            DialogUtil.flag = false;
        }
        return response;
    }

    /**
     * Same pattern as getMobileSms: null when there is no response, otherwise a ResultCode filled
     * by getQuickAccountPwd.
     */
    public ResultCode quickAccountPwd(String jsonStr) {
        ResultCode accountPwd = null;
        LogUtil.getInstance(TAG).d("https://api.gameservice.example/sdkapi/apiv2/newmembers");
        String response = doRequest("https://api.gameservice.example/sdkapi/apiv2/newmembers", jsonStr);
        if (response == null) {
            DialogUtil.flag = true;
        } else {
            DialogUtil.flag = false;
            accountPwd = new ResultCode();
            try {
                JSONObject json = new JSONObject(response);
                accountPwd.getQuickAccountPwd(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return accountPwd;
    }


    /**
     * 忘记密码 -- 通过手机号找回密码 /sdkapi/password/findByMobile
     */
    public ResultCode ForGetPasByPhone(String jsonStr) {
        // Posts the caller's JSON to the find-by-mobile endpoint. The reply is parsed with
        // getPwdByPhone, using the same null and empty-object rules as the wrappers above.
        ResultCode pwdByPhone = null;
        LogUtil.getInstance(TAG).d("通过手机号找回密码ForGetPasByPhone :https://api.gameservice.example/sdkapi/password/findByMobile");
        String response = doRequest("https://api.gameservice.example/sdkapi/password/findByMobile", jsonStr);
        if (response == null) {
            DialogUtil.flag = true;
        } else {
            DialogUtil.flag = false;
            pwdByPhone = new ResultCode();
            try {
                JSONObject json = new JSONObject(response);
                pwdByPhone.getPwdByPhone(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pwdByPhone;
    }

    /**
     * 忘记密码 -- 通过邮箱修改密码
     */
    public ResultCode ForGetPasByEmail(String jsonStr) {
        ResultCode pwdByEmail = null;
        LogUtil.getInstance(TAG).d("通过邮件找回密码ForGetPasByEmail :https://api.gameservice.example/sdkapi/password/findByEmail");
        String response = doRequest("https://api.gameservice.example/sdkapi/password/findByEmail", jsonStr);
        if (response == null) {
            DialogUtil.flag = true;
        } else {
            DialogUtil.flag = false;
            pwdByEmail = new ResultCode();
            try {
                JSONObject json = new JSONObject(response);
                pwdByEmail.getPwdByEmail(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pwdByEmail;
    }

    /**
     * 提交身份证信息 --- 实名验证接口
     */
    public ResultCode submitIdentity(String jsonStr) {
        ResultCode identity = null;
        LogUtil.getInstance(TAG).d("实名验证接口submitIdentity :https://api.gameservice.example/sdkapi/members/realnameauth");
        String response = doRequest("https://api.gameservice.example/sdkapi/members/realnameauth", jsonStr);
        if (response == null) {
            DialogUtil.flag = true;
        } else {
            DialogUtil.flag = false;
            identity = new ResultCode();
            try {
                JSONObject json = new JSONObject(response);
                identity.submitIdentity(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return identity;
    }

    /**
     * 提交游戏用户信息 --- 上传角色信息
     */
    public ResultCode getUserGameInfo(String jsonStr) {
        ResultCode userGameInfo = null;
        LogUtil.getInstance(TAG).d("上传角色信息getUserGameInfo :https://api.gameservice.example/sdkapi/members/addRoleInfo");
        String response = doRequest("https://api.gameservice.example/sdkapi/members/addRoleInfo", jsonStr);
        if (response == null) {
            DialogUtil.flag = true;
        } else {
            DialogUtil.flag = false;
            userGameInfo = new ResultCode();
            try {
                JSONObject json = new JSONObject(response);
                userGameInfo.getUserGameInfo(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userGameInfo;
    }

    /**
     * 显示红点
     */
    public ResultCode getRedPoint(String jsonStr) {
        // Unlike most wrappers, this one and getLatestVersion log nothing before the request.
        // doRequest still logs the URL, body and response.
        ResultCode redPoint = null;
        String response = doRequest("https://api.gameservice.example/sdkapi/redPoint/redPointShow", jsonStr);
        if (response == null) {
            DialogUtil.flag = true;
        } else {
            DialogUtil.flag = false;
            redPoint = new ResultCode();
            try {
                JSONObject json = new JSONObject(response);
                redPoint.getRedPoint(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return redPoint;
    }

    /**
     * 获取最新的版本更新信息
     */
    public ResultCode getLatestVersion(String jsonStr) {
        ResultCode versionInfo = null;
        String response = doRequest("https://api.gameservice.example/sdkapi/proclamation/getLatestVersion", jsonStr);
        if (response == null) {
            DialogUtil.flag = true;
        } else {
            DialogUtil.flag = false;
            versionInfo = new ResultCode();
            try {
                JSONObject json = new JSONObject(response);
                versionInfo.getLatestVersion(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return versionInfo;
    }

    /**
     * 埋点收集
     */
    public ResultCode uploadClickData(String jsonStr) {
        // Posts the click data with the common parameters added by doRequest. The outcome is
        // parsed by uploadClickData.
        ResultCode uploadData = null;
        LogUtil.getInstance(TAG).d("埋点收集uploadClickData :https://api.gameservice.example/sdkapi/statistics/sdkcollectdata");
        String response = doRequest("https://api.gameservice.example/sdkapi/statistics/sdkcollectdata", jsonStr);
        if (response == null) {
            DialogUtil.flag = true;
        } else {
            DialogUtil.flag = false;
            uploadData = new ResultCode();
            try {
                JSONObject json = new JSONObject(response);
                uploadData.uploadClickData(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return uploadData;
    }

    /**
     * 发送语音验证码
     */
    public ResultCode sendVoiceVerifyCode(String jsonStr) {
        ResultCode sendVoiceVerifyCode = null;
        LogUtil.getInstance(TAG).d("发送语音验证码sendVoiceVerifyCode :https://api.gameservice.example/sdkapi/members/sendVoiceVerifyCode");
        String response = doRequest("https://api.gameservice.example/sdkapi/members/sendVoiceVerifyCode", jsonStr);
        if (response == null) {
            DialogUtil.flag = true;
        } else {
            DialogUtil.flag = false;
            sendVoiceVerifyCode = new ResultCode();
            try {
                JSONObject json = new JSONObject(response);
                sendVoiceVerifyCode.sendVoiceVerifyCode(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sendVoiceVerifyCode;
    }


    /**
     * 添加消息阅读记录
     */
    public ResultCode addReadRecord(String jsonStr) {
        ResultCode send = null;
        LogUtil.getInstance(TAG).d("添加消息阅读记录addReadRecord :https://api.gameservice.example/sdkapi/proclamation/addReadRecord");
        String response = doRequest("https://api.gameservice.example/sdkapi/proclamation/addReadRecord", jsonStr);
        if (response == null) {
            DialogUtil.flag = true;
        } else {
            DialogUtil.flag = false;
            send = new ResultCode();
            try {
                JSONObject json = new JSONObject(response);
                send.addReadRecord(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return send;
    }


    /**
     * @param jsonObject 配置所有请求都需要用到的公用参数
     * @return 返回 jsonObject
     */
    public static JSONObject addCommonParam(JSONObject jsonObject) {
        // These default to empty strings, so the request still carries both keys when no device
        // manager is available.
        String imei = "";
        String deviceinfo = "";
        if (SDKAppService.dm != null) {
            imei = SDKAppService.dm.getImeil();
            deviceinfo = SDKAppService.dm.deviceinfo;
        }
        try {
            // JSONObject.put replaces existing keys. Any of these fields the caller already set,
            // such as gameid, is overwritten with the SDK's own value.
            jsonObject.put("version", Constants.SDK_VERSION_CODE);//版本号
            jsonObject.put("device", "2");//设备
            jsonObject.put("agent", SDKAppService.agentid);//渠道id号
            // fanChannel is added only when preloaded info exists. Otherwise the key is absent
            // rather than empty.
            if (Util.hasPreLoadBuffInfo()) {
                jsonObject.put("fanChannel", SDKAppService.preLoadBuffInfo.getFanChannel());
            }
            jsonObject.put("gameid", SDKAppService.gameid);//游戏id
            jsonObject.put("imei", imei);
            jsonObject.put("deviceinfo", deviceinfo);//手机型号
            jsonObject.put("oaid", SDKAppService.oaid);
            jsonObject.put("guestid", BffKit.getGuestId());
            jsonObject.put("clientType",1);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.getInstance(TAG).d("addCommonParam exception");
        }
        return jsonObject;
    }

    /**
     * Builds a query-string GET from the map and returns the body on HTTP 200, or null on any
     * other status or on an I/O or URL error.
     */
    public static String doGetRequest(String url, Map<String, String> param) {

        try {
            // Each pair is appended as key=encodedValue&. For example, url u with {a: "1 2"}
            // becomes u?a=1+2&, and the trailing '&' is then removed.
            StringBuilder stringBuilder = new StringBuilder(url).append('?');
            for (String key : param.keySet()) {
                stringBuilder.append(key).append('=').append(URLEncoder.encode(param.get(key))).append('&');
            }
            // With an empty map, this removes the '?' instead, so the request goes to the bare
            // URL.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            String fullUrl = stringBuilder.toString();

            LogUtil.getInstance(TAG).d(IFS);
            LogUtil.getInstance(TAG).d("doRequest Url : " + fullUrl);

            // The connection is cast to HttpsURLConnection, so the URL must use https.
            HttpsURLConnection con = (HttpsURLConnection) new URL(fullUrl).openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            // Lines are joined with no separator, so newlines in the body are dropped. That is
            // harmless for JSON.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String tmp = ""; //临时字符串变量
                //创建BufferedReader 用于接收返回数据
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder builder = new StringBuilder();
                while ((tmp = reader.readLine()) != null) { //循环逐行读取输入流中的数据
                    builder.append(tmp);
                }
                reader.close(); //读取完毕后关闭输入流
                con.disconnect(); //关闭连接
                LogUtil.getInstance(TAG).d("doRequest Response : " + builder);

                return builder.toString();
            } else {
                LogUtil.getInstance(TAG).d("doGetRequest Error. code = " + con.getResponseCode());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * @param mUrl 请求接口
     * @param body json
     */
    public static String doRequest(String mUrl, String body) {
        // Merges the caller's JSON with the common parameters before sending. If body is not valid
        // JSON, the exception is logged and the original string is posted unchanged, without the
        // common fields.
        try {
            JSONObject json;
            // Null or empty input starts from an empty object, so a request with no parameters
            // still sends the common fields.
            if (TextUtils.isEmpty(body)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(body);
            }
            body = addCommonParam(json).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "doRequest:123 " + e.toString());
        }
        String result;
        try {
            URL url = new URL(mUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // The token header is sent only while logged in. Before login, requests go out without
            // it.
            if (SDKAppService.isLogin) {
                conn.setRequestProperty("token", SDKAppService.yxfUserInfo.getToken());
            }
            LogUtil.getInstance(TAG).d(IFS);
            LogUtil.getInstance(TAG).d("doRequest Url : " + mUrl);
            LogUtil.getInstance(TAG).d("doRequest Body : " + body);
            // Connecting and reading each wait at most 30 seconds. A timeout surfaces as an
            // exception and makes the method return null.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Getting the output stream opens the connection, so the request properties above must
            // be set before this call.
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes());
            os.flush();
            os.close();
            // Only status 200 produces a body. Every other status returns null after logging the
            // code.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                // This branch also sets DialogUtil.flag itself, so the flag is already true before
                // the calling wrapper sees null.
                if (in == null) {
                    LogUtil.getInstance(TAG).d("没有输入流========");
                    DialogUtil.flag = true;
                    result = null;
                } else {
                    // Reads the whole body into memory and decodes it with the platform default
                    // charset.
                    byte[] ret = getBytesByInputStream(in);
                    in.close();
                    conn.disconnect();
                    result = new String(ret);
                    LogUtil.getInstance(TAG).d("doRequest Response : " + result);
                    // Every successful response body is passed to V2Safe.handle before it is
                    // returned to the caller.
                    V2Safe.handle(result);
                }
            } else {
                LogUtil.getInstance(TAG).e("doRequest Error. code = " + conn.getResponseCode());
                result = null;
            }
        } catch (Exception e) {
            // The full stack trace is turned into text so the cause of a failed request shows up
            // in the SDK log.
            LogUtil.getInstance(TAG).d("请求失败 , " + getStackElement(e));
            result = null;
        }
        return result;
    }

    /**
     * 下载进度弹窗
     */
    ShowDowningDialog downloadProgress;

    /**
     * 强更下载
     */
    public void downloadAPK(String url, final String name, final Context context,
                            final Activity activity) {
        // Marks a download as running. hidedownloadProgress clears it again on both success and
        // error.
        HttpDownloadAsyncTask.downloading = true;
        // The callbacks run after the task reports progress or finishes. Each one reuses this
        // object's dialog field.
        HttpDownloadAsyncTask.download(new HttpDownloadAsyncTask.CallBack() {
            @Override
            public void updateProgress(int progress) {
                downloadProgress(progress, context, activity);
            }

            @Override
            public void onSuccess(String result) {
                // The dialog is closed before installing, so the system installer screen is not
                // covered by it.
                hidedownloadProgress();
                try {
                    // name is treated as the path of the downloaded file. If installing throws,
                    // the user is told and the original URL is opened in the browser instead.
                    installNormal(context, name);
                } catch (Exception e) {
                    DialogUtil.toast(context, "安装失败");
                    useBrowserDownApk(context, url);
                }
            }

            @Override
            public void onError(String msg) {
                hidedownloadProgress();
                // Falls back to the browser when no alternate URL is set, or when the alternate
                // URL is the one that just failed. For example, a failure on A with alternate B
                // retries B; a failure on B then opens B in the browser, which ends the retry
                // chain.
                if ("".equals(SDKAppService.downUrlLocation) || SDKAppService.downUrlLocation.equals(url)) {
                    DialogUtil.toast(context, msg);
                    useBrowserDownApk(context, url);
                } else {
                    downloadAPK(SDKAppService.downUrlLocation, name, context, activity);
                }
            }
        }, url, context, name);
    }

    /**
     * 显示下载进度条
     *
     * @param progress
     */
    protected void downloadProgress(int progress, Context context, Activity activity) {
        // The dialog is built only once and then reused across progress updates and later
        // downloads.
        if (downloadProgress == null) {
            downloadProgress = new ShowDowningDialog(context,
                    MResource.getIdentifier(activity, "style",
                            "YXFcustomDialog"), 0, activity);
            downloadProgress
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog,
                                             int keyCode, KeyEvent event) {
                            // Consumes the first Back press so the user cannot close the dialog
                            // while the download runs.
                            if (keyCode == KeyEvent.KEYCODE_BACK
                                    && event.getRepeatCount() == 0) {
                                return true;
                            }
                            return false;
                        }
                    });
        }
        // Shows the dialog again if it was dismissed, for example by hidedownloadProgress from an
        // earlier download.
        if (downloadProgress != null && !downloadProgress.isShowing()) {
            downloadProgress.show();
        }
        downloadProgress.setProgress(progress);
    }

    /**
     * 隐藏下载进度条
     *
     */
    protected void hidedownloadProgress() {
        // The flag is cleared even when no dialog was ever shown.
        HttpDownloadAsyncTask.downloading = false;
        if (downloadProgress != null && downloadProgress.isShowing()) {
            // Progress is reset before dismissing, so the next download starts the bar at zero.
            downloadProgress.setProgress(0);
            downloadProgress.dismiss();

        }
    }

    /**
     * // 使用浏览器下载 强更下载失败时使用
     **/
    public void useBrowserDownApk(Context context, String siteUrl) {
        // Hands the URL to any app that can view it. A failure such as having no matching activity
        // is only printed, so nothing is reported to the user.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(siteUrl);
            intent.setData(content_url);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装已下载的apk文件
     */
    public void installNormal(Context context, String apkPath) {
        // Throws to its caller if startActivity fails; downloadAPK catches this and falls back to
        // the browser.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(apkPath);
        // Needed because the Context passed in may not be an Activity, and starting an activity
        // from a non-activity context needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 判断版本是否在7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7.0 on, passing file URIs to another app in an Intent is rejected, so
            // the APK is exposed through a content URI from the SDK's provider instead.
            Uri apkUri = GameFileProvider.getUriForFile(context, file);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Older versions accept a plain file URI.
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }

        context.startActivity(intent);
    }

    /**
     * Copies the stream into a byte array. Returns null if a read fails, which makes the String
     * constructor in doRequest throw; that call's catch then yields null.
     */
    private static byte[] getBytesByInputStream(InputStream is) {
        byte[] bytes = null;
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(baos);

        // Reads in 8 KB chunks until read reports the end of the stream.
        byte[] buffer = new byte[1024 * 8];
        int length = 0;
        try {
            while ((length = bis.read(buffer)) > 0) {
                bos.write(buffer, 0, length);
            }
            bos.flush();
            bytes = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered wrappers also closes the underlying streams. Each close is
            // tried separately, so one failure does not skip the other.
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return bytes;
    }

    /**
     * Returns the printed stack trace of ex as a string, or an empty string if printing fails.
     */
    public static String getStackElement(Throwable ex) {
        String s = "";
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            s = writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 获取手机序列号
     */
    private String getSerialNumber() {
        // Reads the system property through reflection because SystemProperties is not part of the
        // public SDK. Returns null if the class, the method or the call fails.
        String serial = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception ignored) {
        }
        return serial;
    }

    /**
     * Returns the raw body or null, without touching DialogUtil.flag.
     */
    public String exitGame(String jsonStr) {
        return doRequest("https://api.gameservice.example/sdkapi/popup/getlogoutpopup", jsonStr);
    }

    // 获取登录后推送信息
    public PushBean loginPopup(String jsonStr) {
        // Returns null both when the request fails and when the body does not parse. This wrapper
        // leaves DialogUtil.flag alone.
        PushBean pushBean = null;
        String result = doRequest("https://api.gameservice.example/sdkapi/popup/getloginpopup", jsonStr);

        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                pushBean = ResultCode.loginPopup(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pushBean;
    }

    // 点击弹窗调用的接口
    public ResultCode clickPopup(String jsonStr) {
        // A ResultCode is always returned. On a failed request or unparsable body it stays
        // unfilled, so callers cannot rely on null to detect failure here.
        String result = doRequest("https://api.gameservice.example/sdkapi/popup/readpopup", jsonStr);
        ResultCode ret = new ResultCode();
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                ret.clickPopup(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Static, so it can be called without getInstance.
     */
    public static BaseBean collectBuriedPoint(String jsonStr) {
        String response = doRequest("https://api.gameservice.example/sdkapi/statistics/collectburiedpoint", jsonStr);
        BaseBean baseBean;
        // An empty body is treated the same as no response, and both produce null.
        if (TextUtils.isEmpty(response)) {
            LogUtil.getInstance(TAG).d("埋点收集出现异常");
            baseBean = null;
        } else {
            baseBean = ResultCode.parseBuriedPoint(response);
        }
        return baseBean;
    }
}
