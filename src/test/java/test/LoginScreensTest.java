/*
 * Drives the SDK's login activities through their views under Robolectric, with StandInServer
 * answering network calls. Each test starts from game(), opens a login page by clicking, types
 * into fields and presses buttons by view name. It then waits for log lines, dialog text or
 * StandInServer's recorded maps to change. The main field must be set before logins() or waitLog
 * run, because both read its log view.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.game.sdk.SDKAppService;
import com.game.sdk.ui.mainUI.LoginGameSeleAccActivity;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;
import com.game.sdk.ui.mainUI.LoginPwdActivity;
import com.game.sdk.ui.mainUI.LoginQuickActivity;
import com.game.sdk.ui.mainUI.LoginQuickResultActivity;
import com.game.sdk.ui.weight.NumberThreePickerView;
import com.game.sdk.util.Constants;
import com.game.sdk.util.Tip;
import com.game.sdk.util.TokenKit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import standin.StandInServer;

/** The login screens' own jobs, by use of their views, against the stand-in server. */
public class LoginScreensTest extends StandInTest {

    /**
     * Host activity of the current test; set by phonePage or directly, and read by logins().
     */
    private TestMainAct main;

    /**
     * Opens the game, clicks its login button and returns the phone page; sets main as a side
     * effect.
     */
    private LoginPhoneActivity phonePage() throws Exception {
        main = game();
        click(main, "login");
        return opened(LoginPhoneActivity.class);
    }

    private String sendCode(Activity page, String phone) throws Exception {
        // Clearing any earlier code first means the wait below can only be satisfied by the code
        // this click sends.
        StandInServer.smsCodes.remove(phone);
        click(page, "bt_vetify");
        waitFor(() -> StandInServer.smsCodes.containsKey(phone));
        return StandInServer.smsCodes.get(phone);
    }

    /**
     * Fills the phone, requests a code, types the code the server recorded and submits; callers
     * then wait for the outcome.
     */
    private void smsLogin(String phone) throws Exception {
        LoginPhoneActivity page = phonePage();
        type(page, "et_phone", phone);
        type(page, "et_vetify", sendCode(page, phone));
        click(page, "btn_login");
    }

    private void failsWith(Activity page, String button, String message) throws Exception {
        // Moves the main looper forward three simulated seconds before each click, so back-to-back
        // checks on one page are spaced apart, then waits for the exact dialog text.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        click(page, button);
        waitFor(() -> message.equals(dialogMessage()));
    }

    @Test
    public void phoneSmsLoginSavesThePhoneToken() throws Exception {
        smsLogin("13800000001");
        waitLog(main, "loginSuccess");
        // This phone must end as player01, with a non-empty token saved under the phone type.
        assertEquals("player01", SDKAppService.yxfUserInfo.username);
        assertFalse(TokenKit.getLastLoginInfo(main, TokenKit.Type.phone).optString("token").isEmpty());
    }

    @Test
    public void phoneLoginChecksInputAndServerRefusal() throws Exception {
        LoginPhoneActivity page = phonePage();
        // Each rule is reached only once the earlier ones pass: an empty phone, a seven-digit
        // phone, a two-digit code, then a wrong code the server refuses.
        failsWith(page, "btn_login", Tip.PHONE_EMPTY);
        type(page, "et_phone", "1380000");
        failsWith(page, "btn_login", Tip.PHONE_FALSE);
        type(page, "et_phone", "13800000001");
        type(page, "et_vetify", "12");
        failsWith(page, "btn_login", Tip.SEND_CODE_LESS);
        // Picks a code that differs from the stored one: 1111 if 0000 is stored, otherwise 0000,
        // which also covers no stored code (null).
        type(page, "et_vetify", "0000".equals(StandInServer.smsCodes.get("13800000001")) ? "1111" : "0000");
        failsWith(page, "btn_login", "验证码错误");
    }

    @Test
    public void voiceCodeIsSentAfterConfirm() throws Exception {
        LoginPhoneActivity page = phonePage();
        type(page, "et_phone", "13800000003");
        StandInServer.smsCodes.remove("13800000003");
        // On this page tv_protocol asks for a voice code; confirming the alert must record a code
        // and disable bt_vetify.
        click(page, "tv_protocol");
        TestMainActTest.press(TestMainActTest.alert("语音验证码"), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> StandInServer.smsCodes.containsKey("13800000003") && !view(page, "bt_vetify").isEnabled());
    }

    @Test
    public void savedPhoneTokenLogsInByItself() throws Exception {
        smsLogin("13800000001");
        waitLog(main, "loginSuccess");
        click(main, "login");
        LoginPhoneActivity page = opened(LoginPhoneActivity.class);
        // The second visit must hide the phone form and log in from the saved token, leaving
        // loginSuccess twice in the log.
        assertEquals(View.GONE, view(page, "rl_login_phone").getVisibility());
        waitFor(() -> logins() == 2);
    }

    @Test
    public void severalAccountsOnOnePhoneAreChosenFrom() throws Exception {
        smsLogin("13800000002");
        // This phone opens the account chooser instead of logging in directly.
        LoginGameSeleAccActivity choose = opened(LoginGameSeleAccActivity.class);
        NumberThreePickerView picker = view(choose, "picker");
        assertEquals(2, picker.getMaxValue());
        picker.setValue(2);
        // setValue does not notify the listener, so the change from 1 to 2 is delivered by hand;
        // value 2 must select game0202.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 1, 2);
        click(choose, "btn_login");
        waitLog(main, "loginSuccess");
        assertEquals("game0202", SDKAppService.yxfUserInfo.username);
    }

    @Test
    public void passwordLoginChecksInputAndServerRefusal() throws Exception {
        LoginPwdActivity page = TestMainActTest.passwordPage(main = game());
        // The checks run in the same order as on the phone page: empty account, empty password,
        // then the server's refusal.
        failsWith(page, "btn_login", Tip.USERNAME_EMPTY);
        type(page, "et_account", "player01");
        failsWith(page, "btn_login", Tip.PASSWORD_EMPTY);
        type(page, "et_pwd", "wrong-password");
        failsWith(page, "btn_login", "账号或密码错误");
        // After the refusal the password field must be cleared.
        assertEquals("", text(page, "et_pwd"));
    }

    @Test
    public void savedAccountTokenLogsInByItself() throws Exception {
        LoginPwdActivity page = TestMainActTest.passwordPage(main = game());
        type(page, "et_account", "player01");
        type(page, "et_pwd", "pass1234");
        click(page, "btn_login");
        waitLog(main, "loginSuccess");
        click(main, "login");
        page = opened(LoginPwdActivity.class);
        // Same as the phone case: rl_login_pwd is hidden and the saved token logs in without
        // input.
        assertEquals(View.GONE, view(page, "rl_login_pwd").getVisibility());
        waitFor(() -> logins() == 2);
    }

    @Test
    public void savedAccountPickerFillsAndDeletes() throws Exception {
        main = game();
        TokenKit.saveUserInfo(main, "picked01", "", "tok-1", TokenKit.Type.username);
        // Two saved accounts, only picked01 with a token; with saved accounts, the picker button
        // must be visible.
        TokenKit.saveUserInfo(main, "picked02", "", "", TokenKit.Type.username);
        LoginPwdActivity.jump(main, "", "picked02");
        LoginPwdActivity page = opened(LoginPwdActivity.class);
        assertEquals(View.VISIBLE, view(page, "iv_userselect").getVisibility());
        click(page, "iv_userselect");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // Row order is not fixed, so the row showing picked01 is found by its tv_username: row 0
        // if it matches, otherwise row 1.
        int row = "picked01".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(id(page, "tv_username"))).getText().toString()) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertEquals("picked01", text(page, "et_account"));
        // Choosing an account that has a token fills six stars instead of a real password.
        assertEquals("******", text(page, "et_pwd"));
        // Deleting the chosen row must shrink the list to one and empty the account field.
        list.getAdapter().getView(row, null, list).findViewById(id(page, "ib_delete")).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("", text(page, "et_account"));
    }

    @Test
    public void savedPhonePickerFillsAndDeletes() throws Exception {
        main = game();
        TokenKit.saveUserInfo(main, "m1", "13800000011", "tok-11", TokenKit.Type.phone);
        TokenKit.saveUserInfo(main, "m2", "13800000012", "tok-12", TokenKit.Type.phone);
        LoginPhoneActivity.jump(main, "", "", TokenKit.Type.phone.name());
        LoginPhoneActivity page = opened(LoginPhoneActivity.class);
        type(page, "et_phone", "13800000012");
        type(page, "et_vetify", "12");
        click(page, "iv_userselect");
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Phones are shown masked: 13800000012 appears as 138****0012, keeping the first three and
        // last four digits.
        int typed = "138****0012".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(id(page, "tv_username"))).getText().toString()) ? 0 : 1;
        // Deleting the phone that is currently typed must clear both fields and reset bt_vetify's
        // label.
        list.getAdapter().getView(typed, null, list).findViewById(id(page, "ib_delete")).performClick();
        assertEquals("", text(page, "et_phone"));
        assertEquals("", text(page, "et_vetify"));
        assertEquals("短信验证码", text(page, "bt_vetify"));
        // After the delete, row 0 is the remaining phone; picking it fills its masked number and
        // four stars as the code.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("138****0011", text(page, "et_phone"));
        assertEquals("****", text(page, "et_vetify"));
    }

    /**
     * With limit -1, trailing empty pieces are kept, so "xloginSuccess" splits into 2 pieces and
     * counts 1, and two occurrences count 2.
     */
    private int logins() {
        return text(main, "log").split("loginSuccess", -1).length - 1;
    }

    /**
     * Resolves a view id by resource name; getIdentifier returns 0 when the name is unknown.
     */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void quickRegisterThenBindLinkLogsIn() throws Exception {
        LoginPhoneActivity phone = phonePage();
        // The third top-bar item opens quick registration, which fills in an account name
        // beginning with yx.
        click(phone, "login_topbar_ll3");
        LoginQuickActivity quick = opened(LoginQuickActivity.class);
        waitFor(() -> text(quick, "et_account").startsWith("yx"));
        String account = text(quick, "et_account");
        type(quick, "et_pwd", "Abc123def");
        assertEquals("中", text(quick, "yxf_pwd_strong"));
        type(quick, "et_account", "player01");
        // An existing name must be refused before the generated one is restored and submitted.
        failsWith(quick, "btn_login", "账号已存在");
        type(quick, "et_account", account);
        click(quick, "btn_login");
        // Waits for two or more event 1002, type 4 records, then checks that no record carries the
        // password as its value.
        waitFor(() -> StandInServer.buriedPoints.stream().filter(p -> p.optInt("event") == 1002 && p.optInt("type") == 4).count() >= 2);
        assertTrue(StandInServer.buriedPoints.stream().noneMatch(p -> p.optString("value").equals("Abc123def")));
        LoginQuickResultActivity result = opened(LoginQuickResultActivity.class);
        assertEquals(account, text(result, "tv_pwd_email_name_value"));
        Spanned link = (Spanned) StandInTest.<TextView>view(result, "yxf_regis_succ_text").getText();
        // A span is not a view, so its onClick is called directly; login must then finish as the
        // new account with the typed password stored.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(view(result, "yxf_regis_succ_text"));
        assertTrue(LoginQuickResultActivity.clickBinding);
        waitLog(main, "loginSuccess");
        assertEquals(account, SDKAppService.yxfUserInfo.username);
        assertEquals("Abc123def", StandInServer.accounts.get(account).password);
    }

    @Test
    public void buffAppLoginGoesThroughTheBuffApp() throws Exception {
        // Writes a token file at Constants.bf_token, creating its folder; StandInServer maps both
        // the file token and the returned token to the same phone.
        File buff = new File(Constants.bf_token);
        buff.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(buff)) {
            writer.write("{\"status\":1,\"token\":\"buff-file-token\",\"fanChannel\":\"fc\",\"appUserid\":\"u1\",\"phone\":\"13800000005\"}");
        }
        StandInServer.buffTokens.put("buff-file-token", "13800000005");
        StandInServer.buffTokens.put("buff-game-token", "13800000005");
        PackageInfo app = new PackageInfo();
        app.packageName = Constants.BUFF_PACKAGE_NAME;
        // Registers the package so the SDK sees that app as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        LoginPhoneActivity page = phonePage();
        // The token loads in the background, so the tip is only checked once preLoadBuffToken is
        // set.
        waitFor(() -> SDKAppService.preLoadBuffToken != null);
        assertEquals(View.VISIBLE, view(page, "tv_show_bufflogin_tip").getVisibility());
        click(page, "tv_show_bufflogin_tip");
        assertEquals("138****0005", text(page, "tv_buff_phone_login"));

        click(page, "btn_buff_dologin");
        Intent toBuff = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Constants.BUFF_PACKAGE_NAME, toBuff.getComponent().getPackageName());
        // A cancelled result must show the cancel dialog.
        shadowOf(page).receiveResult(toBuff, Activity.RESULT_CANCELED, null);
        waitFor(() -> "登录取消，请重试".equals(dialogMessage()));

        click(page, "btn_buff_dologin");
        toBuff = shadowOf(page).getNextStartedActivityForResult().intent;
        // A success result carries code 0 and the token in data; login must then save the phone
        // under the buff type.
        shadowOf(page).receiveResult(toBuff, Activity.RESULT_OK,
                new Intent().putExtra("code", 0).putExtra("data", "buff-game-token"));
        waitLog(main, "loginSuccess");
        assertEquals("13800000005", TokenKit.getLastLoginInfo(main, TokenKit.Type.buff).optString("phone"));
        buff.delete();
    }
}
