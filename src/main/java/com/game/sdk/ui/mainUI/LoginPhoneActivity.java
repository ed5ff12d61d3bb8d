/*
 * Runs a phone-number login screen with two panels. One panel takes a phone number and a
 * four-digit SMS or voice code, or reuses a stored token. The other logs in with a cached buff
 * phone/token pair, or by starting an external activity for a result. setPageType switches panels
 * and stores the phone/token pair that later login calls read. Both panels feed
 * mPhoneLoginCallBack, which opens an account picker when several usernames return, or finishes
 * through callLoginWith_Phone_UserName_Token; failures go to loginFail. The static SDKAppService
 * flags buffLogin and isAutomatic pick the branch at each step.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.domain.BuffPhoneRes;
import com.game.sdk.domain.GameUserInfo;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.NewLoginBean;
import com.game.sdk.domain.NewLoginCallBack;
import com.game.sdk.domain.NewPhoneLoginBean;
import com.game.sdk.domain.NewPhoneLoginCallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.SendVerifyListener;
import com.game.sdk.domain.YxfUserInfo;
import com.game.sdk.task.CollectData;
import com.game.sdk.task.NewLoginNet;
import com.game.sdk.ui.asyTask.GetRedPointTask;
import com.game.sdk.ui.asyTask.LoginPopupTask;
import com.game.sdk.ui.asyTask.SendVoiceVerifyCodeTask;
import com.game.sdk.ui.weight.MyMaxHeightListView;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.LoginTopBar;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.Tip;
import com.game.sdk.util.TokenKit;
import com.game.sdk.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPhoneActivity extends Activity implements OnClickListener {
    public static final String TAG = "-----LoginPhoneActivity-----";

    /**
     * Intent keys used only when the type is buff; other types use the plain "phone" and "token"
     * keys, and initIntentData reads both sets, so whichever set was not written comes back null.
     */
    private static final String INTENT_BUFF_TOKEN = "buffToken";
    private static final String INTENT_BUFF_PHONE = "buffPhone";
    private Activity instance;
    private View rl_login_phone;
    /**
     * Static listener that loginSuccess and onBackPressed call directly, so it must be assigned
     * before either can run.
     */
    public static OnLoginListener loginListener;
    private View mRl_login_phone_nobuff, mRl_login_phone_buff;
    private ImageView iv_userselect;
    private EditText et_vetify;
    private Button btn_login;
    private Button bt_verify;
    private EditText et_phone;
    private ImageView iv_del;
    private CountDownTimer cdt;
    private PopupWindow pw_select_user;
    private PwAdapter pw_adapter;
    /**
     * True while the 60-second resend countdown runs; showVerifyWithCheck keeps the verify button
     * disabled while it is set.
     */
    private boolean counterStarted;
    private String phone;
    /**
     * True means login sends the typed code through the SMS call; false means the code box shows
     * the "****" placeholder and login uses the stored token instead.
     */
    private boolean SMSFlag = false;
    private List<YxfUserInfo> userList = new ArrayList<>();
    /**
     * Deduplicates history phones: add returns false for a phone already seen, so the first entry
     * per phone wins and repeated setPhonePageData calls add nothing twice.
     */
    private HashSet<String> accountList = new HashSet<>(8);
    private TextView tv_protocol;
    /**
     * Tap lock set before any login or navigation starts; only loginFail clears it, so a second
     * tap during a request is ignored.
     */
    private boolean operateFlag;
    private RelativeLayout rl_username;
    private String token;
    private View mTv_show_bufflogin_tip;
    /**
     * Set just before a programmatic setText so the matching TextWatcher skips exactly one change
     * and does not treat masked text as user input.
     */
    private boolean innerPhoneFlag;
    private boolean innerVerifyFlag;
    private String buffPhone;
    private String buffToken;
    /**
     * When true, buffDoLogin logs in with the stored buffToken instead of launching the external
     * login activity.
     */
    private boolean buffAutoLogin;
    private View mTv_other_logintyep;
    private TextView mTv_buff_phone_login;
    private Button mBtn_buff_dologin;
    private String launchType;
    private static final String INTENT_TYPE = "type";

    private SendVerifyListener sendVerifyListener;

    /**
     * @param context 上下文
     * @param phone   缓存界面可传空
     * @param token   缓存界面的token
     * @param type    界面类型 TokenKit.Type 的名称
     */
    public static void jump(Context context, String phone, String token, String type) {
        // A buff type stores the pair under the buff keys; e.g. type "phone" with phone
        // "13812345678" lands under "phone"/"token" and becomes the phone panel's data.
        Intent intent = new Intent(context, LoginPhoneActivity.class);
        if (type.equals(TokenKit.Type.buff.name())) {
            intent.putExtra(INTENT_BUFF_TOKEN, token);
            intent.putExtra(INTENT_BUFF_PHONE, phone);
        } else {
            intent.putExtra("token", token);
            intent.putExtra("phone", phone);
        }
        intent.putExtra(INTENT_TYPE, type);
        context.startActivity(intent);
    }

    /**
     * Takes its context from GameSDKApi.getAcontext, so it needs no activity instance; runs the
     * popup task, the red-point task and the data upload before telling the listener, then starts
     * image caching.
     */
    public static void loginSuccess(LogincallBack logincallback) {
        // 登录成功 - 提交登录弹窗任务
        new LoginPopupTask(GameSDKApi.getAcontext()).execute();
        // 登录成功 - 获取红点
        new GetRedPointTask().execute();
        // 登录成功上传关键数据
        CollectData.getInstance().upload(GameSDKApi.getAcontext());
        // 登录成功 - 执行登录回调
        loginListener.loginSuccess(logincallback);
        // 登录成功后 请求，图片，图片缓存工作
        GameSDKApi.cacheImg(GameSDKApi.getAcontext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameSDKApi.setOrientation(this);
        setContentView(MResource.getLayoutID(this, "a_sdk_activity_login_phone"));
        instance = this;
        GameSDKApi.getInstance(instance).getWindow(instance, 20);
        // Intent data and views must be ready before autoLogin, which reads buffToken and token
        // and may click btn_login.
        initIntentData();
        initView();
        boolean autoLogin = autoLogin();
        LogUtil.getInstance(TAG).business("自动登录：" + autoLogin);
    }

    public void initIntentData() {
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        token = intent.getStringExtra("token");
        buffPhone = intent.getStringExtra(INTENT_BUFF_PHONE);
        buffToken = intent.getStringExtra(INTENT_BUFF_TOKEN);
        launchType = intent.getStringExtra(INTENT_TYPE);
        LogUtil.getInstance(TAG).business("启动页面类型：" + launchType);
    }

    private void initView() {
        // Slot 1 of the top bar goes to password login and slot 2 to quick login; both finish this
        // activity, so operateFlag is never reset for them.
        View[] top_bar = LoginTopBar.top_bar(instance, 1);
        findView();
        top_bar[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!operateFlag) {
                    operateFlag = true;
                    pwdLogin();
                }
            }
        });
        top_bar[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!operateFlag) {
                    operateFlag = true;
                    fastLogin();
                }
            }
        });

        initBuffView();
        initPhoneView();

        // For the buff type the pair is taken in this order: an explicit buffPhone from the
        // intent, then a preloaded token, then preloaded info.
        if (launchType.equals(TokenKit.Type.buff.name())) {
            //如果是Buff登录，先查看缓存数据
            if (TextUtils.isEmpty(buffPhone)) {
                //并没有从缓存列表进来
                if (Util.hasPreLoadBuffToken()) {
                    setPageType(true, SDKAppService.preLoadBuffToken.getData().getPhone(), buffToken);
                } else if (Util.hasPreLoadBuffInfo()) {
                    // When the preloaded info needs compatibility handling, its message shows for
                    // 2000 ms and the screen falls back to the phone panel with the last phone
                    // login.
                    if (Util.needCompatibleBuffInfo()) {
                        //展示弹窗，显示消息
                        DialogUtil.showDialog(this, SDKAppService.preLoadBuffToken.getMessage());
                        DialogUtil.delayDismiss(2000);
                        //跳转到手机号页面
                        JSONObject lastPhoneInfo = TokenKit.getLastLoginInfo(this, TokenKit.Type.phone);
                        setPageType(false, lastPhoneInfo.optString("phone"), lastPhoneInfo.optString("token"));
                    } else {
                        setPageType(true, SDKAppService.preLoadBuffInfo.getPhone(), buffToken);
                    }
                } else {
                    // With neither source present, setPageType is not called, so the panels keep
                    // the layout's own visibility.
                    LogUtil.getInstance(TAG).business("本地Buff文件异常");
                }
            } else {
                //Buff 本地存储登录数据
                setPageType(true, buffPhone, buffToken);
            }
        } else {
            //手机号登录
            setPageType(false, phone, token);
        }
    }

    private void initPhoneView() {
        iv_userselect.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        bt_verify.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);

        // Underlines the voice-code link text and smooths its drawing.
        tv_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_protocol.getPaint().setAntiAlias(true);

        // Must run before any send, because taskVoice and sendcodeAsyTask both start cdt.
        dealTimeCount();
        listenEditext();

        // Built once and passed to the voice dialog and SendVoiceVerifyCodeTask, which call back
        // into it.
        if (sendVerifyListener == null) {
            sendVerifyListener = new SendVerifyListener() {
                @Override
                public void clickSms() {
                    sendSms();
                }

                @Override
                public void clickVoice() {
                    GameSDKApi.getInstance(instance).showVertifyVoiceDialog(sendVerifyListener, instance);
                }

                @Override
                public void taskVoice() {
                    // The voice path starts the same countdown as the SMS path, so both share one
                    // resend lock.
                    counterStarted = true;
                    cdt.start();
                    bt_verify.setEnabled(false);

                }

                @Override
                public void yesVoice() {
                    // Reads the phone field, not et_phone, because the box may hold the masked
                    // form of a selected number.
                    String verPhone = phone.trim();

                    et_vetify.setText("");
                    SMSFlag = true;
                    if (TextUtils.isEmpty(verPhone)) {
                        DialogUtil.toast(instance, Tip.PHONE_EMPTY);
                        et_phone.requestFocus();
                        return;
                    }
                    // Requires both the phone rule and exactly 11 characters; e.g. a 10-digit
                    // "1381234567" is rejected here.
                    if (!Util.isPhoneRule(verPhone) || verPhone.length() != 11) {
                        DialogUtil.toast(instance, Tip.PHONE_FALSE);
                        et_phone.requestFocus();
                        return;
                    }
                    CollectData.getInstance().collect(instance, 1001, 7, phone);
                    DialogUtil.showDialog(instance, Tip.SEND_CODE);
                    new SendVoiceVerifyCodeTask(instance, instance, verPhone, sendVerifyListener).execute();
                }
            };
        }

        // Repeats initView's buff source order for a click on the tip; when neither preloaded
        // source exists, the click changes nothing.
        mTv_show_bufflogin_tip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(buffPhone)) {
                    //跳转到BUFF登录
                    if (Util.hasPreLoadBuffToken()) {
                        setPageType(true, SDKAppService.preLoadBuffToken.getData().getPhone(), buffToken);
                    } else if (Util.hasPreLoadBuffInfo()) {
                        if (Util.needCompatibleBuffInfo()) {
                            //展示弹窗，显示消息
                            DialogUtil.showDialog(LoginPhoneActivity.this, SDKAppService.preLoadBuffToken.getMessage());
                            DialogUtil.delayDismiss(2000);
                            //跳转到手机号页面
                            JSONObject lastPhoneInfo = TokenKit.getLastLoginInfo(LoginPhoneActivity.this, TokenKit.Type.phone);
                            setPageType(false, lastPhoneInfo.optString("phone"), lastPhoneInfo.optString("token"));
                        } else {
                            setPageType(true, SDKAppService.preLoadBuffInfo.getPhone(), buffToken);
                        }
                    }
                } else {
                    setPageType(true, buffPhone, buffToken);
                }
            }
        });
    }

    private void setPhoneView() {
        // INVISIBLE rather than GONE keeps the tip's space in the layout when buff login is
        // unavailable.
        if (Util.canBuffLogin(this)) {
            mTv_show_bufflogin_tip.setVisibility(View.VISIBLE);
        } else{
            mTv_show_bufflogin_tip.setVisibility(View.INVISIBLE);
        }
        mRl_login_phone_nobuff.setVisibility(View.VISIBLE);
        mRl_login_phone_buff.setVisibility(View.GONE);
    }

    private void initBuffView() {
        mBtn_buff_dologin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!operateFlag) {
                    operateFlag = true;
                    buffDoLogin();
                }
            }
        });
        mTv_other_logintyep.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到手机号登录
                JSONObject phoneJson = TokenKit.getLastLoginInfo(instance, TokenKit.Type.phone);
                setPageType(false, phoneJson.optString("phone"), phoneJson.optString("token"));
            }
        });
    }

    private void setBuffView() {
        mTv_show_bufflogin_tip.setVisibility(View.VISIBLE);
        mRl_login_phone_nobuff.setVisibility(View.GONE);
        mRl_login_phone_buff.setVisibility(View.VISIBLE);
    }

    private void setBuffPageData(String phone) {
        mTv_buff_phone_login.setText(Util.SpiltPhone(phone));
    }

    /**
     * Writes only one pair (buff or phone) and leaves the other pair untouched, so switching
     * panels back restores the earlier data.
     */
    private void provideData(boolean isBuff, String phone, String token) {
        if (isBuff) {
            buffPhone = phone;
            buffToken = token;
        } else {
            this.phone = phone;
            this.token = token;
        }
    }

    /**
     * The single entry for panel switches. provideData must run first, because setPhonePageData
     * ends in setDataByInner, which checks the phone field rather than its argument.
     */
    private void setPageType(boolean isBuff, String phone, String token) {
        LogUtil.getInstance(TAG).business("页面切换为：" + (isBuff ? "Buff" : "手机号"));

        provideData(isBuff, phone, token);

        if (isBuff) {
            setBuffView();
            setBuffPageData(phone);
        } else {
            setPhoneView();
            setPhonePageData(phone, token);
        }
    }

    void findView() {
        // Views are looked up by resource name through MResource; note the verify button's id name
        // is "bt_vetify".
        mTv_show_bufflogin_tip = findViewById(MResource.getIdentifier(instance, "id",
                "tv_show_bufflogin_tip"));

        mRl_login_phone_nobuff = findViewById(MResource.getIdentifier(instance, "id",
                "rl_login_phone_nobuff"));

        mRl_login_phone_buff = findViewById(MResource.getIdentifier(instance, "id",
                "rl_login_phone_buff"));

        mTv_buff_phone_login = findViewById(MResource.getIdentifier(instance, "id",
                "tv_buff_phone_login"));

        mBtn_buff_dologin = findViewById(MResource.getIdentifier(instance, "id",
                "btn_buff_dologin"));

        mTv_other_logintyep = findViewById(MResource.getIdentifier(instance, "id",
                "tv_other_logintyep"));

        et_phone = findViewById(MResource.getIdentifier(instance, "id", "et_phone"));
        et_vetify = findViewById(MResource.getIdentifier(instance, "id", "et_vetify"));
        iv_userselect = findViewById(MResource.getIdentifier(instance, "id",
                "iv_userselect"));
        iv_del = findViewById(MResource.getIdentifier(instance, "id", "iv_del"));
        bt_verify = findViewById(MResource.getIdentifier(instance, "id", "bt_vetify"));
        btn_login = findViewById(MResource.getIdentifier(instance, "id", "btn_login"));
        rl_login_phone = findViewById(MResource.getIdentifier(instance, "id", "rl_login_phone"));
        rl_username = findViewById(MResource.getIdentifier(instance, "id",
                "rl_username"));
        tv_protocol = findViewById(MResource.getIdentifier(instance, "id",
                "tv_protocol"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.getInstance(TAG).d(String.format("onActivityResult requestCode = %s, resultCode = %s", requestCode, resultCode));
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {

                if (data == null) {
                    loginFail("出现异常，请更换登录方式");
                    CollectData.getInstance().collect(this, 1001, 10, "3");
                    return;
                }

                // Code 0 carries a game token in the "data" extra; code 1 is a cancel; code 1001
                // carries the failure text in "message".
                int code = data.getIntExtra("code", -1);
                LogUtil.getInstance(TAG).d("onActivityResult code = " + code);
                String msg = data.getStringExtra("message");
                switch (code) {
                    case 0:
                        String gameToken = data.getStringExtra("data");
                        // Exchanges the game token for a phone and flag, then logs in by SMS with
                        // an empty code, passing true and the flag from the response.
                        NewLoginNet.getBuffPhone(gameToken, new IBaseCallBack<BuffPhoneRes>() {
                            @Override
                            public void onSuccess(BuffPhoneRes params) {
                                // Stores the whole response globally and replaces buffPhone, so
                                // the success path saves against the phone the server returned.
                                SDKAppService.sBuffData = params;
                                buffPhone = params.getData().getPhone();

                                DialogUtil.showDialog(instance, Tip.LOGIN_WAIT);
                                NewLoginNet.callLoginWith_Phone_SMS(buffPhone, "", mPhoneLoginCallBack, true, params.getData().getBufFlag());
                            }

                            @Override
                            public void onFail(String msg) {
                                loginFail(msg);
                                CollectData.getInstance().collect(instance, 1001, 10, "6");
                            }
                        });
                        break;
                    case 1:
                        loginFail("登录取消");
                        CollectData.getInstance().collect(this, 1001, 10, "4");
                        break;
                    case 1001:
                        loginFail(msg);
                        CollectData.getInstance().collect(this, 1001, 10, "5");
                        break;
                }

            }
        } else {
            loginFail("登录取消，请重试");
            CollectData.getInstance().collect(this, 1001, 10, "2");
        }
    }

    private void loginFail(String msg) {
        // Clearing the lock and the wait dialog first lets the user retry at once.
        operateFlag = false;
        DialogUtil.dismissDialog();
        LogUtil.getInstance(TAG).business(msg);

        // buffLogin decides which stored pair to clear: the buff branch also resets the flag, so
        // the next phone login is not treated as buff.
        if (SDKAppService.buffLogin) {
            SDKAppService.buffLogin = false;
            buffToken = "";
            buttonEnable(mBtn_buff_dologin);
            TokenKit.clearUserInfo(this, "", buffPhone, TokenKit.Type.buff);
        } else {
            TokenKit.clearUserInfo(this, "", phone, TokenKit.Type.phone);
            buttonEnable(btn_login);
            et_vetify.setText("");
            token = "";
            // Blanks the token of every history entry with this phone, so picking it again clears
            // the code box and falls back to SMS mode.
            for (YxfUserInfo yxfUserInfo : userList) {
                if (yxfUserInfo.mobile.equals(phone)) {
                    yxfUserInfo.setToken("");
                }
            }
        }

        // Automatic login had hidden the panel and removed the dim; both are restored (dim 0.5) so
        // the user can log in by hand.
        if (SDKAppService.isAutomatic) {
            buffAutoLogin = false;
            SDKAppService.isAutomatic = false;
            rl_login_phone.setVisibility(View.VISIBLE);
            getWindow().setDimAmount(0.5f);
        }

        DialogUtil.showDialog(this, msg);
        DialogUtil.delayDismiss(2000);
    }

    void buffDoLogin() {
        LogUtil.getInstance(TAG).business("开始Buff登录");
        // Set first because loginFail, mPhoneLoginCallBack and the save step all read it to pick
        // the buff phone and type.
        SDKAppService.buffLogin = true;
        buttonDisable(mBtn_buff_dologin);
        if (buffAutoLogin) {
            NewLoginNet.callLoginWith_Phone_Token(buffPhone, buffToken, mPhoneLoginCallBack);
        } else {
            boolean exist = Util.checkAppExist(instance, Constants.BUFF_PACKAGE_NAME);
            if (exist) {
                // Launches the external login activity by explicit component with the game id as
                // an int; its answer arrives in onActivityResult with request code 1.
                ComponentName component = new ComponentName(Constants.BUFF_PACKAGE_NAME, "com.anjiu.buff.mvp.ui.activity.SdkLoginActivity");
                Intent intent = new Intent();
                intent.putExtra("gameid", Integer.parseInt(SDKAppService.gameid));
                intent.setComponent(component);
                startActivityForResult(intent, 1);
            } else {
                CollectData.getInstance().collect(this, 1001, 10, "1");
                String msg = "登录失败，未安装Buff app";
                LogUtil.getInstance(TAG).business(msg);
                loginFail(msg);
            }
        }
    }

    void fastLogin() {
        // Records the event and finishes, so only the quick-login screen remains.
        CollectData.getInstance().collect(instance, 1002, 1, null);
        LoginQuickActivity.jump(instance);
        finish();
    }

    void pwdLogin() {

        // Passes the last username login's token and name to the password screen.
        JSONObject jsonObject = TokenKit.getLastLoginInfo(instance, TokenKit.Type.username);

        LoginPwdActivity.jump(instance, jsonObject.optString("token"), jsonObject.optString("username"));
        finish();
    }


    private void setPhonePageData(String phone, String token) {
        // The watchers are already attached, so this plain setText goes through them and copies
        // the raw value into the phone field; the masked form set next is skipped.
        et_phone.setText(phone);

        et_vetify.setText("");

        if (!TextUtils.isEmpty(phone)) {
            setDataByInner(Util.SpiltPhone(phone), "phone");
        }
        // Example: phone "13812345678" with token "abc" shows the masked number and "****", and
        // leaves SMSFlag false, so login uses the token.
        if (TextUtils.isEmpty(token)) {
            SMSFlag = true;

        } else {
            setDataByInner("****", "code");
            SMSFlag = false;
        }

        // 加载用户历史登录信息
        JSONArray jsonArray = TokenKit.getUserInfo(instance);
        if (jsonArray.length() >= 1) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String tempPhone = jsonObject.optString("phone");
                    // Skips entries with no phone and entries saved with the buff type, so buff
                    // logins never appear in the phone history.
                    if (!tempPhone.isEmpty() && !jsonObject.optString("type").equals(TokenKit.Type.buff.name())) {
                        if (accountList.add(tempPhone)) {
                            YxfUserInfo yxfUserInfo = new YxfUserInfo();
                            yxfUserInfo.mobile = tempPhone;
                            yxfUserInfo.date = jsonObject.optLong("date");
                            yxfUserInfo.setToken(jsonObject.optString("token"));
                            userList.add(yxfUserInfo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The selector arrow shows only when at least one phone was collected.
            if (accountList.size() >= 1) {
                iv_userselect.setVisibility(View.VISIBLE);
            }

            // Newest first by date; e.g. dates 200 and 100 sort as 200, then 100.
            Collections.sort(userList, new Comparator<YxfUserInfo>() {
                @Override
                public int compare(YxfUserInfo lhs, YxfUserInfo rhs) {
                    if (lhs.date.longValue() > rhs.date.longValue()) {
                        return -1;
                    } else if (lhs.date.equals(rhs.date)) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    private boolean autoLogin() {
        // Runs only while SDKAppService.isAutomatic is set, and prefers a buff token over a phone
        // token.
        if (SDKAppService.isAutomatic && !TextUtils.isEmpty(buffToken)) {
            LogUtil.getInstance(TAG).business("Buff自动登录");
            rl_login_phone.setVisibility(View.INVISIBLE);
            buffAutoLogin = true;
            //取消背景变暗
            getWindow().setDimAmount(0.0f);
            buffDoLogin();
        } else if (SDKAppService.isAutomatic && !TextUtils.isEmpty(token)) {
            LogUtil.getInstance(TAG).business("手机号Token自动登录");
            rl_login_phone.setVisibility(View.GONE);
            //取消背景变暗
            getWindow().setDimAmount(0.0f);
            // Reuses the login button's handler; setPhonePageData left SMSFlag false for a
            // non-empty token, so the click takes the token path.
            btn_login.performClick();
        } else {
            // Clears the automatic flag when no token is available, so checkAndShowDialog shows
            // dialogs again for manual logins.
            SDKAppService.isAutomatic = false;
            return false;
        }

        return true;
    }


    private void setDataByInner(String data, String type) {
        // Raises the inner flag immediately before setText, so the watcher consumes this one
        // change and the masked text never overwrites the phone field.
        switch (type) {
            case "phone":
                innerPhoneFlag = true;
                et_phone.setText(data);
                break;
            case "code":
                innerVerifyFlag = true;
                et_vetify.setText(data);
                break;
        }

        // Re-checks both buttons against the raw phone field, since the box may show only the
        // masked form.
        showVerifyWithCheck(phone);
        showLoginWithCheck(phone);
    }

    private void dealTimeCount() {
        // 60-second countdown ticking each second; e.g. 59000 ms left shows "59s".
        cdt = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                bt_verify.setEnabled(false);
                bt_verify.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                counterStarted = false;
                // At the end, resend is offered only for a valid 11-character phone; otherwise the
                // button resets to its initial text and stays disabled.
                if (Util.isPhoneRule(phone) && phone.length() == 11) {
                    bt_verify.setText("重新发送");
                    bt_verify.setEnabled(true);
                } else {
                    bt_verify.setText("短信验证码");
                    bt_verify.setEnabled(false);
                }
            }

        };
    }

    /**
     * 手机号登录页 的输入框监听
     */
    private void listenEditext() {
        et_phone.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the phone box while a stored entry is shown (SMSFlag false) wipes both
                // boxes and switches to SMS mode, so a masked number is never edited in place.
                if (hasFocus) {
                    if (!SMSFlag) {
                        SMSFlag = true;
                        et_vetify.setText("");
                        et_phone.setText("");
                    }
                    // The delete icon and the history arrow share a spot: a non-empty box shows
                    // delete, and losing focus brings the arrow back.
                    if (!"".equals(et_phone.getText().toString().trim())) {
                        iv_del.setVisibility(View.VISIBLE);
                        iv_userselect.setVisibility(View.INVISIBLE);
                    }
                } else {
                    iv_del.setVisibility(View.INVISIBLE);
                    if (userList.size() > 0) {
                        iv_userselect.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        et_vetify.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Clearing the boxes here goes through the watchers, which set SMSFlag to
                    // true.
                    if (!SMSFlag) {
                        et_vetify.setText("");
                        et_phone.setText("");
                    }
                }
            }
        });

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A user edit switches to SMS mode and copies the raw text into the phone field,
                // which every later check and request uses.
                if (innerPhoneFlag) {
                    innerPhoneFlag = false;
                } else {
                    SMSFlag = true;
                    phone = s.toString();
                    showVerifyWithCheck(phone);
                    showLoginWithCheck(phone);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_vetify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (innerVerifyFlag) {
                    innerVerifyFlag = false;
                } else {
                    SMSFlag = true;
                    // Code edits only re-check the buttons; the phone field is unchanged.
                    showVerifyWithCheck(phone);
                    showLoginWithCheck(phone);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void showVerifyWithCheck(String phone) {
        // Enabled only for a phone passing the rule while no countdown runs.
        if ((!Util.isPhoneRule(phone)) || counterStarted) {
            bt_verify.setEnabled(false);
        } else {
            bt_verify.setEnabled(true);
        }
    }

    private void showLoginWithCheck(String phone) {
        // Needs exactly four characters in the code box; the "****" placeholder also counts, so
        // token-mode entries enable login.
        if (Util.isPhoneRule(phone) && et_vetify.getText().length() == 4) {
            buttonEnable(btn_login);
        } else {
            buttonDisable(btn_login);
        }
    }

    private void checkAndShowDialog(Context context, String msg) {
        // Suppressed during automatic login because the panel is hidden.
        if (!SDKAppService.isAutomatic) {
            DialogUtil.showDialog(context, msg);
        }
    }

    private void avoidOperate() {
        rl_login_phone.setVisibility(View.GONE);
    }


    private void buttonEnable(Button button) {
        button.setEnabled(true);
    }

    private void buttonDisable(Button button) {
        button.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Clearing both boxes also resets SMSFlag through the watchers, and token is emptied, so
        // the next login must use SMS.
        if (v.getId() == MResource.getIdentifier(instance, "id", "iv_del")) {
            et_phone.setText("");
            et_vetify.setText("");
            token = "";
        } else if (v.getId() == MResource.getIdentifier(instance, "id", "iv_userselect")) {
            if (userList.size() > 0) {
                // Hides the keyboard from both boxes before showing the dropdown, and highlights
                // the username row.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(et_vetify.getWindowToken(), 0);
                rl_username.setBackgroundResource(MResource.getIdentifier(instance, "drawable",
                        "a_sdk_bg_in_edt_whi_yel"));
                userSelect();
            }
        } else if (v.getId() == MResource.getIdentifier(instance, "id", "bt_vetify")) {
            SMSFlag = true;

            sendSms();
            // Clears the code box after starting the send, so a stale code or the "****"
            // placeholder is not submitted.
            et_vetify.setText("");
        } else if (v.getId() == MResource.getIdentifier(instance, "id", "btn_login")) {

            // Same phone checks as sendSms; the code is checked only in SMS mode, since token mode
            // sends no code.
            if (TextUtils.isEmpty(phone)) {
                DialogUtil.toast(this, Tip.PHONE_EMPTY);
                et_phone.requestFocus();
                return;
            }
            boolean rule = Util.isPhoneRule(phone);
            if (!rule || phone.length() != 11) {
                DialogUtil.toast(this, Tip.PHONE_FALSE);
                et_phone.requestFocus();
                return;
            }
            if (SMSFlag) {
                String vetify = et_vetify.getText().toString().trim();
                if (TextUtils.isEmpty(vetify)) {
                    DialogUtil.toast(this, Tip.SEND_CODE_EMPTY);
                    et_vetify.requestFocus();
                    return;
                }
                if (vetify.length() != 4) {
                    DialogUtil.toast(this, Tip.SEND_CODE_LESS);
                    et_vetify.requestFocus();
                    return;
                }
            }
            // Lock, wait dialog and a disabled button together block a second request until
            // loginFail or finish.
            if (!operateFlag) {
                operateFlag = true;
                checkAndShowDialog(instance, Tip.LOGIN_WAIT);
                buttonDisable(btn_login);
                CollectData.getInstance().collect(instance, 1001, 3, phone);
                if (SMSFlag) {
                    // SMS login passes the typed code with false and an empty flag; the buff
                    // result path passes true and a server flag.
                    NewLoginNet.callLoginWith_Phone_SMS(phone, et_vetify.getText().toString(), mPhoneLoginCallBack, false, "");
                } else {
                    NewLoginNet.callLoginWith_Phone_Token(phone, token, mPhoneLoginCallBack);
                }
            }
        } else if (v.getId() == MResource.getIdentifier(instance, "id", "tv_protocol")) {
            // 语音验证码
            CollectData.getInstance().collect(instance, 1001, 6, phone);

            if (!NetworkImpl.isNetWorkConneted(instance)) {
                DialogUtil.toast(instance, Tip.NET_WORSE);
                return;
            }

            if (TextUtils.isEmpty(phone)) {
                DialogUtil.toast(instance, Tip.PHONE_EMPTY);
                et_phone.requestFocus();
                return;
            }
            boolean rule = Util.isPhoneRule(phone);
            if (!rule || phone.length() != 11) {
                DialogUtil.toast(instance, Tip.PHONE_FALSE);
                et_phone.requestFocus();
                return;
            }
            GameSDKApi.getInstance(instance).showVertifyVoiceDialog(sendVerifyListener, instance);
        }
    }

    /**
     * Shared by the phone and buff flows; SDKAppService.buffLogin picks the phone and TokenKit
     * type used for the rest of the login.
     */
    NewPhoneLoginCallBack mPhoneLoginCallBack = new NewPhoneLoginCallBack() {
        @Override
        public void call(NewPhoneLoginBean newLoginBean) {
            if (newLoginBean == null) {
                // For the buff flow, both the null response and the non-zero code record an event
                // before failing.
                if (SDKAppService.buffLogin) {
                    CollectData.getInstance().collect(instance, 1001, 10, "6");
                }
                loginFail(Tip.UNKNOWN_ERROR);
                return;
            }
            switch (newLoginBean.getCode()) {
                case 0:
                    String mobile = SDKAppService.buffLogin ? buffPhone : LoginPhoneActivity.this.phone;
                    String type = SDKAppService.buffLogin ? TokenKit.Type.buff.name() : TokenKit.Type.phone.name();

                    NewPhoneLoginBean.NewPhoneLoginData data = newLoginBean.getData();
                    ArrayList<String> usernames = data.getUsernames();
                    String phoneToken = data.getPhoneToken();

                    // Several usernames go to the account picker with the phone token; a single
                    // one continues straight to the username login.
                    if (usernames.size() > 1) {
                        DialogUtil.dismissDialog();
                        LoginGameSeleAccActivity.jump(instance, phoneToken, mobile, usernames, type);
                        finish();
                    } else {
                        String userName = usernames.get(0);
                        callLoginWith_Phone_UserName_Token(mobile, userName, phoneToken);
                    }
                    break;
                default:
                    if (SDKAppService.buffLogin) {
                        CollectData.getInstance().collect(instance, 1001, 10, "6");
                    }
                    loginFail(newLoginBean.getMessage());
                    break;
            }
        }
    };

    // 通过用户名 用户Token 登录
    void callLoginWith_Phone_UserName_Token(final String mobile, final String userName, final String phoneToken) {
        // Second step: trades a username and phone token for a game session, then publishes the
        // user globally and saves the phone token under the mobile and type.
        NewLoginNet.callLoginWith_Phone_UserName_Token(userName, phoneToken, new NewLoginCallBack() {
            @Override
            public void call(NewLoginBean newLoginBean) {
                if (newLoginBean == null) {
                    loginFail(Tip.UNKNOWN_ERROR);
                    return;
                }
                switch (newLoginBean.getCode()) {
                    case 0:
                        // popupStatus and closeStatus go only to go_saveLoginSuccessData.
                        int popupStatus = newLoginBean.getData().getPopupStatus();
                        int closeStatus = newLoginBean.getData().getCloseStatus();
                        GameUserInfo gameUserInfo = new GameUserInfo();
                        gameUserInfo.gameUserid = newLoginBean.getData().getGameUserid();
                        gameUserInfo.gameUsername = newLoginBean.getData().getGameUsername();
                        YxfUserInfo yxfUserInfo = new YxfUserInfo();
                        yxfUserInfo.username = userName;
                        yxfUserInfo.setToken(newLoginBean.getData().getToken());
                        yxfUserInfo.setCPToken(newLoginBean.getData().getCpToken());
                        SDKAppService.gameUserInfo = gameUserInfo;
                        SDKAppService.yxfUserInfo = yxfUserInfo;
                        // Stores phoneToken, not the game token, so the next visit can log in by
                        // phone token.
                        TokenKit.saveUserInfo(instance, userName, mobile, phoneToken, SDKAppService.buffLogin ? TokenKit.Type.buff : TokenKit.Type.phone);

                        if (SDKAppService.buffLogin) {
                            CollectData.getInstance().collect(instance, 1001, 10, "0");
                        }

                        GameSDKApi.go_saveLoginSuccessData(instance, popupStatus, closeStatus);

                        // finish comes before dismissDialog. avoidOperate then hides the panel so
                        // nothing shows while the activity closes.
                        finish();
                        DialogUtil.dismissDialog();
                        avoidOperate();
                        break;
                    default:
                        loginFail(newLoginBean.getMessage());
                        break;
                }
            }
        });
    }

    // 发送验证码
    private void sendSms() {

        // Phone must be non-empty, pass the rule and be exactly 11 characters before any request
        // is made.
        if (TextUtils.isEmpty(phone)) {
            DialogUtil.toast(instance, Tip.PHONE_EMPTY);
            et_phone.requestFocus();
            return;
        }
        boolean rule = Util.isPhoneRule(phone);
        if (!rule || phone.length() != 11) {
            DialogUtil.toast(instance, Tip.PHONE_FALSE);
            et_phone.requestFocus();
            return;
        }
        // The wait dialog shown here is dismissed in sendcodeAsyTask's onPostExecute.
        DialogUtil.showDialog(instance, Tip.SEND_CODE);
        CollectData.getInstance().collect(instance, 1001, 5, phone);

        new sendcodeAsyTask(phone).execute();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops onTick from touching views after the activity is destroyed.
        if (cdt != null) {
            cdt.cancel();
            counterStarted = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Reports error code 1 to the listener when the user backs out.
        LoginErrorMsg errorMsg = new LoginErrorMsg(1, "点击了返回键");
        loginListener.loginError(errorMsg);
        finish();
    }

    /**
     * Sends the SMS code request off the main thread and starts the resend countdown on success.
     */
    private class sendcodeAsyTask extends AsyncTask<Void, Void, ResultCode> {
        String usertelephone;

        public sendcodeAsyTask(String usertelephone) {
            this.usertelephone = usertelephone;
        }

        @Override
        protected ResultCode doInBackground(Void... params) {
            ResultCode code = null;
            try {
                // Sends {"mobile": number} as a JSON string; a JSONException leaves the result
                // null.
                JSONObject jsonStr = new JSONObject();
                jsonStr.put("mobile", usertelephone);
                code = GetDataImpl.getInstance(instance).getMobileSms(jsonStr.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return code;
        }

        @Override
        protected void onPostExecute(ResultCode code) {
            super.onPostExecute(code);
            try {
                DialogUtil.dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result, from a JSON error or from getMobileSms, shows the network toast and
            // starts no countdown.
            if (code == null) {
                DialogUtil.toast(instance, Tip.NET_WORSE);
                return;
            }
            // The server message is toasted only while DialogUtil.flag is false.
            if (!DialogUtil.flag) {
                DialogUtil.toast(instance, code.message);
            }

            // Only code 0 starts the 60-second countdown and locks the verify button.
            if (code.code == 0) {

                cdt.start();
                counterStarted = true;
                bt_verify.setEnabled(false);
            }
        }
    }

    private void userSelect() {
        // The adapter and popup are built on the first open only; later opens just refresh the
        // list. The popup takes et_phone's width at that first open.
        if (pw_adapter == null) {
            pw_adapter = new PwAdapter();
        }
        int pwidth = et_phone.getWidth();
        if (pw_select_user == null) {


            View view = LayoutInflater.from(instance).inflate(
                    MResource.getLayoutID(instance, "a_sdk_edit_list"), null);
            MyMaxHeightListView lv_pw = view.findViewById(MResource
                    .getIdentifier(instance, "id", "lv_pw"));
            lv_pw.setListViewHeight(DimensionUtil.dip2px(instance, 120));
            lv_pw.setCacheColorHint(0);
            lv_pw.setAdapter(pw_adapter);
            lv_pw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterview, View view, int position,
                                        long row) {
                    pw_select_user.dismiss();
                    String phone = userList.get(position).mobile;
                    et_phone.clearFocus();
                    et_vetify.clearFocus();
                    // Selecting an entry switches to token mode and stores its raw phone and token
                    // before the masked text is written.
                    SMSFlag = false;
                    LoginPhoneActivity.this.phone = phone;
                    token = userList.get(position).getToken();

                    setDataByInner(Util.SpiltPhone(phone), "phone");
                    setDataByInner("****", "code");
                    // An entry without a token clears the placeholder; the watcher then sets
                    // SMSFlag back to true, so the user must enter a code.
                    if (token.isEmpty()) {
                        et_vetify.setText("");
                    }
                }
            });
            // A focusable popup, so outside touches and back dismiss it, which runs the restore
            // listener below.
            pw_select_user = new PopupWindow(view, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            pw_select_user.setBackgroundDrawable(new ColorDrawable(0));
            pw_select_user.setContentView(view);
            pw_select_user.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    iv_userselect.setImageResource(MResource.getIdentifier(instance, "drawable",
                            "a_sdk_down_arrow"));
                    rl_username.setBackgroundResource(MResource.getIdentifier(instance, "drawable",
                            "a_sdk_bt_in_edt_whi"));
                }

            });
        } else {
            pw_adapter.notifyDataSetChanged();
        }

        // Drops the list below the phone box, shifted 6 px up, and flips the arrow to the up
        // state.
        pw_select_user.showAsDropDown(et_phone, 0, -6);
        iv_userselect.setImageResource(MResource.getIdentifier(instance, "drawable",
                "a_sdk_down_up"));
    }

    /**
     * Rows are read straight from userList, so any change to that list needs notifyDataSetChanged.
     */
    private class PwAdapter extends BaseAdapter {
        private ImageView iv_delete;

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(instance).inflate(
                        MResource.getLayoutID(instance, "a_sdk_edit_list_item"), null);
            }
            TextView tv = convertView.findViewById(MResource.getIdentifier(instance,
                    "id", "tv_username"));
            iv_delete = convertView.findViewById(MResource.getIdentifier(instance,
                    "id", "ib_delete"));
            iv_delete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // If the removed entry is the number currently in the phone box, both boxes
                    // are cleared first.
                    if (et_phone.getText().toString().trim()
                            .equals(userList.get(position).mobile)) {
                        et_phone.setText("");
                        et_vetify.setText("");
                    }
                    // Removes the entry from userList only; accountList and the stored history are
                    // left as they are.
                    userList.remove(position);
                    if (pw_adapter != null) {
                        pw_adapter.notifyDataSetChanged();
                    }
                    // When the last entry goes, the arrow is hidden and the popup closed.
                    if (userList.size() <= 0) {
                        iv_userselect.setVisibility(View.INVISIBLE);
                        pw_select_user.dismiss();
                    }
                }
            });

            // Masks the middle of the number; e.g. "13812345678" becomes "138****5678".
            tv.setText(userList.get(position).mobile.substring(0, 3) + "****"
                    + userList.get(position).mobile.substring(7));

            return convertView;
        }
    }
}
