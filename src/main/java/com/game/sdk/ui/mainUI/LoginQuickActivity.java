/*
 * Runs the quick-account screen. On creation a background task asks the server for a generated
 * account name and puts it in the read-only account field. The login button sends that account and
 * the typed password (or the field's hint when the password is empty) in a second background task.
 * On success that task stores the session in SDKAppService static fields and TokenKit, then opens
 * LoginQuickResultActivity. The shared operateFlag guards the top-bar buttons and the login button
 * against repeated taps, and only registerError clears it again.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.domain.GameUserInfo;
import com.game.sdk.domain.NewLoginBean;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.YxfUserInfo;
import com.game.sdk.task.CollectData;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.LoginTopBar;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.SpUtil;
import com.game.sdk.util.Tip;
import com.game.sdk.util.TokenKit;
import com.game.sdk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号快速登录（一键登录）
 */

public class LoginQuickActivity extends Activity implements View.OnClickListener {

    private static final String TAG = LoginQuickActivity.class.getSimpleName();
    /**
     * Holds this activity so the anonymous listeners and inner AsyncTasks can use it as their
     * Context.
     */
    private Activity instance;

    private EditText et_account;
    private EditText et_pwd;
    private Button btn_login;
    private ImageView iv_del;
    private RelativeLayout mainLayout;
    private TextView tv_protocol;
    /**
     * Set true when a navigation or login request starts; it blocks further taps until
     * registerError resets it after a failed login.
     */
    private boolean operateFlag; // 操作标记
    private TextView mStrong;  //密码强度
    private ImageView mStrong_pro;  //密码强度

    /**
     * Starts the screen with no extras, because the account name comes from the server call in
     * initData, not from the caller.
     */
    public static void jump(Context context) {
        Intent intent = new Intent(context, LoginQuickActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameSDKApi.setOrientation(this);
        setContentView(MResource.getLayoutID(this, "a_sdk_activity_login_quick"));
        instance = this;
        // 透明顶部
        GameSDKApi.getInstance(instance).getWindow(instance, 20);
        // initView must run first so et_account exists when QuickLoginAsyTask writes the server's
        // username into it.
        initView();
        initData();
    }

    private void initView() {
        // Only the first two views returned by the top bar get handlers below: index 0 for phone
        // login and index 1 for account-password login.
        View[] views = LoginTopBar.top_bar(instance, 3);
        et_account = findViewById(MResource.getIdentifier(instance, "id", "et_account"));
        // The account field takes no typing or focus, so its text only ever comes from the server
        // result or from the delete icon clearing it.
        et_account.setEnabled(false);
        et_account.setFocusable(false);
        et_account.setKeyListener(null);
        //密码强度
        mStrong_pro = findViewById(MResource.getIdentifier(instance, "id", "yxf_pwd_strong_pro"));
        // Both strength views stay hidden until the password watcher sees non-blank text.
        mStrong_pro.setVisibility(View.INVISIBLE);
        mStrong = findViewById(MResource.getIdentifier(instance, "id", "yxf_pwd_strong"));
        mStrong.setVisibility(View.INVISIBLE);

        et_pwd = findViewById(MResource.getIdentifier(instance, "id", "et_pwd"));
        btn_login = findViewById(MResource.getIdentifier(instance, "id", "btn_login"));
        iv_del = findViewById(MResource.getIdentifier(instance, "id", "iv_del"));
        mainLayout = findViewById(MResource.getIdentifier(instance, "id", "rl_login_register"));
        tv_protocol = findViewById(MResource.getIdentifier(instance, "id", "tv_protocol"));
        tv_protocol.setText(Html.fromHtml("<u>游戏fan平台用户服务协议</u>"));
        btn_login.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
        listenEditext();

        //手机一键登录
        views[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!operateFlag) {
                    operateFlag = true;
                    Util.jumpPhonePage(instance);
                }
            }
        });

        // 账号密码登录
        views[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!operateFlag) {
                    operateFlag = true;
                    // Reads the last username-type login record and passes its token and username
                    // to the password page; optString yields an empty string for a missing key.
                    // This screen then finishes.
                    JSONObject json = TokenKit.getLastLoginInfo(instance, TokenKit.Type.username);
                    LoginPwdActivity.jump(instance, json.optString("token"), json.optString("username"));
                    finish();
                }
            }
        });

    }

    private void initData() {
        // Fetches the generated account name; no progress dialog is shown for this request.
        new QuickLoginAsyTask().execute();
    }

    private void listenEditext() {
        GameSDKApi.getInstance(instance).focusEt(et_pwd);
        et_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!"".equals(et_account.getText().toString().trim())) {
                        iv_del.setVisibility(View.VISIBLE);
                    }
                } else {
                    iv_del.setVisibility(View.INVISIBLE);
                }
            }
        });
        et_account.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!"".equals(s.toString())) {
                    if (et_account.isFocused()) {
                        iv_del.setVisibility(View.VISIBLE);
                    }
                    // The login button is enabled only when both trimmed texts are longer than
                    // five characters: account "abc123" (6) with password "12345" (5) keeps it
                    // disabled.
                    if (!"".equals(et_pwd.getText().toString().trim()) &&
                            et_pwd.getText().toString().trim().length() > 5
                            && s.toString().trim().length() > 5) {
                        btn_login.setEnabled(true);
                    } else {
                        btn_login.setEnabled(false);
                    }
                } else {
                    iv_del.setVisibility(View.INVISIBLE);
                    // 按钮不可点击
                    btn_login.setEnabled(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Mirrors the account watcher's rule from the password side, so the button state
                // is right whichever field changes last.
                if (!"".equals(s.toString().trim())
                        && !"".equals(et_account.getText().toString().trim())) {
                    String pwd_ = s.toString().trim();
                    if (pwd_.length() > 5 && et_account.getText().toString().trim().length() > 5) {
                        btn_login.setEnabled(true);
                    } else {
                        btn_login.setEnabled(false);
                    }
                } else {
                    // 按钮不可点击
                    btn_login.setEnabled(false);
                }
                // The strength label is recomputed from the trimmed password on every change.
                String pwd_ = et_pwd.getText().toString().trim();
                if (pwd_.length() > 0) {
                    mStrong.setVisibility(View.VISIBLE);
                    mStrong_pro.setVisibility(View.VISIBLE);
                    String strength = LoginQuickActivity.checkPasswordStrength(pwd_);
                    mStrong.setText(strength);

                    // Maps the strength word to a code "0", "1" or "2" in pwd_. The second switch
                    // then picks the bar drawable and text colour for that code.
                    switch (strength) {
                        case "强":
                            pwd_ = "0";
                            break;
                        case "中":
                            pwd_ = "1";
                            break;
                        case "弱":
                            pwd_ = "2";
                            break;

                    }
                    switch (pwd_) {
                        case "0":
                            mStrong_pro.setBackgroundResource(MResource.getIdentifier(instance, "drawable", "a_sdk_strong_green"));
                            mStrong.setTextColor(MResource.getColorInt(instance, "yxf_sdk_green"));
                            break;
                        case "1":
                            mStrong.setTextColor(MResource.getColorInt(instance, "yxf_sdk_bt_yel"));
                            mStrong_pro.setBackgroundResource(MResource.getIdentifier(instance, "drawable", "a_sdk_strong_yellow"));
                            break;
                        case "2":
                            mStrong_pro.setBackgroundResource(MResource.getIdentifier(instance, "drawable", "a_sdk_strong_red"));
                            mStrong.setTextColor(MResource.getColorInt(instance, "yxf_sdk_orange"));
                            break;
                    }

                } else {
                    mStrong.setVisibility(View.INVISIBLE);
                    mStrong_pro.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // View ids are compared with ids looked up by name at runtime, because MResource resolves
        // the resources.
        if (v.getId() == MResource.getIdentifier(instance, "id", "iv_del")) {
            et_account.setText("");
            et_pwd.setText("");
        } else if (v.getId() == MResource.getIdentifier(instance, "id", "btn_login")) {
            String account = et_account.getText().toString().trim();
            // An empty account means the server fetch failed or has not returned yet.
            if (TextUtils.isEmpty(account)) {
                DialogUtil.toast(this, Tip.USERNAME_EMPTY);
                et_account.requestFocus();
            } else {
                String pwd = et_pwd.getText().toString().trim();
                // When the password is left empty, the password field's hint text is sent as the
                // password instead.
                if (TextUtils.isEmpty(pwd)) {
                    pwd = et_pwd.getHint().toString().trim();
                }

                // The button is disabled and a progress dialog shown before the request starts.
                // onPostExecute dismisses the dialog, and registerError re-enables the button on
                // failure.
                if (!operateFlag) {
                    operateFlag = true;
                    CollectData.getInstance().collect(instance, 1002, 4, null);
                    // 按钮不可点击
                    btn_login.setEnabled(false);
                    DialogUtil.showDialog(instance, "正在注册中...");
                    new UserLoginAccountAsyTask(account, pwd).execute();
                }
            }
        } else if (v.getId() == MResource.getIdentifier(instance, "id", "tv_protocol")) {
            CollectData.getInstance().collect(instance, 1002, 3, null);
            // The agreement page opens only when a network connection is reported.
            if (!NetworkImpl.isNetWorkConneted(instance)) {
                DialogUtil.toast(instance, Tip.NET_WORSE);
            } else {
                FloatWebActivity.Settings settings = FloatWebActivity.Settings.create()
                        .isCenter("protocol");
                FloatWebActivity.jump(instance, "http://web.sdk.example/#/potocol", settings, true);
            }
        }
    }


    /**
     * 检测密码强度
     */
    public static String checkPasswordStrength(String passwordStr) {
        // Strong means 10–16 ASCII letters and digits with at least one lowercase, one uppercase
        // and one digit. Medium is the same rule with 6–16 characters. Anything else is weak:
        // "Abcdef1234" is strong, "Abc123" is medium, and "abc123456" (no uppercase) and "Abc123!"
        // (a symbol) are weak.
        String regexT = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[a-zA-Z\\d]{10,16}$";   //强
        String regexS = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[a-zA-Z\\d]{6,16}$";  //中

        if (passwordStr.matches(regexT)) {

            return "强";
        } else if (passwordStr.matches(regexS)) {

            return "中";
        } else {
            return "弱";
        }
    }

    /**
     * 快速账号登录任务
     */
    public class UserLoginAccountAsyTask extends AsyncTask<Void, Void, NewLoginBean> {
        /**
         * Account and password are captured at click time, so later edits do not change the
         * request.
         */
        private String account;
        private String pwd;

        public UserLoginAccountAsyTask(String username, String passwd) {
            this.account = username;
            this.pwd = passwd;
        }

        @Override
        protected NewLoginBean doInBackground(Void... params) {
            NewLoginBean bean = null;
            try {
                JSONObject jsonStr = new JSONObject();
                jsonStr.put("username", account);
                jsonStr.put("password", pwd);
                // When checkAndUpdateBuffInfo returns true, the channel and app-user id from
                // preLoadBuffInfo are added to the request and saved through SpUtil.
                if(Util.checkAndUpdateBuffInfo(instance)){
                    jsonStr.put("fanChannel", SDKAppService.preLoadBuffInfo.getFanChannel());
                    jsonStr.put("buffAppUserId", SDKAppService.preLoadBuffInfo.getAppUserId());
                    SpUtil.saveBuffInfo(instance,SDKAppService.preLoadBuffInfo.getFanChannel(),SDKAppService.preLoadBuffInfo.getAppUserId());
                }
                // fastLogin and agentName are added only when a preloaded token is present.
                if(Util.hasPreLoadBuffToken()){
                    int fastLogin = SDKAppService.preLoadBuffToken.getData().getFastLogin();
                    jsonStr.put("fastLogin", fastLogin);
                    String agentName = SDKAppService.preLoadBuffToken.getData().getAgentName();
                    jsonStr.put("agentName", agentName);
                }
                String response = GetDataImpl.getInstance(instance).quickLogin(jsonStr.toString());
                bean = NewLoginBean.parseJson(response);

            } catch (JSONException e) {
                DialogUtil.dismissDialog();
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(NewLoginBean result) {
            super.onPostExecute(result);

            DialogUtil.dismissDialog();

            // A null result gives the network tip, code 0 means success, and any other code shows
            // the server's message. Both failure paths go through registerError.
            if (result == null) {
                registerError(Tip.NET_WORSE);
            } else if (result.getCode() == 0) {
                // 保存登录记录
                CollectData.getInstance().collect(instance, 1001, 1, account);

                Intent intent = new Intent(instance, LoginQuickResultActivity.class);
                // popupStatus and closeStatus are forwarded so the result screen can pass them to
                // go_saveLoginSuccessData.
                final int popupStatus = result.getData().getPopupStatus();
                int closeStatus = result.getData().getCloseStatus();

                final GameUserInfo gameUserInfo = new GameUserInfo();
                gameUserInfo.gameUserid = result.getData().getGameUserid();
                gameUserInfo.gameUsername = result.getData().getGameUsername();
                YxfUserInfo yxfUserInfo = new YxfUserInfo();
                yxfUserInfo.username = account;
                yxfUserInfo.setToken(result.getData().getToken());
                yxfUserInfo.setCPToken(result.getData().getCpToken());
                // The session is kept in SDKAppService static fields, and the token is saved
                // through TokenKit under the username type with an empty second field.
                SDKAppService.gameUserInfo = gameUserInfo;
                SDKAppService.yxfUserInfo = yxfUserInfo;
                TokenKit.saveUserInfo(instance, account, "", yxfUserInfo.getToken(), TokenKit.Type.username);

                intent.putExtra("popupStatus", popupStatus);
                intent.putExtra("closeStatus", closeStatus);
                intent.putExtra("acc", account);
                startActivity(intent);
                finish();
                // Hides the main layout while the activity finishes, so nothing on it can be
                // tapped again.
                avoidOperate();
            } else {
                registerError(result.getMessage());
            }
        }

    }

    /**
     * Undoes what the login click set up: it clears the guard flag and re-enables the button so
     * the user can retry.
     */
    private void registerError(String tip) {
        operateFlag = false;
        btn_login.setEnabled(true);
        DialogUtil.toast(instance, tip);
    }

    private void avoidOperate() {
        mainLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 快速账号一键登录
     */
    public class QuickLoginAsyTask extends AsyncTask<Void, Void, ResultCode> {


        @Override
        protected ResultCode doInBackground(Void... params) {
            ResultCode bean = null;
            try {
                // The request body carries only the parameters added by
                // GetDataImpl.addCommonParam.
                JSONObject jsonObject = GetDataImpl.addCommonParam(new JSONObject());
                bean = GetDataImpl.getInstance(instance).quickAccountPwd(jsonObject.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            // Any exception from dismissing the dialog is caught, so the result is still handled.
            try {
                DialogUtil.dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == null) {
                DialogUtil.toast(instance, Tip.NET_WORSE);
            } else if (result.code == 0) {
                // Setting the text fires the account TextWatcher, which re-evaluates whether the
                // login button is enabled.
                et_account.setText(result.username);
            } else {
                // The server message is toasted only while DialogUtil.flag is false.
                if (!DialogUtil.flag) {
                    DialogUtil.toast(instance, result.message);
                }
            }
        }

    }

}
