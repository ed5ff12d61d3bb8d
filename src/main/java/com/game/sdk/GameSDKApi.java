/*
 * Provides the SDK's process-wide entry point. init records the game's activity and orientation,
 * captures device info and buff data, and starts a buff pre-login check. It then requests the init
 * endpoint on a background task and stores the returned online interval in SDKAppService before
 * reporting to the caller. Login screens reuse the recorded orientation and the window styling
 * here. The shared save step writes the logged-in user into SDKAppService and the config
 * preferences before notifying LoginPhoneActivity. The heartbeat depends on init having set
 * SDKAppService.onlineTime: startOnline schedules one delayed request on the main-thread handler,
 * and each reply schedules the next while isDoingJob stays true.
 */
package com.game.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.game.sdk.bean.InitBean;
import com.game.sdk.bean.OnlineBean;
import com.game.sdk.domain.BuffPhoneRes;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.SendVerifyListener;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.SpUtil;
import com.game.sdk.util.Tip;
import com.game.sdk.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * SDK入口：初始化、登录窗口、在线心跳
 */
public class GameSDKApi {
    private static final String TAG = "-----GameSDKApi-----";
    /**
     * Created on the first getInstance call; the heartbeat handler and runnable belong to it, so
     * startOnline and stopOnline only cancel each other when called on this same instance.
     */
    private static GameSDKApi instance;
    /** 初始化时的游戏界面 */
    private static Activity acontext;
    /** 初始化时记下的游戏方向 Constants.ORIENTATION_* */
    private static int orientation = Constants.ORIENTATION_PORTRAIT;
    /**
     * Bound to the main looper so the heartbeat runnable, and the AsyncTask it starts, run on the
     * UI thread whichever thread calls startOnline.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one field so removeCallbacks can find and cancel the pending heartbeat; a new
     * Runnable each time could not be removed.
     */
    private final Runnable online = new Runnable() {
        @Override
        public void run() {
            sendOnline();
        }
    };

    private GameSDKApi() {
    }

    public static GameSDKApi getInstance(Context context) {
        if (instance == null) {
            instance = new GameSDKApi();
        }
        return instance;
    }

    public static Activity getAcontext() {
        return acontext;
    }

    /**
     * 初始化：读取游戏配置、设备信息、OAID、buff信息后请求初始化接口
     */
    public void init(final Activity activity, final IBaseCallBack<InitBean> callBack) {
        // Stored statically for heartbeat warning toasts and for GetRedPointTask, which reads it
        // through getAcontext.
        acontext = activity;
        // Maps the Android configuration value to the SDK's own constant, which setOrientation
        // later passes to setRequestedOrientation; every value other than landscape, including
        // undefined, becomes portrait.
        orientation = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Constants.ORIENTATION_LANDSPACE : Constants.ORIENTATION_PORTRAIT;
        Util.getGameAndAppId(activity);
        // The Android ID and model are captured once here and shared through SDKAppService.
        SDKAppService.dm = new DeviceMsg(activity);
        Util.getOaid(activity);
        SpUtil.readBuffInfoFromSp(activity.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE));
        // The buff check reports asynchronously; a success is kept in
        // SDKAppService.preLoadBuffToken and a failure is only logged, so init neither waits for
        // it nor fails because of it.
        Util.checkBuffLogin(activity, new IBaseCallBack<BuffPhoneRes>() {
            @Override
            public void onSuccess(BuffPhoneRes buffPhoneRes) {
                SDKAppService.preLoadBuffToken = buffPhoneRes;
            }

            @Override
            public void onFail(String msg) {
                LogUtil.getInstance(TAG).business("buff预登录：" + msg);
            }
        });
        new AsyncTask<Void, Void, InitBean>() {
            @Override
            protected InitBean doInBackground(Void... params) {
                try {
                    // Any exception from the request or the parsing becomes null, which
                    // onPostExecute reports as a network failure.
                    return InitBean.parse(GetDataImpl.doRequest(Constants.INIT, null));
                } catch (Exception e) {
                    LogUtil.getInstance(TAG).e("初始化失败 " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(InitBean result) {
                // Three outcomes: null gives Tip.NET_WORSE, a non-zero code passes the server
                // message, and code 0 records the heartbeat interval before onSuccess, so a
                // startOnline call made from the success callback already sees it.
                if (result == null) {
                    callBack.onFail(Tip.NET_WORSE);
                } else if (result.code != 0) {
                    callBack.onFail(result.message);
                } else {
                    SDKAppService.onlineTime = result.getOnlineTime();
                    callBack.onSuccess(result);
                }
            }
        }.execute();
    }

    /** 登录界面使用初始化时游戏的方向 */
    public static void setOrientation(Activity activity) {
        // Uses the value captured by init; before init runs it is the portrait default.
        activity.setRequestedOrientation(orientation);
    }

    /**
     * 登录窗口：透明背景，居中，距顶部留出 top dp，背景变暗0.5（各界面自动登录时会修改）
     */
    public void getWindow(Activity activity, int top) {
        Window window = activity.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // top is given in dp and converted to pixels, so the gap scales with screen density.
        lp.y = DimensionUtil.dip2px(activity, top);
        // Half-strength dimming of the game behind; it takes effect only because FLAG_DIM_BEHIND
        // was added above.
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
    }

    public void focusEt(EditText editText) {
        // Both focusable flags are set before requestFocus, because a view that is not focusable
        // in touch mode does not take focus on a touch screen.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /** 确认接收语音验证码 */
    public void showVertifyVoiceDialog(final SendVerifyListener listener, Activity activity) {
        // The positive button confirms a voice call through yesVoice and the negative one switches
        // to SMS through clickSms; dismissing with back or an outside touch calls neither.
        new AlertDialog.Builder(activity)
                .setTitle("语音验证码")
                .setMessage("我们将以电话方式告知您验证码，请注意接听")
                .setPositiveButton("接听", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.yesVoice();
                    }
                })
                .setNegativeButton("短信验证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.clickSms();
                    }
                })
                .show();
    }

    /**
     * 保存登录成功的数据并回调登录成功
     */
    public static void go_saveLoginSuccessData(Activity activity, int popupStatus, int closeStatus) {
        // Reads SDKAppService.yxfUserInfo and gameUserInfo, so both must be filled before this
        // runs.
        SDKAppService.isLogin = true;
        SDKAppService.closeStatus = closeStatus;
        // Whole seconds since the epoch, e.g. 5500 ms becomes 5; the same value is handed to the
        // game as logintime.
        SDKAppService.lastLoginTime = System.currentTimeMillis() / 1000;
        LogincallBack callBack = new LogincallBack();
        callBack.username = SDKAppService.yxfUserInfo.username;
        callBack.cpToken = SDKAppService.yxfUserInfo.getCPToken();
        callBack.gameUserid = SDKAppService.gameUserInfo.gameUserid;
        callBack.gameUsername = SDKAppService.gameUserInfo.gameUsername;
        callBack.logintime = SDKAppService.lastLoginTime;
        SDKAppService.logincallBack = callBack;
        // Turns on auto-login for the next start; apply writes in the background, so the callback
        // below is not delayed.
        activity.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.ISAUTOLOGIN, true).apply();
        LoginPhoneActivity.loginSuccess(callBack);
    }

    /** 弹窗图片的缓存文件 */
    public static File popupImgFile(Context context, String url) {
        // The name comes from the URL's hash in hex, so the same URL always maps to the same file
        // and a new URL gets a new one.
        return new File(context.getCacheDir(), "popup_" + Integer.toHexString(url.hashCode()));
    }

    /**
     * 缓存登录弹窗的图片（地址由弹窗任务存入 Constants.POPUP），下次弹窗直接使用
     */
    public static void cacheImg(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE);
        final String url = sp.getString(Constants.POPUP, "");
        // Nothing is downloaded when no URL has been stored or the image for this URL is already
        // cached.
        if (url.isEmpty() || popupImgFile(context, url).exists()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = popupImgFile(context, url);
                // Data goes to a .part file that is renamed only after the whole body is read, so
                // the cache file never holds a half-written image; on failure the partial file is
                // deleted.
                File part = new File(file.getPath() + ".part");
                try {
                    InputStream in = new URL(url).openStream();
                    FileOutputStream out = new FileOutputStream(part);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                    part.renameTo(file);
                } catch (Exception e) {
                    part.delete();
                    LogUtil.getInstance(TAG).business("弹窗图片缓存失败 " + e);
                }
            }
        }).start();
    }

    /** 开始在线心跳，间隔为初始化返回的 onlineTime 秒 */
    public void startOnline() {
        SDKAppService.isDoingJob = true;
        // Removing first keeps at most one heartbeat pending, however often startOnline is called.
        handler.removeCallbacks(online);
        // A zero or negative interval, as before a successful init, schedules nothing; onlineTime
        // 60 posts after 60000 ms.
        if (SDKAppService.onlineTime > 0) {
            handler.postDelayed(online, SDKAppService.onlineTime * 1000L);
        }
    }

    public void stopOnline() {
        SDKAppService.isDoingJob = false;
        handler.removeCallbacks(online);
    }

    private void sendOnline() {
        // Skips the request if stopOnline ran after this runnable was posted.
        if (!SDKAppService.isDoingJob) {
            return;
        }
        new AsyncTask<Void, Void, OnlineBean>() {
            @Override
            protected OnlineBean doInBackground(Void... params) {
                try {
                    return OnlineBean.parse(GetDataImpl.doRequest(Constants.ONLINE, null));
                } catch (Exception e) {
                    LogUtil.getInstance(TAG).e("心跳失败 " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(OnlineBean result) {
                // Only a non-zero status shows the warning text, and only when init recorded an
                // activity; failed requests show nothing.
                if (result != null && result.getStatus() != 0 && acontext != null) {
                    DialogUtil.toast(acontext, result.getWarnText());
                }
                // Checked again after the request, because stopOnline may have run meanwhile; this
                // reschedule is what makes the heartbeat repeat.
                if (SDKAppService.isDoingJob) {
                    startOnline();
                }
            }
        }.execute();
    }
}
