/*
 * Drives the release SDK from a test screen. Buttons wired in initView call init, login,
 * createRole, setGameInfo, pay, logout, exit and changeAddiction, and the activity's lifecycle
 * calls are forwarded to the SDK singleton. Results come back through one ICallback, which sets
 * the init_suc and loging_suc flags that gate the later actions, so init must succeed before
 * login, and login before role, pay or logout calls. createRole stores the GameInfo that
 * setGameInfo, pay, logout and exit then pass on, and every outcome goes through writeLog into an
 * on-screen log.
 */
package test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yaoyue.release.ICallback;
import com.yaoyue.release.YYReleaseSDK;
import com.yaoyue.release.inter.OnKeyPress;
import com.yaoyue.release.inter.StringCallBack;
import com.yaoyue.release.model.GameInfo;
import com.yaoyue.release.model.GamePayInfo;
import com.yaoyue.release.model.UserInfoModel;
import com.yaoyue.release.net.JsonResponse;
import com.yaoyue.release.net.NetTask;
import com.yaoyue.release.net.Request;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * SDK使用测试界面
 */

public class TestMainAct extends Activity {

    /**
     * Set only by initSuccess. Once it is true, init() skips the SDK call; while it is false,
     * login, createRole, setGameInfo, pay and logout refuse to run.
     */
    private boolean init_suc;
    /**
     * Set true by loginSuccess and false by logoutSuccess; createRole, setGameInfo, pay and logout
     * require it.
     */
    private boolean loging_suc;
    private TextView mLog_tv;
    private EditText edRoleName;
    private EditText mMonnyEdit;

    /**
     * Single callback given to every SDK call in this activity, so each SDK result arrives here
     * and updates the flags and the log.
     */
    private ICallback callback = new ICallback() {

        private String userId;

        @Override
        public void initSuccess() {
            init_suc = true;
            writeLog("initSuccess");
        }

        @Override
        public void loginSuccess(final UserInfoModel model) {
            loging_suc = true;
            writeLog("loginSuccess, sessionId = " + model.sessionId);
            Log.e("登陆成功 ", model.sessionId);

            // Passes the session to MockLoginCheck on a NetTask, with model.pid filling the
            // platformId parameter. Both handlers only log the outcome and ignore the returned
            // JSON and the error text.
            new NetTask().execute(new Request[]{new MockLoginCheck(model.sessionId, model.pid, model.appId, new JsonResponse() {
                @Override
                public void requestSuccess(JSONObject jsonObject) {
                    writeLog("模拟CP校验 requestSuccess: ");
                }

                @Override
                public void requestError(String error) {
                    writeLog("模拟CP校验 requestError: ");
                }
            })});

        }

        @Override
        public void logoutSuccess() {
            writeLog("logoutSuccess");
            loging_suc = false;
            // Logging out ends the game's session too and opens the login flow again.
            login();
        }

        @Override
        public void setGameInfoSuccess(String loginTime) {
            writeLog("setGameInfoSuccess  loginTime =" + loginTime);
        }

        @Override
        public void createRoleSuccess() {
            writeLog("createRoleSuccess");
        }

        @Override
        public void paySuccess(String orderId) {
            writeLog("paySuccess orderId = " + orderId);
        }

        @Override
        public void onError(int errorCode, String msg) {
            writeLog("onError type = " + errorCode + "  , message = " + msg);
            // Only code 2 gets an extra line; every code has already been logged with its message
            // just above.
            switch (errorCode) {
                // 登陆失败
                case 2:
                    writeLog("login fail");
                    break;

                default:
                    break;
            }
        }

        @Override
        public void exitSuccess() {
            // Closing the activity waits for the SDK to confirm exit, because exit() itself never
            // calls finish.
            TestMainAct.this.finish();
        }
    };
    /**
     * Log text shown in mLog_tv, newest first. mLogCount numbers each entry and keeps rising after
     * trimming starts, so numbering goes on past 30 while only 30 entries remain.
     */
    String mLogStr = "";
    int mLogCount = 0;
    int MAX_LOG_COUNT = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at run time. initView must follow
        // setContentView, or findViewById has no views to search.
        setContentView(getLayout(this, "t_t_t"));
        initView();

        // 显示闪屏
        YYReleaseSDK.getInstance().showSplash(this);

        YYReleaseSDK.getInstance().onCreate(this);
    }


    /**
     * 初始化SDK
     */
    void init() {
        if (!init_suc) {
            writeLog("调用sdk初始化");
            // init_suc stays false until initSuccess arrives, so a second tap before then calls
            // sdkInit again.
            YYReleaseSDK.getInstance().sdkInit(this, callback);
        }
    }

    /**
     * 登陆
     */
    void login() {
        if (!init_suc) {
            showToas("未初始化成功");
            return;
        }

        writeLog("调用登陆");
        YYReleaseSDK.getInstance().sdkLogin(TestMainAct.this, callback);
    }

    /**
     * 创建角色
     */
    void createRole() {

        if (!init_suc) {
            showToas("先初始化");
            return;
        }

        if (!loging_suc) {
            showToas("请登陆");
            return;
        }
        if (TextUtils.isEmpty(edRoleName.getText().toString().trim())) {
            showToas("userName is null");
            return;
        }
        writeLog("创建角色 createRole");
        // Replaces any earlier GameInfo. Role id, level, zone, power, balance and party are fixed
        // values, and only the role name comes from the input.
        gameInfo = new GameInfo();
        gameInfo.setRoleId("111111");
        gameInfo.setRoleLevel("11");
        gameInfo.setRoleName(edRoleName.getText().toString().trim());
        gameInfo.setZoneId("54");
        gameInfo.setZoneName("big");
        gameInfo.setRolePower("7465");
        gameInfo.setBalance("10");
        // Creation time is the current epoch milliseconds as text, and the level change time
        // copies it, so both start equal.
        gameInfo.setCreateTime(String.valueOf(System.currentTimeMillis()));
        gameInfo.setLevelChangeTime(gameInfo.getCreateTime());
        gameInfo.setPartyName("皇朝※贵族");

        YYReleaseSDK.getInstance().createRole(TestMainAct.this, gameInfo, callback);
    }


    /**
     * Shared by setGameInfo, pay, logout and exit. It holds whatever createRole last built and
     * stays null until createRole runs.
     */
    private GameInfo gameInfo;

    /**
     * 提交角色信息。
     * 开始游戏时提交
     */
    void setGameInfo(String userName) {
        if (!init_suc) {
            showToas("先初始化");
            return;
        }

        if (!loging_suc) {
            showToas("请登陆");
            return;
        }

        // userName only decides whether the call is made; the role sent is the stored gameInfo,
        // not this string.
        if (TextUtils.isEmpty(userName)) {
            showToas("userName is null");
            return;
        }
        writeLog("setGameInfo");

        YYReleaseSDK.getInstance().setGameInfo(TestMainAct.this, gameInfo, true, callback);
    }


    /**
     * 支付
     */
    void pay() {

        if (!init_suc) {
            showToas("先初始化");
            return;
        }

        if (!loging_suc) {
            showToas("请登陆");
            return;
        }

        // The empty check uses the trimmed text, so an amount of only spaces is refused.
        if (TextUtils.isEmpty(mMonnyEdit.getText().toString().trim())) {
            showToas("monny is null");
            return;
        }

        writeLog("调用支付");
        GamePayInfo gamePayInfo = new GamePayInfo();
        gamePayInfo.setExtInfo("cusompay");
        gamePayInfo.setMoney(mMonnyEdit.getText().toString());
        gamePayInfo.setNotifyUrl("http://release-test.sdk.example/account/test/notify");
        // The order id is the prefix plus the current milliseconds; for example, 12345 ms gives
        // "jt12345".
        gamePayInfo.setCpOrderId("jt" + System.currentTimeMillis());
        gamePayInfo.setProductCount(10);
        gamePayInfo.setProductId("001");
        gamePayInfo.setProductName("钻石");
        // Sends the role stored by createRole together with this order.
        YYReleaseSDK.getInstance().doPay(TestMainAct.this, gameInfo, gamePayInfo, callback);

    }

    /**
     * 注销
     */
    void logout() {
        if (!init_suc) {
            showToas("先初始化");
            return;
        }
        if (!loging_suc) {
            showToas("请登陆");
            return;
        }
        writeLog("调用 onSdkLogOut");
        YYReleaseSDK.getInstance().onSdkLogOut(TestMainAct.this, gameInfo, callback);
    }

    /**
     * 退出
     */
    void exit() {
        // No flag checks here, so the SDK can be asked to exit before init or login.
        writeLog("调用 onSdkExit");
        YYReleaseSDK.getInstance().onSdkExit(TestMainAct.this, gameInfo, callback);
    }


    /**
     * Each lifecycle method calls super first, then forwards the same event to the SDK singleton.
     */
    @Override
    protected void onPause() {
        super.onPause();
        YYReleaseSDK.getInstance().onSdkPause(TestMainAct.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        YYReleaseSDK.getInstance().onSdkStop(TestMainAct.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YYReleaseSDK.getInstance().onSdkResume(TestMainAct.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        YYReleaseSDK.getInstance().onSdkStart(TestMainAct.this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        YYReleaseSDK.getInstance().onRestart(TestMainAct.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YYReleaseSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YYReleaseSDK.getInstance().onSdkDestory(TestMainAct.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YYReleaseSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    void showToas(String msg) {
        // Prepending "" turns a null message into the text "null" instead of passing null to
        // Toast.
        Toast.makeText(TestMainAct.this, "" + msg, Toast.LENGTH_SHORT).show();
    }

    public int getId(Context context, String name) {
        // getIdentifier returns 0 when no resource of that name and type exists in the app
        // package.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public int getLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    void initView() {
        // Every button is found by its resource name. Each listener only calls the matching action
        // method, whose own checks decide whether the SDK is reached.
        findViewById(getId(this, "init")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init();
            }
        });
        findViewById(getId(this, "login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(getId(this, "doneCusompay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        findViewById(getId(this, "logout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        findViewById(getId(this, "exit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        findViewById(getId(this, "item_begin")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The role name is read at tap time and serves only as setGameInfo's gate value.
                setGameInfo(edRoleName.getText().toString().trim());
            }
        });
        findViewById(getId(this, "item_create")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRole();
            }
        });
        findViewById(getId(this, "changeAddiction")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAddiction();
            }
        });

        // These fields are read by the action methods and by writeLog. mLog_tv must be set before
        // any writeLog runs.
        edRoleName = findViewById(getId(this, "role_name"));
        mMonnyEdit = findViewById(getId(this, "customPaytEdit"));
        mLog_tv = findViewById(getId(this, "log"));
    }


    private void changeAddiction() {
        // Both branches receive a plain string, which is only logged.
        YYReleaseSDK.getInstance().changeAntiAddiction(this, new StringCallBack() {
            @Override
            public void onSuccess(String msg) {
                writeLog("changeAddiction onSuccess:" + msg);
            }

            @Override
            public void onFail(String errorMsg) {
                writeLog("changeAddiction onFail:" + errorMsg);
            }
        });
    }

    /**
     * Newest entries go on top, each followed by a blank line. Once more than MAX_LOG_COUNT (30)
     * calls have been made, every further call drops the oldest entry, so the newest 30 stay.
     */
    private void writeLog(String log) {
        // Each entry is numbered with the count before the increment, so the first entry reads "0
        // > ...".
        String s = mLogCount + " > " + log;
        this.mLogStr = s + "\n\n" + mLogStr;
        mLogCount++;

        if (mLogCount > MAX_LOG_COUNT) {
            // Searching backward from length − 3 skips the separator that ends the oldest entry,
            // so the match is the one ending the next-oldest, and +2 lands on the oldest entry's
            // first character. For example, with "B\n\nA\n\n" (length 6), the search from 3 finds
            // index 1, giving 3, and substring keeps "B\n\n".
            int lastIndexOf = this.mLogStr.lastIndexOf("\n\n", this.mLogStr.length() - 3) + 2;
            this.mLogStr = this.mLogStr.substring(0, lastIndexOf);
        }

        // Posting through runOnUiThread keeps the TextView update on the UI thread, whichever
        // thread writeLog was called from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TestMainAct.this.mLog_tv.setText(mLogStr);
            }
        });
    }

    String getTime() {
        // HH gives the current time of day on a 24-hour clock, as hours, minutes and seconds.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(new Date(System.currentTimeMillis()));

    }

    /**
     * 返回键交给SDK处理，SDK回调exitGame时结束界面
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            YYReleaseSDK.getInstance().onBackKey(TestMainAct.this, new OnKeyPress() {
                @Override
                public void exitGame() {
                    finish();
                }
            });
            // Returning true stops the default back handling from closing the activity, so leaving
            // depends on the SDK calling exitGame. Other keys fall through to the default
            // handling.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
