/*
 * Lets a user who has signed in by phone pick one of several game accounts tied to that phone and
 * log in with it. Another screen opens it through jump, passing the account names, a phone token,
 * the phone number and a login type, and onCreate unpacks these before building the picker. The
 * picker listener and the resume-time auto login both set posi, and loginSelectedAccount reads it
 * to choose which account is sent with the phone token. On success the user is stored in static
 * fields on SDKAppService and saved through TokenKit. On failure, or when the user goes back, the
 * screen returns to LoginPhoneActivity and clears the auto-login flags.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.domain.GameUserInfo;
import com.game.sdk.domain.NewLoginBean;
import com.game.sdk.domain.NewLoginCallBack;
import com.game.sdk.domain.YxfUserInfo;
import com.game.sdk.task.CollectData;
import com.game.sdk.task.NewLoginNet;
import com.game.sdk.ui.weight.NumberThreePickerView;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.MResource;
import com.game.sdk.util.Tip;
import com.game.sdk.util.TokenKit;
import com.game.sdk.util.Util;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginGameSeleAccActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "-----游戏账号选择Activity-----";
    private Activity instance;
    private String phone;
    private String type;
    private ImageView iv_finish;
    private NumberThreePickerView picker;
    private Button btn_login;
    public final static String GAMEUSERNAMELIST = "gameusernamelist";
    private ArrayList<String> mGameUserNameList;
    private String mPhoneToken;
    private View rl_login_register;

    /**
     * Puts every argument into one Bundle under the keys that initData reads back, so the key
     * strings here and there must stay in step.
     */
    public static void jump(Activity activity, String token, String phone,
                            ArrayList<String> gameUserNameList, String type) {
        Intent intent = new Intent(activity, LoginGameSeleAccActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(GAMEUSERNAMELIST, gameUserNameList);
        bundle.putString("phoneToken", token);
        bundle.putString("phone", phone);
        bundle.putString("type", type);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameSDKApi.setOrientation(this);
        setContentView(MResource.getLayoutID(this, "a_sdk_activity_login_game_sele_acc"));
        instance = this;
        GameSDKApi.getInstance(instance).getWindow(instance, 20);
        // initData must run before initView, because initView reads mGameUserNameList to fill the
        // picker.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; a login already under way (button disabled) is not sent again.
        autoLogin();
    }

    /**
     * Logs in with no tap only when auto login is on and the saved record of the matching type
     * belongs to this phone and still has a token.
     */
    private void autoLogin() {
        if (SDKAppService.isAutomatic && btn_login.isEnabled()) {
            JSONObject jsonObject = TokenKit.getLastLoginInfo(this, SDKAppService.buffLogin?TokenKit.Type.buff:TokenKit.Type.phone);
            if (jsonObject.optString("phone").equals(phone) && !TextUtils.isEmpty(jsonObject.optString("token"))) {
                rl_login_register.setVisibility(View.GONE);
                getWindow().setDimAmount(0.0f);
                // Picks the account used last time. For list ["a","b"] and saved "b", index is 1,
                // so posi becomes 2 and get(posi - 1) returns "b". If the name is not found, posi
                // falls back to 1, the first account.
                int index = mGameUserNameList.indexOf(jsonObject.optString("select_username"));
                posi = index >= 0 ? index + 1 : 1;
                loginSelectedAccount();
            }
        }
    }

    private void initView() {
        iv_finish = findViewById(MResource.getIdentifier(instance, "id", "iv_finish"));
        picker = findViewById(MResource.getIdentifier(instance,
                "id", "picker"));
        btn_login = findViewById(MResource.getIdentifier(instance, "id", "btn_login"));
        rl_login_register = findViewById(MResource.getIdentifier(instance, "id", "rl_login_register"));
        iv_finish.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        // The picker starts on the first entry, which matches the default posi of 1.
        Object[] array = mGameUserNameList.toArray(new Object[mGameUserNameList.size()]);
        picker.setSelection(0);
        picker.setSelector(array);
        picker.setListener(new NumberThreePickerView.OnValueChanged() {
            @Override
            public void onValueChanged(int i, Object value) {
                // Stores the picker's index as given; loginSelectedAccount subtracts one before
                // indexing the list.
                posi = i;
                Log.e(TAG, "onValueChanged() called with: posi = [" + posi + "], value = [" + value + "]");
            }
        });
    }

    private void initData() {
        phone = getIntent().getStringExtra("phone");
        type = getIntent().getStringExtra("type");
        Bundle bundle = getIntent().getExtras();
        mGameUserNameList = bundle.getStringArrayList(GAMEUSERNAMELIST);
        mPhoneToken = bundle.getString("phoneToken");
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdentifier(instance, "id", "iv_finish")) {
            // 返回上一个界面
            backFather();
        } else if (v.getId() == MResource.getIdentifier(instance, "id", "btn_login")) {
            // The wait dialog is shown only for a tap; the auto-login path calls
            // loginSelectedAccount without it, though both paths dismiss it.
            DialogUtil.showDialog(this, Tip.LOGIN_WAIT);
            loginSelectedAccount();
        }
    }

    // 选中的游戏账号位置，从 1 开始
    int posi = 1;

    private void loginSelectedAccount() {
        if (!instance.isFinishing()) {
            // The button stays disabled after this point, which keeps autoLogin from sending a
            // second request on a later resume.
            btn_login.setEnabled(false);
            final String username = mGameUserNameList.get(posi - 1);
            NewLoginNet.callLoginWith_Phone_UserName_Token(username, mPhoneToken, new NewLoginCallBack() {
                @Override
                public void call(NewLoginBean newLoginBean) {
                    if (newLoginBean == null) {
                        loginFail(Tip.UNKNOWN_ERROR, phone);
                    } else {
                        // Only code 0 counts as success; any other code sends the server's message
                        // to loginFail.
                        switch (newLoginBean.getCode()) {
                            case 0://获取成功
                                int popupStatus = newLoginBean.getData().getPopupStatus();
                                int closeStatus = newLoginBean.getData().getCloseStatus();
                                GameUserInfo gameUserInfo = new GameUserInfo();
                                gameUserInfo.gameUserid = newLoginBean.getData().getGameUserid();
                                gameUserInfo.gameUsername = newLoginBean.getData().getGameUsername();
                                YxfUserInfo yxfUserInfo = new YxfUserInfo();
                                yxfUserInfo.username = username;
                                yxfUserInfo.setToken(newLoginBean.getData().getToken());
                                yxfUserInfo.setCPToken(newLoginBean.getData().getCpToken());
                                SDKAppService.gameUserInfo = gameUserInfo;
                                SDKAppService.yxfUserInfo = yxfUserInfo;
                                //保存商户登陆用户信息
                                TokenKit.saveUserInfo(instance, username, phone, mPhoneToken, SDKAppService.buffLogin?TokenKit.Type.buff:TokenKit.Type.phone);
                                if (SDKAppService.buffLogin) {
                                    CollectData.getInstance().collect(instance, 1001, 10, "0");
                                }
                                GameSDKApi.go_saveLoginSuccessData(instance, popupStatus, closeStatus);
                                // The dialog is dismissed after finish and the login layout
                                // hidden, so nothing can be tapped while the activity closes.
                                finish();
                                DialogUtil.dismissDialog();
                                avoidOperate();
                                break;
                            default:
                                loginFail(newLoginBean.getMessage(), phone);
                                break;
                        }
                    }
                }
            });
        }
    }

    //代替用户操作
    private void avoidOperate() {
        // INVISIBLE keeps the layout's space, unlike the GONE used in autoLogin.
        rl_login_register.setVisibility(View.INVISIBLE);
    }

    private void loginFail(String msg, String phone) {
        if (SDKAppService.buffLogin)
            CollectData.getInstance().collect(instance, 1001, 10, "6");
        DialogUtil.dismissDialog();
        // Clears the saved info for this phone, so the next resume does not try the failed login
        // again.
        TokenKit.clearUserInfo(this, "", phone, type.equals(TokenKit.Type.buff.name())?TokenKit.Type.buff:TokenKit.Type.phone);
        DialogUtil.showDialog(instance, false, msg);
        // The message stays on screen for 2000 ms before the screen returns to the phone login
        // screen.
        btn_login.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog();
                backFather();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes this activity; backFather also opens the phone
        // login screen and resets the flags.
        backFather();
    }

    private void backFather(){
        LogUtil.getInstance(TAG).d("回退页面："+type);
        // Always reads the phone-type record, even when this screen was opened for the buff type.
        JSONObject lastPhone = TokenKit.getLastLoginInfo(instance, TokenKit.Type.phone);
        String phone = lastPhone.optString("phone");
        String token=lastPhone.optString("token");
        // For buff, the phone screen opens empty in buff mode when Util.canBuffLogin allows it;
        // otherwise it falls back to phone mode with the last phone and token.
        if (type.equals(TokenKit.Type.buff.name())) {
            if (Util.canBuffLogin(this)) {
                LoginPhoneActivity.jump(this, "", "", type);
            }else{
                LoginPhoneActivity.jump(this, phone, token, TokenKit.Type.phone.name());
            }
        } else {
            LoginPhoneActivity.jump(this, phone, token, type);
        }
        // Turns both flags off so the screen opened next does not log in again without a tap.
        SDKAppService.isAutomatic = false;
        SDKAppService.buffLogin = false;
        finish();
    }
}
