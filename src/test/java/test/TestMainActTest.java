/*
 * Drives every button of TestMainAct through the SDK to StandInServer and checks the text the
 * SDK's callbacks append to the screen's log view. Each test gets a fresh activity from open.
 * login, createRole and passwordPage chain the init, login-page and role steps that later tests
 * need, and alert and press find and answer the SDK's AlertDialogs. Several checks read values the
 * SDK keeps in SDKAppService or that the server records: the CP token map, the role list and the
 * online call counter.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.game.sdk.SDKAppService;
import com.game.sdk.ui.mainUI.FloatWebActivity;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;
import com.game.sdk.ui.mainUI.LoginPwdActivity;
import com.game.sdk.util.DialogUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

/** Each job of the demo screen, from its own button through the SDK to the callback in its log. */
public class TestMainActTest extends StandInTest {

    /**
     * Kept so tests can move the activity through pause, stop, start and destroy.
     */
    private ActivityController<TestMainAct> controller;
    private TestMainAct main;

    @Before
    public void open() throws Exception {
        controller = Robolectric.buildActivity(TestMainAct.class).setup();
        main = controller.get();
    }

    private void tap(String id) {
        StandInTest.<View>view(main, id).performClick();
    }

    private void waitLog(final String text) throws Exception {
        waitLog(main, text);
    }

    /** init, then a password login on the account page. */
    static LoginPwdActivity passwordPage(TestMainAct main) throws Exception {
        // init must finish before login opens the phone page; the second top-bar tab then switches
        // to the password page.
        StandInTest.<View>view(main, "init").performClick();
        waitLog(main, "initSuccess");
        StandInTest.<View>view(main, "login").performClick();
        LoginPhoneActivity phonePage = opened(LoginPhoneActivity.class);
        StandInTest.<View>view(phonePage, "login_topbar_ll2").performClick();
        return opened(LoginPwdActivity.class);
    }

    private void login() throws Exception {
        LoginPwdActivity page = passwordPage(main);
        StandInTest.<EditText>view(page, "et_account").setText("player01");
        StandInTest.<EditText>view(page, "et_pwd").setText("pass1234");
        StandInTest.<View>view(page, "btn_login").performClick();
        // Logs in as player01 with the password the server accepts for it.
        waitLog("loginSuccess");
    }

    private void createRole() throws Exception {
        // The role name must be in the field before create is tapped.
        StandInTest.<EditText>view(main, "role_name").setText("knight");
        tap("item_create");
        waitLog("createRoleSuccess");
    }

    /** The showing alert whose title is the given one. */
    static AlertDialog alert(final String title) throws Exception {
        final AlertDialog[] found = new AlertDialog[1];
        // Searches every shown dialog, not just the latest, because another dialog may sit above
        // the alert. Only an alert that is still showing and has exactly this title counts.
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                    found[0] = (AlertDialog) dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static void press(AlertDialog dialog, int which) {
        // Idles after the click so work the listener posts has run before the caller checks.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initAnswersInitSuccess() throws Exception {
        tap("init");
        waitLog("initSuccess");
        assertEquals("2001", SDKAppService.gameid);
        // The heartbeat interval is taken from the init reply.
        assertEquals(StandInServer.ONLINE_TIME, SDKAppService.onlineTime);
    }

    @Test
    public void loginAnswersSessionThatTheCpCheckAccepts() throws Exception {
        login();
        waitLog("模拟CP校验 requestSuccess");
        String log = text(main, "log");
        // The session id is the rest of its log line after "sessionId = ", which is 12 characters
        // long, and the server must have stored it as a CP token for player01.
        String sessionId = log.substring(log.indexOf("sessionId = ") + 12).split("\n")[0];
        assertEquals("player01", StandInServer.cpTokens.get(sessionId));
    }

    @Test
    public void backingOutOfLoginAnswersError2() throws Exception {
        tap("init");
        waitLog("initSuccess");
        tap("login");
        // Backing out of the login page reports error type 2 and then a login failure.
        opened(LoginPhoneActivity.class).onBackPressed();
        waitLog("onError type = 2");
        waitLog("login fail");
    }

    @Test
    public void createRoleAndEnterGame() throws Exception {
        login();
        StandInTest.<EditText>view(main, "role_name").setText("knight");
        // Entering the game before a role exists reports error type 3. After a role is created,
        // the same tap succeeds and the last role report has type 3 and the typed name.
        tap("item_begin");
        waitLog("onError type = 3");
        createRole();
        tap("item_begin");
        waitLog("setGameInfoSuccess  loginTime =" + SDKAppService.lastLoginTime);
        JSONObject role = StandInServer.roles.get(StandInServer.roles.size() - 1);
        assertEquals(3, role.getInt("type"));
        assertEquals("knight", role.getString("roleName"));
    }

    @Test
    public void payWithoutRoleIsRefused() throws Exception {
        login();
        StandInTest.<EditText>view(main, "customPaytEdit").setText("6");
        tap("doneCusompay");
        // Paying before any role exists is refused with error type 4 and a toast naming the
        // missing roleid.
        waitLog("onError type = 4");
        assertEquals("roleid不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payPageReportsPaidOrUnpaid() throws Exception {
        login();
        createRole();
        StandInTest.<EditText>view(main, "customPaytEdit").setText("6");
        tap("doneCusompay");
        FloatWebActivity page = opened(FloatWebActivity.class);
        // The pay page registers a JsBridge under yxfsdk. Its pay params carry the typed amount,
        // and a paySuccess call from the page's script logs the order id.
        FloatWebActivity.JsBridge bridge = (FloatWebActivity.JsBridge) shadowOf(webView(page)).getJavascriptInterface("yxfsdk");
        assertEquals("6", new JSONObject(bridge.getPayParams()).getString("money"));
        bridge.paySuccess("order-1");
        waitLog("paySuccess orderId = order-1");

        tap("doneCusompay");
        // A second pay page destroyed without paySuccess reports error type 4 with the
        // unfinished-payment message.
        Robolectric.buildActivity(FloatWebActivity.class, shadowOf(main).getNextStartedActivity()).setup().destroy();
        waitLog("onError type = 4  , message = 支付未完成");
    }

    static WebView webView(FloatWebActivity page) {
        // The page's WebView is taken as the first child of the content view.
        return (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void logoutEndsSessionAndOpensLoginWithoutAutoLogin() throws Exception {
        login();
        tap("logout");
        waitLog("logoutSuccess");
        assertFalse(SDKAppService.isLogin);
        // Logout opens the password page with the account filled in instead of logging in again.
        LoginPwdActivity page = opened(LoginPwdActivity.class);
        assertEquals(View.VISIBLE, StandInTest.<View>view(page, "rl_login_pwd").getVisibility());
        assertEquals("player01", text(page, "et_account"));
    }

    @Test
    public void exitConfirmFinishesTheGame() throws Exception {
        tap("exit");
        AlertDialog dialog = alert("确定离开游戏？");
        assertEquals("明天登录可领取七日奖励", shadowOf(dialog).getMessage().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backKeyConfirmFinishesTheGame() throws Exception {
        // The back key is consumed and only asks for confirmation; the activity finishes only
        // after the positive button is pressed.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = alert("确定离开游戏？");
        assertFalse(main.isFinishing());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void changeAntiAddictionPostsRealName() throws Exception {
        login();
        tap("changeAddiction");
        // An invalid id number is refused and logged as onFail. A valid one logs onSuccess with a
        // value the server recorded as a CP token.
        AlertDialog form = alert("实名认证");
        ((EditText) form.findViewById(main.getResources().getIdentifier("et_name", "id", main.getPackageName()))).setText("张三");
        ((EditText) form.findViewById(main.getResources().getIdentifier("et_idcard", "id", main.getPackageName()))).setText("12345");
        press(form, DialogInterface.BUTTON_POSITIVE);
        waitLog("changeAddiction onFail:身份信息有误");

        tap("changeAddiction");
        form = alert("实名认证");
        ((EditText) form.findViewById(main.getResources().getIdentifier("et_name", "id", main.getPackageName()))).setText("张三");
        ((EditText) form.findViewById(main.getResources().getIdentifier("et_idcard", "id", main.getPackageName()))).setText("11010119900101123X");
        press(form, DialogInterface.BUTTON_POSITIVE);
        waitLog("changeAddiction onSuccess:");
        String log = text(main, "log");
        assertNotNull(StandInServer.cpTokens.get(log.substring(log.indexOf("onSuccess:") + 10).split("\n")[0]));
    }

    @Test
    public void splashShowsAndClosesItself() {
        Dialog splash = ShadowDialog.getShownDialogs().get(0);
        assertTrue(splash.isShowing());
        // The splash closes itself once three seconds of looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(splash.isShowing());
    }

    @Test
    public void heartbeatRunsWhileResumedAndWarnsUntilRealName() throws Exception {
        login();
        int before = StandInServer.onlineCalls.get();
        // Advancing the looper by one heartbeat interval sends online calls, and the real-name
        // warning then appears in the message dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(StandInServer.ONLINE_TIME));
        waitFor(() -> String.valueOf(dialogMessage()).startsWith("您尚未实名认证"));
        assertTrue(StandInServer.onlineCalls.get() > before);

        // While stopped, three intervals pass with no online call, so the heartbeat runs only
        // while resumed. The short sleep lets any late call reach the server before the count is
        // compared.
        controller.pause().stop();
        int stopped = StandInServer.onlineCalls.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(StandInServer.ONLINE_TIME * 3));
        Thread.sleep(200);
        assertEquals(stopped, StandInServer.onlineCalls.get());

        controller.start().resume();
        // A dialog still showing when its activity is destroyed gets dismissed.
        DialogUtil.showDialog(main, "loading");
        controller.pause().stop().destroy();
        assertFalse(DialogUtil.isShowing());
    }
}
