/*
 * The entry point the game calls. It is a lazily created singleton that forwards init, login, role
 * reporting, payment, logout, exit and identity checks to the SDK and reports results through
 * ICallback. Login and payment put their callbacks in static fields
 * (LoginPhoneActivity.loginListener, FloatWebActivity.payCallBack) that those screens read later,
 * so a new call replaces a pending one. Network work runs in AsyncTasks whose onPostExecute calls
 * back on the main thread. Dialogs it shows are kept in fields so repeated calls and onSdkDestory
 * can dismiss them.
 */
package com.yaoyue.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.bean.ChangeAntiAddictionBean;
import com.game.sdk.bean.InitBean;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.PushBean;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.ui.mainUI.FloatWebActivity;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;
import com.game.sdk.ui.mainUI.LoginPwdActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.MResource;
import com.game.sdk.util.Tip;
import com.game.sdk.util.ToastUtils;
import com.game.sdk.util.TokenKit;
import com.game.sdk.util.Util;
import com.yaoyue.release.inter.OnKeyPress;
import com.yaoyue.release.inter.StringCallBack;
import com.yaoyue.release.model.GameInfo;
import com.yaoyue.release.model.GamePayInfo;
import com.yaoyue.release.model.UserInfoModel;

import org.json.JSONObject;

/**
 * 游戏接入SDK的门面：初始化、登录、角色、支付、注销、退出、实名与生命周期
 */
public class YYReleaseSDK {
    private static final String TAG = "-----YYReleaseSDK-----";
    /** onError 的错误类型 */
    public static final int ERROR_INIT = 1;
    /**
     * These values are passed as errorCode to ICallback.onError: 1 init, 2 login, 3 role, 4 pay.
     */
    public static final int ERROR_LOGIN = 2;
    public static final int ERROR_ROLE = 3;
    public static final int ERROR_PAY = 4;
    /**
     * Created by the first getInstance call and reused afterwards; the null check has no locking.
     */
    private static YYReleaseSDK instance;
    /**
     * Bound to the main looper, so the splash timeout runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept so onSdkDestory can dismiss whichever of these is still showing.
     */
    private Dialog splash;
    private Dialog exitDialog;
    private Dialog identityDialog;

    public static YYReleaseSDK getInstance() {
        if (instance == null) {
            instance = new YYReleaseSDK();
        }
        return instance;
    }

    /** 闪屏，2秒后自动关闭 */
    public void showSplash(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        TextView view = new TextView(activity);
        view.setText("游戏fan");
        view.setTextSize(30);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFFFF8A00);
        view.setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        // Cannot be cancelled; only the 2000 ms timer or onSdkDestory closes it.
        dialog.setCancelable(false);
        dialog.show();
        splash = dialog;
        // The timer captures the local dialog, so a later showSplash replacing the field does not
        // change which dialog it closes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // dismiss skips a dialog that is already closed, for example by onSdkDestory.
                dismiss(dialog);
            }
        }, 2000);
    }

    public void onCreate(Activity activity) {
        // Obtains GameSDKApi with this activity before any other SDK call.
        GameSDKApi.getInstance(activity);
        LogUtil.getInstance(TAG).business("onCreate " + activity.getClass().getName());
    }

    public void sdkInit(Activity activity, final ICallback callback) {
        GameSDKApi.getInstance(activity).init(activity, new IBaseCallBack<InitBean>() {
            @Override
            public void onSuccess(InitBean initBean) {
                // Online tracking starts only after init succeeds; getInstance is given null here,
                // after the instance was obtained with the activity above.
                GameSDKApi.getInstance(null).startOnline();
                callback.initSuccess();
            }

            @Override
            public void onFail(String msg) {
                callback.onError(ERROR_INIT, msg);
            }
        });
    }

    /**
     * 打开上次登录方式对应的登录界面；已保存的登录在自动登录开启时直接登录
     */
    public void sdkLogin(Activity activity, final ICallback callback) {
        // A static field read by the login screens; a second sdkLogin call replaces the first
        // caller's listener.
        LoginPhoneActivity.loginListener = new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack logincallBack) {
                UserInfoModel model = new UserInfoModel();
                // The cpToken becomes the session id handed to the game; appId and pid come from
                // SDKAppService.
                model.sessionId = logincallBack.cpToken;
                model.appId = SDKAppService.appid;
                model.pid = SDKAppService.agentid;
                callback.loginSuccess(model);
            }

            @Override
            public void loginError(LoginErrorMsg errorMsg) {
                callback.onError(ERROR_LOGIN, errorMsg.msg);
            }
        };
        // Auto-login defaults to true when nothing is saved; onSdkLogOut stores false.
        SDKAppService.isAutomatic = activity.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE)
                .getBoolean(Constants.ISAUTOLOGIN, true);
        JSONObject last = TokenKit.getLastLoginInfo(activity);
        String type = last.optString(TokenKit.FIELD_TYPE);
        // A username record opens password login. A buff record opens phone login only when
        // Util.canBuffLogin allows it. Anything else, including a buff record that is not allowed,
        // falls to the phone record.
        if (TokenKit.Type.username.name().equals(type)) {
            LoginPwdActivity.jump(activity, last.optString(TokenKit.FIELD_TOKEN), last.optString(TokenKit.FIELD_USERNAME));
        } else if (TokenKit.Type.buff.name().equals(type) && Util.canBuffLogin(activity)) {
            LoginPhoneActivity.jump(activity, last.optString(TokenKit.FIELD_PHONE), last.optString(TokenKit.FIELD_TOKEN), type);
        } else {
            // Reads the record saved for the phone type, which can differ from the last record
            // read above.
            JSONObject phone = TokenKit.getLastLoginInfo(activity, TokenKit.Type.phone);
            LoginPhoneActivity.jump(activity, phone.optString(TokenKit.FIELD_PHONE), phone.optString(TokenKit.FIELD_TOKEN),
                    TokenKit.Type.phone.name());
        }
    }

    public void createRole(Activity activity, GameInfo gameInfo, ICallback callback) {
        uploadRole(activity, gameInfo, Constants.TYPE_CREATE_ROLE, callback);
    }

    /**
     * @param enterGame true 进入游戏，false 升级
     */
    public void setGameInfo(Activity activity, GameInfo gameInfo, boolean enterGame, ICallback callback) {
        // Both true and false report through setGameInfoSuccess; only the type sent to the server
        // differs.
        uploadRole(activity, gameInfo, enterGame ? Constants.TYPE_ENTER_GAME : Constants.TYPE_LEVEL_UP, callback);
    }

    /**
     * Sends role data as JSON in the background; type picks which success callback fires.
     */
    private void uploadRole(final Activity activity, GameInfo gameInfo, final int type, final ICallback callback) {
        // A null gameInfo fails at once, with no request sent.
        if (gameInfo == null) {
            callback.onError(ERROR_ROLE, "角色信息为空，请先创建角色");
            return;
        }
        final JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("roleId", gameInfo.getRoleId());
            json.put("roleName", gameInfo.getRoleName());
            json.put("roleLevel", gameInfo.getRoleLevel());
            json.put("serverId", gameInfo.getZoneId());
            json.put("serverName", gameInfo.getZoneName());
            json.put("rolePower", gameInfo.getRolePower());
            json.put("balance", gameInfo.getBalance());
            json.put("partyName", gameInfo.getPartyName());
            json.put("createTime", gameInfo.getCreateTime());
            json.put("levelChangeTime", gameInfo.getLevelChangeTime());
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e(e.toString());
        }
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                return GetDataImpl.getInstance(activity).getUserGameInfo(json.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                // A null result gives the network tip, a non-zero code gives the server message, a
                // created role gives createRoleSuccess, and enter or level-up gives
                // setGameInfoSuccess with the last login time.
                if (result == null) {
                    callback.onError(ERROR_ROLE, Tip.NET_WORSE);
                } else if (result.code != 0) {
                    callback.onError(ERROR_ROLE, result.message);
                } else if (type == Constants.TYPE_CREATE_ROLE) {
                    callback.createRoleSuccess();
                } else {
                    callback.setGameInfoSuccess(String.valueOf(SDKAppService.lastLoginTime));
                }
            }
        }.execute();
    }

    /**
     * 检查订单后打开支付页，支付结果由页面通过 JavaScript 对象报告
     */
    public void doPay(Activity activity, GameInfo gameInfo, GamePayInfo payInfo, final ICallback callback) {
        // With a null gameInfo, roleId and serverId are null and checkPayParam decides whether to
        // go on.
        String roleId = gameInfo == null ? null : gameInfo.getRoleId();
        String serverId = gameInfo == null ? null : gameInfo.getZoneId();
        // Null until SDKAppService holds a game user.
        String uid = SDKAppService.gameUserInfo == null ? null : SDKAppService.gameUserInfo.gameUserid;
        // Built by concatenation; for example, count 60 and name "gems" give "60gems".
        String productDesc = payInfo.getProductCount() + payInfo.getProductName();
        if (!Util.checkPayParam(activity, roleId, payInfo.getMoney(), serverId, payInfo.getProductName(),
                productDesc, payInfo.getExtInfo(), payInfo.getCpOrderId(), uid)) {
            callback.onError(ERROR_PAY, "支付参数不完整");
            return;
        }
        JSONObject order = new JSONObject();
        try {
            order.put("uid", uid);
            order.put("roleId", roleId);
            order.put("roleName", gameInfo.getRoleName());
            order.put("serverId", serverId);
            order.put("money", payInfo.getMoney());
            order.put("productId", payInfo.getProductId());
            order.put("productName", payInfo.getProductName());
            order.put("productDesc", productDesc);
            order.put("productCount", payInfo.getProductCount());
            order.put("cpOrderId", payInfo.getCpOrderId());
            order.put("extInfo", payInfo.getExtInfo());
            order.put("notifyUrl", payInfo.getNotifyUrl());
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e(e.toString());
        }
        // Read by the pay page through the yxfsdk bridge's getPayParams.
        SDKAppService.payParams = order.toString();
        // Replaces any earlier payCallBack. FloatWebActivity clears it on a reported payment, or
        // calls onFail when the page closes without one.
        FloatWebActivity.payCallBack = new IBaseCallBack<String>() {
            @Override
            public void onSuccess(String orderId) {
                callback.paySuccess(orderId);
            }

            @Override
            public void onFail(String msg) {
                callback.onError(ERROR_PAY, msg);
            }
        };
        // withParams adds gameid, agent and the token; default settings give a centered window in
        // the game's orientation.
        FloatWebActivity.jump(activity, Constants.WEBVIEWURL + "/#/pay", FloatWebActivity.Settings.create(), true);
    }

    /** 注销：结束会话并关闭自动登录 */
    public void onSdkLogOut(Activity activity, GameInfo gameInfo, ICallback callback) {
        // Clears the session and turns auto-login off both in memory and in preferences, so the
        // next sdkLogin reads false.
        SDKAppService.clean();
        SDKAppService.isAutomatic = false;
        activity.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.ISAUTOLOGIN, false).apply();
        // Reported at once; no server request is made.
        callback.logoutSuccess();
    }

    public void onSdkExit(Activity activity, GameInfo gameInfo, final ICallback callback) {
        showExit(activity, new Runnable() {
            @Override
            public void run() {
                callback.exitSuccess();
            }
        });
    }

    /**
     * Shows the same dialog as onSdkExit, but confirming calls OnKeyPress.exitGame instead of
     * ICallback.
     */
    public void onBackKey(Activity activity, final OnKeyPress onKeyPress) {
        showExit(activity, new Runnable() {
            @Override
            public void run() {
                onKeyPress.exitGame();
            }
        });
    }

    /** 退出确认框，内容来自退出公告 */
    private void showExit(final Activity activity, final Runnable confirm) {
        // The exit notice is fetched each time before the dialog appears; a failed fetch falls
        // back to the default title and text.
        new AsyncTask<Void, Void, PushBean>() {
            @Override
            protected PushBean doInBackground(Void... params) {
                try {
                    // The exitGame reply is parsed as JSON and turned into a PushBean; any
                    // exception, including bad JSON, gives null.
                    return ResultCode.loginPopup(new JSONObject(GetDataImpl.getInstance(activity).exitGame("{}")));
                } catch (Exception e) {
                    LogUtil.getInstance(TAG).e(e.toString());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(PushBean bean) {
                // If the activity finished while the request ran, no dialog is shown.
                if (activity.isFinishing()) {
                    return;
                }
                // An empty title or content after trimming falls back to the built-in text; for
                // example, a reply with a title but blank content shows that title with the
                // default question.
                boolean hasPopup = bean != null && bean.getCode() == 0;
                String title = hasPopup ? bean.getData().getPopTitle().trim() : "";
                String content = hasPopup ? bean.getData().getPopContent().trim() : "";
                // Any earlier exit dialog is closed first, so repeated back presses leave only one
                // dialog.
                dismiss(exitDialog);
                exitDialog = new AlertDialog.Builder(activity)
                        .setTitle(title.isEmpty() ? "退出游戏" : title)
                        .setMessage(content.isEmpty() ? "确定要退出游戏吗？" : content)
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the exit button runs confirm; cancel just closes the
                                // dialog.
                                confirm.run();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        }.execute();
    }

    /** 实名认证表单 */
    public void changeAntiAddiction(final Activity activity, final StringCallBack callBack) {
        // Layout and field ids are resolved by name in the host package; the view is inflated
        // without a parent.
        View view = activity.getLayoutInflater().inflate(MResource.getLayoutID(activity, "a_sdk_dialog_identity"), null);
        final EditText etName = view.findViewById(MResource.getIdentifier(activity, "id", "et_name"));
        final EditText etCard = view.findViewById(MResource.getIdentifier(activity, "id", "et_idcard"));
        // Closes an earlier form still showing, so only one identity dialog exists.
        dismiss(identityDialog);
        identityDialog = new AlertDialog.Builder(activity)
                .setTitle("实名认证")
                .setView(view)
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both values are trimmed and sent without an empty check.
                        submitIdentity(activity, etName.getText().toString().trim(),
                                etCard.getText().toString().trim(), callBack);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void submitIdentity(final Activity activity, String name, String card, final StringCallBack callBack) {
        final JSONObject json = new JSONObject();
        try {
            json.put("realName", name);
            json.put("cardNo", card);
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e(e.toString());
        }
        new AsyncTask<Void, Void, ChangeAntiAddictionBean>() {
            @Override
            protected ChangeAntiAddictionBean doInBackground(Void... params) {
                try {
                    // Posted to Constants.SUBMITIDENTITY through GetDataImpl.doRequest; a request
                    // or parse error becomes null.
                    return ChangeAntiAddictionBean.parse(GetDataImpl.doRequest(Constants.SUBMITIDENTITY, json.toString()));
                } catch (Exception e) {
                    LogUtil.getInstance(TAG).e(e.toString());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ChangeAntiAddictionBean result) {
                // Null gives the network tip with no toast; code 0 toasts success and passes the
                // cpToken; any other code toasts failure and passes the server message.
                if (result == null) {
                    callBack.onFail(Tip.NET_WORSE);
                } else if (result.code == 0) {
                    ToastUtils.showToast(activity, Tip.IDENTITY_SUCC);
                    callBack.onSuccess(result.getCpToken());
                } else {
                    ToastUtils.showToast(activity, Tip.IDENTITY_FAIL);
                    callBack.onFail(result.message);
                }
            }
        }.execute();
    }

    /**
     * Resume and start both call startOnline; pause and stop both call stopOnline.
     */
    public void onSdkResume(Activity activity) {
        GameSDKApi.getInstance(activity).startOnline();
    }

    public void onSdkStart(Activity activity) {
        GameSDKApi.getInstance(activity).startOnline();
    }

    public void onSdkPause(Activity activity) {
        GameSDKApi.getInstance(activity).stopOnline();
    }

    public void onSdkStop(Activity activity) {
        GameSDKApi.getInstance(activity).stopOnline();
    }

    public void onRestart(Activity activity) {
        // Logged only while debug logging is on.
        LogUtil.getInstance(TAG).d("onRestart " + activity.getClass().getName());
    }

    public void onNewIntent(Intent intent) {
        LogUtil.getInstance(TAG).d("onNewIntent " + intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.getInstance(TAG).d("onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
    }

    /** 界面销毁：停止心跳并关闭SDK的弹窗 */
    public void onSdkDestory(Activity activity) {
        // Stops online tracking, then closes the shared DialogUtil dialog and each SDK dialog
        // still showing.
        GameSDKApi.getInstance(activity).stopOnline();
        DialogUtil.dismissDialog();
        dismiss(splash);
        dismiss(exitDialog);
        dismiss(identityDialog);
    }

    /**
     * Handles null and skips dialogs already closed, so callers need no checks.
     */
    private static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
