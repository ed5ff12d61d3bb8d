/*
 * Shows an account-and-password login screen that can also sign in with a token saved for an
 * account used before. Callers start it through jump with "token" and "username" extras. initData
 * fills the fields and loads the saved accounts from TokenKit, newest first; in automatic mode
 * with a token, it hides the form and clicks login itself. Shared flags steer each attempt:
 * passwdFlag chooses the typed password or the saved token, innerFlag marks program-made password
 * fills so the watcher ignores them, and operateFlag blocks repeated taps until loginFail clears
 * it. mLoginCallBack stores the session and closes the screen on code 0; any other result goes to
 * loginFail, which drops the token and falls back to password entry.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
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
import com.game.sdk.domain.GameUserInfo;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.NewLoginBean;
import com.game.sdk.domain.NewLoginCallBack;
import com.game.sdk.domain.YxfUserInfo;
import com.game.sdk.task.CollectData;
import com.game.sdk.task.NewLoginNet;
import com.game.sdk.ui.weight.MyMaxHeightListView;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.LoginTopBar;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.Tip;
import com.game.sdk.util.TokenKit;
import com.game.sdk.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginPwdActivity extends Activity implements View.OnClickListener {

    /**
     * 登录界面中的控件
     */
    private EditText et_account, et_pwd;
    private ImageView iv_userselect, iv_del;
    private Button bt_forget, btn_login;
    private Activity instance;
    private RelativeLayout rl_username;
    /**
     * True means the login sends the typed password; false means it sends the saved token. It
     * starts false and becomes true once the user changes the password field or no token is
     * available.
     */
    private boolean passwdFlag;
    /**
     * username follows every edit of the account field, untrimmed; passwd is only updated by real
     * user edits, never by the masked fill.
     */
    private String token, username, passwd;
    private static final String TAG = "-----用户名登陆Activity-----";
    /**
     * Saved accounts read from TokenKit, sorted newest date first, shown by the drop-down list and
     * changed in place by its delete buttons and by loginFail.
     */
    private List<YxfUserInfo> userList = new ArrayList<YxfUserInfo>();
    private PopupWindow pw_select_user;
    private PwAdapter pw_adapter;
    /**
     * Set before any navigation or login request so further taps do nothing; only loginFail clears
     * it, since on success or navigation the activity finishes.
     */
    private boolean operateFlag;
    /**
     * The visible form; it is hidden during automatic login and after success, so the user sees
     * only the dialog.
     */
    private View rl_login_pwd;
    /**
     * Set just before the program writes the password field; the password watcher clears it on the
     * next change and skips that change, so it does not count as user input.
     */
    private boolean innerFlag;

    /**
     * 跳转方法
     *
     * @param context
     * @param token
     * @param username
     */
    public static void jump(Context context, String token, String username) {
        // The extra keys must match the ones initData reads back.
        Intent intent = new Intent(context, LoginPwdActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置横竖屏
        GameSDKApi.setOrientation(this);

        setContentView(MResource.getLayoutID(this, "a_sdk_activity_login_pwd"));
        instance = this;

        // Window setup runs after setContentView so it applies to the inflated layout; the meaning
        // of 20 is defined inside GameSDKApi.
        GameSDKApi.getInstance(instance).getWindow(instance,
                20);

        initView();
        initData();

    }

    /**
     * 初始化控件
     */
    private void initView() {

        // views is indexed by position: 0 goes to the phone login page, and 2 records event 1002
        // and switches to quick login.
        View[] views = LoginTopBar.top_bar(instance, 2);
        rl_login_pwd = findViewById(MResource.getIdentifier(instance, "id",
                "rl_login_pwd"));
        et_account = findViewById(MResource.getIdentifier(instance,
                "id", "et_account"));

        et_pwd = findViewById(MResource.getIdentifier(instance,
                "id", "et_pwd"));
        iv_userselect = findViewById(MResource.getIdentifier(
                instance, "id", "iv_userselect"));
        iv_del = findViewById(MResource.getIdentifier(instance,
                "id", "iv_del"));
        bt_forget = findViewById(MResource.getIdentifier(instance,
                "id", "bt_forget"));
        btn_login = findViewById(MResource.getIdentifier(instance,
                "id", "btn_login"));

        rl_username = findViewById(MResource.getIdentifier(
                instance, "id", "rl_username"));

        iv_userselect.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        bt_forget.setOnClickListener(this);
        btn_login.setOnClickListener(this);

        views[0].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The guard keeps a double tap from opening the target page twice.
                if (!operateFlag) {
                    operateFlag = true;
                    Util.jumpPhonePage(instance);
                }

            }
        });

        views[2].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!operateFlag) {
                    operateFlag = true;

                    CollectData.getInstance().collect(instance,
                            1002,
                            1, null);
                    LoginQuickActivity.jump(instance);
                    // Finishing keeps this screen off the back stack once the user has switched to
                    // quick login.
                    finish();
                }

            }
        });

        listenEditext();

    }

    /**
     * 初始化输入框数据
     */
    private void initData() {
        // With no username there is nothing to prefill, so the screen works as a plain password
        // form and the saved-account list stays empty.
        username = getIntent().getStringExtra("username");
        token = getIntent().getStringExtra("token");
        if (TextUtils.isEmpty(username)) {
            passwdFlag = true;
        } else {
            et_account.setText(username);
            // The password field shows a mask instead of a real password, because a stored token
            // is what will be sent; innerFlag keeps passwdFlag false during this fill.
            setDataByInner("******", "passwd");
            if (TextUtils.isEmpty(token)) {
                // Without a token the mask is cleared again; this edit is not inner, so the
                // watcher itself also sets passwdFlag true and passwd to empty.
                et_pwd.setText("");
                passwdFlag = true;
            }
            JSONArray jsonArray = TokenKit.getUserInfo(instance);
            if (jsonArray.length() >= 1) {
                iv_userselect.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Entries with no username are skipped, so the list holds only accounts that
                    // can be selected.
                    if (!jsonObject.optString("username").isEmpty()) {
                        YxfUserInfo yxfUserInfo = new YxfUserInfo();
                        yxfUserInfo.username = jsonObject.optString("username");
                        yxfUserInfo.date = jsonObject.optLong("date");
                        yxfUserInfo.setToken(jsonObject.optString("token"));
                        userList.add(yxfUserInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 降序排列
            Collections.sort(userList, new Comparator<YxfUserInfo>() {

                public int compare(YxfUserInfo first, YxfUserInfo second) {
                    // Arguments are reversed to sort in descending order: an entry with date 200
                    // comes before one with date 100, so the most recent account is first.
                    return second.date.compareTo(first.date);
                }
            });

            // Automatic login needs a token; the form is hidden and the dim removed so only the
            // wait state shows, and a failure restores both in loginFail.
            if (SDKAppService.isAutomatic && !TextUtils.isEmpty(token)) {
                rl_login_pwd.setVisibility(View.GONE);
                LoginPwdActivity.this.getWindow().setDimAmount(0.0f);
                btn_login.performClick();
            }

        }
    }

    /**
     * 程序内部填充输入框，此次文本变化不视为用户输入
     */
    private void setDataByInner(String data, String type) {
        // Only the "passwd" type does anything; any other type is ignored with no change.
        switch (type) {
            case "passwd":
                innerFlag = true;
                et_pwd.setText(data);
                break;
            default:
                break;
        }
    }

    /**
     * 监听EditText中是否有文本输入
     */
    private void listenEditext() {
        et_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When a token login is pending, entering the account field wipes the masked
                // password, and the watcher then switches to password mode, because the user may
                // now type a different account.
                if (hasFocus) {
                    if (!passwdFlag) {
                        et_pwd.setText("");
                    }

                    if (!"".equals(et_account.getText().toString().trim())) {
                        iv_del.setVisibility(View.VISIBLE);
                        // The delete icon and the account selector take turns: delete while
                        // editing a non-empty field, selector when focus leaves and saved accounts
                        // exist.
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

        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing the password field in token mode clears the mask, so the user must
                    // type a real password and the next login uses it.
                    if (!passwdFlag) {
                        et_pwd.setText("");
                    }
                }

            }
        });

        et_account.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The button is enabled only when both trimmed fields have at least six
                // characters: with account "player1", password "abc12" keeps it disabled and
                // "abc123" enables it.
                if (!"".equals(s.toString())) {
                    if (!"".equals(et_pwd.getText().toString().trim())
                            && et_pwd.getText().toString().trim().length() > 5
                            && s.toString().trim().length() > 5) {
                        loginEnable();
                    } else {
                        loginDisable();
                    }
                } else {
                    loginDisable();
                }

                username = et_account.getText().toString();

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {
                // In token mode there is no real password to check, so any account edit enables
                // the button.
                if (!passwdFlag) {
                    loginEnable();
                }

            }

        });

        et_pwd.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A program-made fill only resets the flag; the user's typed password and
                // passwdFlag stay as they were.
                if (innerFlag) {
                    innerFlag = false;
                } else {
                    // Any real user change to the password field switches the next login to
                    // password mode for good, until a saved account is picked again.
                    passwdFlag = true;

                    if (!"".equals(s.toString().trim())
                            && !"".equals(et_account.getText().toString()
                            .trim())
                            && s.toString().trim().length() > 5
                            && et_account.getText().toString().trim().length()
                            > 5) {
                        loginEnable();
                    } else {
                        loginDisable();
                    }

                    passwd = s.toString();
                }


            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {
                if (!passwdFlag) {
                    loginEnable();
                }

            }
        });
    }

    private void loginEnable() {
        btn_login.setEnabled(true);

    }

    private void loginDisable() {
        btn_login.setEnabled(false);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == MResource.getIdentifier(instance, "id", "iv_del")) {
            et_account.setText("");
            et_pwd.setText("");
            token = "";
        } else if (v.getId() == MResource.getIdentifier(instance, "id",
                "iv_userselect")) {

            if (userList.size() > 0) {
                // The keyboard is hidden from both fields so it does not cover the drop-down list.
                InputMethodManager imm = (InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_account.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(et_pwd.getWindowToken(), 0);
                rl_username.setBackgroundResource(MResource.getIdentifier(
                        instance, "drawable", "a_sdk_bg_in_edt_whi_yel"));
                // The background change here is undone by the popup's dismiss listener.
                userSelect();
            }
        } else if (v.getId() == MResource.getIdentifier(instance, "id",
                "bt_forget")) {


            CollectData.getInstance().collect(instance,
                    1003,
                    1, null);

            // Event 1003 is recorded before the network check, so it counts taps even when
            // offline.
            if (!NetworkImpl.isNetWorkConneted(instance)) {
                DialogUtil.toast(LoginPwdActivity.this, Tip.NET_WORSE);
            } else {
                if (!operateFlag) {
                    operateFlag = true;
                    Intent intent = new Intent(instance,
                            ForgetChoseActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

        } else if (v.getId() == MResource.getIdentifier(instance, "id",
                "btn_login")) {

            // The current username is sent with event 1001 before validation, so attempts with
            // empty fields are counted too.
            CollectData.getInstance().collect(instance,
                    1001,
                    1, username);

            if (!NetworkImpl.isNetWorkConneted(instance)) {
                DialogUtil.toast(LoginPwdActivity.this, Tip.NET_WORSE);
            } else {
                if (TextUtils.isEmpty(username)) {
                    DialogUtil.toast(LoginPwdActivity.this, Tip.USERNAME_EMPTY);
                    et_account.requestFocus();
                } else if (passwdFlag && TextUtils.isEmpty(passwd)) {
                    DialogUtil.toast(LoginPwdActivity.this, Tip.PASSWORD_EMPTY);
                    et_pwd.requestFocus();
                } else {
                    if (!operateFlag) {
                        operateFlag = true;
                        // In automatic mode no wait dialog is shown, matching the hidden form.
                        if (!SDKAppService.isAutomatic)
                            DialogUtil.showDialog(instance, Tip.LOGIN_WAIT);
                        // The button stays disabled until loginFail enables it again; on success
                        // the screen closes.
                        loginDisable();
                        // passwdFlag alone chooses the request: typed password, or the token of
                        // the current account from the intent or the drop-down list.
                        if (passwdFlag) {
                            NewLoginNet.callLoginWith_UserName_PWD(username, passwd, mLoginCallBack);
                        } else {
                            NewLoginNet.callLoginWith_UserName_Token(username, token, mLoginCallBack);
                        }
                    }
                }
            }


        }

    }

    private void loginFail(String msg) {

        // Clearing operateFlag lets the user try again; it is the only place the flag is reset.
        operateFlag = false;
        DialogUtil.dismissDialog();
        loginEnable();
        // A failed automatic login turns automatic mode off for the whole SDK and brings back the
        // form with its normal dim, so the user can sign in by hand.
        if (SDKAppService.isAutomatic) {
            SDKAppService.isAutomatic = false;
            rl_login_pwd.setVisibility(View.VISIBLE);
            LoginPwdActivity.this.getWindow().setDimAmount(0.5f);
        }
        // Clearing the password is a user-style edit, so the watcher sets passwdFlag true and the
        // next attempt needs a typed password.
        et_pwd.setText("");
        token = "";
        // The token is cleared both in memory and in TokenKit storage for this username, so a
        // later pick of the same account does not send the rejected token again.
        for (YxfUserInfo temp : userList) {
            if (temp.username.equals(username)) {
                temp.setToken("");
            }
        }
        TokenKit.clearUserInfo(LoginPwdActivity.this, username, "",
                TokenKit.Type.username);
        DialogUtil.showDialog(instance, false, msg);
        DialogUtil.delayDismiss(2000);
    }

    /**
     * 登录成功后隐藏登录界面
     */
    private void avoidOperate() {
        rl_login_pwd.setVisibility(View.GONE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The login listener gets error code 1 so the game learns that the user left login with
        // the back key.
        LoginErrorMsg errorMsg = new LoginErrorMsg(1, "点击了返回键");
        LoginPhoneActivity.loginListener.loginError(errorMsg);
        finish();
    }

    /**
     * 用户选择
     */
    private void userSelect() {
        // The adapter and popup are built once and reused; later opens only refresh the list,
        // because entries may have been deleted.
        if (pw_adapter == null) {
            pw_adapter = new PwAdapter();
        }
        // The popup width is taken from the account field when the popup is first created and
        // stays fixed afterwards.
        int pwidth = et_account.getWidth();
        int pheight = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (pw_select_user == null) {
            View view = LayoutInflater.from(instance).inflate(
                    MResource.getLayoutID(instance, "a_sdk_edit_list"), null);
            MyMaxHeightListView lv_pw = view
                    .findViewById(MResource.getIdentifier(instance, "id",
                            "lv_pw"));
            // The list height is capped at 120 dp, about three rows of 40 dp; longer lists scroll.
            lv_pw.setListViewHeight(DimensionUtil
                    .dip2px(instance, 40 * 3));
            lv_pw.setCacheColorHint(0);
            lv_pw.setAdapter(pw_adapter);
            lv_pw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterview, View view,
                                        int position, long row) {
                    pw_select_user.dismiss();
                    String username = userList.get(position).username;
                    et_account.setText(username);
                    // Clearing focus keeps the focus listeners from wiping the mask that is set
                    // next; the account field losing focus also brings back the selector icon.
                    et_pwd.clearFocus();
                    et_account.clearFocus();
                    token = userList.get(position).getToken();
                    // passwdFlag must be false before the masked fill, so the login uses this
                    // entry's token.
                    passwdFlag = false;
                    setDataByInner("******", "passwd");
                    // An entry without a token gets an empty password field; this non-inner edit
                    // makes the watcher switch back to password mode.
                    if (token.isEmpty()){
                        et_pwd.setText("");
                    }

                }
            });
            pw_select_user = new PopupWindow(view, pwidth, pheight, true);
            // A background drawable is set so the focusable popup closes on an outside touch, here
            // fully transparent.
            pw_select_user.setBackgroundDrawable(new ColorDrawable(0x00000000));
            pw_select_user.setContentView(view);
            pw_select_user
                    .setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            iv_userselect.setImageResource(MResource
                                    .getIdentifier(instance, "drawable",
                                            "a_sdk_down_arrow"));
                            rl_username.setBackgroundResource(MResource
                                    .getIdentifier(instance, "drawable",
                                            "a_sdk_bt_in_edt_whi"));
                        }
                    });
        } else {
            pw_adapter.notifyDataSetChanged();

        }

        // The list opens just under the account field, raised by six pixels so it touches the
        // field.
        pw_select_user.showAsDropDown(et_account, 0,
                -6);
        iv_userselect.setImageResource(MResource.getIdentifier(instance,
                "drawable", "a_sdk_down_up"));

    }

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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(instance).inflate(
                        MResource.getLayoutID(instance, "a_sdk_edit_list_item"),
                        null);
            }
            TextView tv = convertView.findViewById(MResource
                    .getIdentifier(instance, "id", "tv_username"));
            // The delete listener is bound again on each getView, so the captured position matches
            // the row now shown after every refresh.
            iv_delete = convertView.findViewById(MResource
                    .getIdentifier(instance, "id", "ib_delete"));
            iv_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // If the deleted account is the one in the field, both fields are cleared so
                    // its token cannot be used; only the in-memory list changes here.
                    if (et_account.getText().toString().trim()
                            .equals(userList.get(position).username)) {
                        et_account.setText("");
                        et_pwd.setText("");
                    }
                    userList.remove(position);
                    if (pw_adapter != null)
                        pw_adapter.notifyDataSetChanged();
                    // Once the last entry is gone, the selector is hidden and the popup closed,
                    // since there is nothing left to pick.
                    if (userList.size() <= 0) {
                        iv_userselect.setVisibility(View.INVISIBLE);
                        pw_select_user.dismiss();
                    }
                }
            });

            tv.setText(userList.get(position).username);

            return convertView;
        }

    }

    NewLoginCallBack mLoginCallBack = new NewLoginCallBack() {
        @Override
        public void call(NewLoginBean newLoginBean) {
            // A null result is taken as an unknown failure and goes through the same reset path as
            // a server error.
            if (newLoginBean == null) {
                loginFail(Tip.UNKNOWN_ERROR);
            } else {
                // Code 0 is success; any other code shows the server's message through loginFail.
                switch (newLoginBean.getCode()) {
                    case 0:
                        int popupStatus = newLoginBean.getData().getPopupStatus();
                        int closeStatus = newLoginBean.getData().getCloseStatus();

                        GameUserInfo gameUserInfo = new GameUserInfo();
                        gameUserInfo.gameUserid = newLoginBean.getData().getGameUserid();
                        gameUserInfo.gameUsername = newLoginBean.getData().getGameUsername();

                        YxfUserInfo yxfUserInfo = new YxfUserInfo();
                        yxfUserInfo.username = username;
                        yxfUserInfo.setToken(newLoginBean.getData().getToken());
                        yxfUserInfo.setCPToken(newLoginBean.getData().getCpToken());

                        // The session is stored in SDKAppService statics so other SDK code can
                        // read the logged-in user after this screen closes.
                        SDKAppService.gameUserInfo = gameUserInfo;
                        SDKAppService.yxfUserInfo = yxfUserInfo;

                        // The new token is saved under the username, so the next visit can offer a
                        // token login for this account.
                        TokenKit.saveUserInfo(instance, username, "",
                                yxfUserInfo.getToken(), TokenKit.Type.username);

                        GameSDKApi.go_saveLoginSuccessData(instance, popupStatus, closeStatus);

                        LoginPwdActivity.this.finish();
                        DialogUtil.dismissDialog();
                        // Hiding the form keeps it out of view while the finishing activity
                        // closes.
                        avoidOperate();
                        break;
                    default:
                        loginFail(newLoginBean.getMessage());
                        break;
                }
            }
        }
    };

}
