/*
 * Password recovery in two stages. btn_next looks up the typed account; on success, showWays
 * stores the reply in account, locks the account field and shows the phone section, the email
 * section, or both. The SMS, phone-reset and email-reset buttons then read account for the
 * username and contact, which only a successful lookup sets. Every request runs through Step,
 * which dismisses the shared progress dialog and shows the network tip on a null result. A
 * successful reset opens LoginPwdActivity with the username filled in.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.bean.ForgetPasswdBean;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.Tip;
import com.game.sdk.util.ToastUtils;
import com.game.sdk.util.Util;

import org.json.JSONObject;

/**
 * 忘记密码：输入账号后，通过绑定的手机（短信验证码 + 新密码）或邮箱找回
 */
public class ForgetChoseActivity extends Activity implements View.OnClickListener {

    /**
     * Same object as this; kept so the anonymous Step classes can refer to the activity.
     */
    private Activity instance;
    private EditText et_account, et_vetify, et_pwd;
    private View rl_phone, rl_email;
    /**
     * Null until showWays accepts a lookup; from then on, body takes the username from here
     * instead of the edit text.
     */
    private ForgetPasswdBean account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameSDKApi.setOrientation(this);
        setContentView(MResource.getLayoutID(this, "a_sdk_activity_forget_chose"));
        instance = this;
        GameSDKApi.getInstance(instance).getWindow(instance, 20);
        et_account = findViewById(id("et_account"));
        et_vetify = findViewById(id("et_vetify"));
        et_pwd = findViewById(id("et_pwd"));
        rl_phone = findViewById(id("rl_phone"));
        rl_email = findViewById(id("rl_email"));
        findViewById(id("btn_next")).setOnClickListener(this);
        findViewById(id("bt_vetify")).setOnClickListener(this);
        findViewById(id("btn_reset_phone")).setOnClickListener(this);
        findViewById(id("btn_reset_email")).setOnClickListener(this);
    }

    /**
     * Resolves a view id by name in the host package, since the layout itself is loaded through
     * MResource by name.
     */
    private int id(String name) {
        return MResource.getIdentifier(instance, "id", name);
    }

    /** 子线程请求，主线程处理结果 */
    private abstract class Step<T> extends AsyncTask<String, Void, T> {
        @Override
        protected void onPostExecute(T result) {
            // Dismissed for every step, although only the lookup step shows a dialog.
            DialogUtil.dismissDialog();
            if (result == null) {
                DialogUtil.toast(instance, Tip.NET_WORSE);
            } else {
                done(result);
            }
        }

        abstract void done(T result);
    }

    /**
     * Starts with username, then adds the arguments in pairs as key then value; for example,
     * body("mobile", "m", "code", "c") gives {"username":u,"mobile":"m","code":"c"}.
     */
    private String body(String... keyValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", account == null ? et_account.getText().toString().trim() : account.getUsername());
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name at click time rather than being constants, so an if-chain is
        // used instead of a switch.
        if (v.getId() == id("btn_next")) {
            if (TextUtils.isEmpty(et_account.getText().toString().trim())) {
                DialogUtil.toast(instance, Tip.USERNAME_EMPTY);
                return;
            }
            // Only this step shows the progress dialog; Step's onPostExecute closes it.
            DialogUtil.showDialog(instance, "正在查询账号...");
            new Step<ForgetPasswdBean>() {
                @Override
                protected ForgetPasswdBean doInBackground(String... params) {
                    return GetDataImpl.getInstance(instance).ForGetPas(params[0]);
                }

                @Override
                void done(ForgetPasswdBean bean) {
                    showWays(bean);
                }
            }.execute(body());
        } else if (v.getId() == id("bt_vetify")) {
            // No input check and no progress dialog here; the mobile comes from the looked-up
            // account.
            new Step<ResultCode>() {
                @Override
                protected ResultCode doInBackground(String... params) {
                    return GetDataImpl.getInstance(instance).getPwdSms(params[0]);
                }

                @Override
                void done(ResultCode result) {
                    // The server message is shown whether or not the SMS was sent.
                    DialogUtil.toast(instance, result.message);
                }
            }.execute(body("mobile", account.getMobile()));
        } else if (v.getId() == id("btn_reset_phone")) {
            String code = et_vetify.getText().toString().trim();
            String pwd = et_pwd.getText().toString().trim();
            // The code is checked before the password, so only the first missing field is
            // reported.
            if (TextUtils.isEmpty(code)) {
                DialogUtil.toast(instance, Tip.SEND_CODE_EMPTY);
            } else if (TextUtils.isEmpty(pwd)) {
                DialogUtil.toast(instance, Tip.PASSWORD_EMPTY);
            } else {
                new Step<ResultCode>() {
                    @Override
                    protected ResultCode doInBackground(String... params) {
                        return GetDataImpl.getInstance(instance).ForGetPasByPhone(params[0]);
                    }

                    @Override
                    void done(ResultCode result) {
                        // On success the phone path shows the fixed reset tip.
                        reset(result, Tip.PASSWORD_RESET_SUCC);
                    }
                }.execute(body("mobile", account.getMobile(), "code", code, "password", pwd));
            }
        } else if (v.getId() == id("btn_reset_email")) {
            new Step<ResultCode>() {
                @Override
                protected ResultCode doInBackground(String... params) {
                    return GetDataImpl.getInstance(instance).ForGetPasByEmail(params[0]);
                }

                @Override
                void done(ResultCode result) {
                    // On success the email path shows the server message instead of a fixed tip.
                    reset(result, result.message);
                }
            }.execute(body("email", account.getEmail()));
        }
    }

    /** 显示账号可用的找回方式 */
    private void showWays(ForgetPasswdBean bean) {
        boolean phone = !TextUtils.isEmpty(bean.getMobile());
        boolean email = !TextUtils.isEmpty(bean.getEmail());
        // The lookup is rejected when the code is non-zero or the account has neither phone nor
        // email; the popupWindow text is preferred over message when it is not empty.
        if (bean.getCode() != 0 || (!phone && !email)) {
            DialogUtil.toast(instance, TextUtils.isEmpty(bean.getPopupWindow()) ? bean.getMessage() : bean.getPopupWindow());
            return;
        }
        // Saved only on acceptance, so a failed lookup leaves the screen at the first stage and
        // lets the user retry with another name.
        account = bean;
        et_account.setEnabled(false);
        // Each section shows only when its contact exists; for example, an account with only an
        // email hides the phone section.
        rl_phone.setVisibility(phone ? View.VISIBLE : View.GONE);
        rl_email.setVisibility(email ? View.VISIBLE : View.GONE);
        if (phone) {
            ((TextView) findViewById(id("tv_mobile"))).setText(Util.SpiltPhone(bean.getMobile()));
        }
        if (email) {
            ((TextView) findViewById(id("tv_email"))).setText(Util.SpiltEmail(bean.getEmail()));
        }
    }

    /** 找回成功后回到账号登录 */
    private void reset(ResultCode result, String tip) {
        // A non-zero code keeps the user on this screen with the server message.
        if (result.code != 0) {
            DialogUtil.toast(instance, result.message);
            return;
        }
        ToastUtils.showToast(instance, tip);
        // Opens password login with an empty first argument and the recovered username.
        LoginPwdActivity.jump(instance, "", account.getUsername());
        finish();
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen; password login then opens with both fields empty.
        super.onBackPressed();
        LoginPwdActivity.jump(instance, "", "");
    }
}
