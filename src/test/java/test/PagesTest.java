/*
 * Walks the SDK screens outside the main login form: forgot password by phone and by email, the
 * tip and protocol web pages, the notice popup after login, and the APK download. Each test starts
 * from the demo screen through the StandInTest and TestMainActTest helpers and follows each
 * activity start with opened. It checks both what the screen shows and what StandInServer
 * recorded.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.ui.dialog.ShowDowningDialog;
import com.game.sdk.ui.mainUI.FloatWebActivity;
import com.game.sdk.ui.mainUI.ForgetChoseActivity;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;
import com.game.sdk.ui.mainUI.LoginPwdActivity;
import com.game.sdk.ui.mainUI.LoginQuickActivity;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.Tip;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

/** Forgot password, the web pages, the login popup and the APK download. */
public class PagesTest extends StandInTest {

    /**
     * Opens the password page, taps forget, types the account and asks for the next step. The page
     * then shows the phone or the email section, depending on what the server holds for that
     * account, and callers wait for that.
     */
    private ForgetChoseActivity forgetPage(String account) throws Exception {
        LoginPwdActivity login = TestMainActTest.passwordPage(game());
        click(login, "bt_forget");
        ForgetChoseActivity page = opened(ForgetChoseActivity.class);
        type(page, "et_account", account);
        click(page, "btn_next");
        return page;
    }

    @Test
    public void forgotPasswordByPhone() throws Exception {
        // This account has a phone and no email, so only the phone section becomes visible.
        StandInServer.addAccount("forget01", "oldpass1", "13800000009", "");
        ForgetChoseActivity page = forgetPage("forget01");
        waitFor(() -> view(page, "rl_phone").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(page, "rl_email").getVisibility());
        // The number is shown masked: the first three and last four digits are kept and the middle
        // four become asterisks.
        assertEquals("138****0009", text(page, "tv_mobile"));
        click(page, "bt_vetify");
        // Tapping verify makes the server register a code for the number, and the test reads that
        // code back from smsCodes.
        waitFor(() -> StandInServer.smsCodes.containsKey("13800000009"));
        type(page, "et_vetify", StandInServer.smsCodes.get("13800000009"));
        type(page, "et_pwd", "newpass9");
        click(page, "btn_reset_phone");
        LoginPwdActivity back = opened(LoginPwdActivity.class);
        // After the reset the flow returns to the password page with the account already filled
        // in, and the server holds the new password.
        assertEquals(Tip.PASSWORD_RESET_SUCC, ShadowToast.getTextOfLatestToast());
        assertEquals("forget01", text(back, "et_account"));
        assertEquals("newpass9", StandInServer.accounts.get("forget01").password);
    }

    @Test
    public void forgotPasswordByEmailAndUnknownAccount() throws Exception {
        StandInServer.addAccount("forget02", "oldpass2", "", "forget02@mail.example");
        ForgetChoseActivity page = forgetPage("forget02");
        waitFor(() -> view(page, "rl_email").getVisibility() == View.VISIBLE);
        // The masked address keeps the first four characters of the local part and the whole
        // domain.
        assertEquals("forg*****@mail.example", text(page, "tv_email"));
        click(page, "btn_reset_email");
        opened(LoginPwdActivity.class);
        // A reset by email asks for nothing more on screen, and the server records a mail for the
        // address.
        assertTrue(StandInServer.mails.containsKey("forget02@mail.example"));

        // An unknown account brings up the SDK's message dialog and leaves the phone section
        // hidden.
        ForgetChoseActivity unknown = forgetPage("nobody99");
        waitFor(() -> "账号不存在".equals(dialogMessage()));
        assertEquals(View.GONE, view(unknown, "rl_phone").getVisibility());
    }

    @Test
    public void protocolAndTipPagesOpen() throws Exception {
        TestMainAct main = game();
        click(main, "login");
        LoginPhoneActivity phone = opened(LoginPhoneActivity.class);
        // The tip link opens the web page with SDKAppService.tipLink as its url extra.
        click(phone, "login_topbar_right_tip");
        Uri tip = Uri.parse(opened(FloatWebActivity.class).getIntent().getStringExtra("url"));
        assertEquals(SDKAppService.tipLink, tip.toString());

        // The third top-bar tab leads to the quick login page. Its protocol url carries the route
        // in the fragment and the gameid as a query parameter, and the WebView loads exactly that
        // url.
        click(phone, "login_topbar_ll3");
        click(opened(LoginQuickActivity.class), "tv_protocol");
        FloatWebActivity page = opened(FloatWebActivity.class);
        Uri protocol = Uri.parse(page.getIntent().getStringExtra("url"));
        assertEquals("/#/potocol", protocol.getPath() + "#" + protocol.getFragment());
        assertEquals("2001", protocol.getQueryParameter("gameid"));
        assertEquals(protocol.toString(), TestMainActTest.webView(page).getUrl());
    }

    @Test
    public void loginPopupTapOpensItsLinkAndMarksItRead() throws Exception {
        TestMainAct main = game();
        StandInServer.addAccount("popup001", "popup001", "", "");
        LoginPwdActivity page = TestMainActTest.passwordPage(main);
        type(page, "et_account", "popup001");
        type(page, "et_pwd", "popup001");
        click(page, "btn_login");
        // Logging in to an account with an unread popup raises redNoticesCount to 1 and shows a
        // notice alert. Its positive button opens the popup's link, and the server then marks
        // popup 1 as read for the account.
        waitFor(() -> SDKAppService.redNoticesCount == 1);
        TestMainActTest.press(TestMainActTest.alert("公告"), DialogInterface.BUTTON_POSITIVE);
        FloatWebActivity link = opened(FloatWebActivity.class);
        assertEquals("https://web.sdkhost.example/#/notice", link.getIntent().getStringExtra("url"));
        waitFor(() -> StandInServer.accounts.get("popup001").readPopups.contains(1));
        assertEquals(1, SDKAppService.popup_id);

        // cacheImg downloads the popup image in the background, so the test waits until the cached
        // file for that url is non-empty.
        String img = "https://api.sdkhost.example" + StandInServer.IMG_PATH;
        GameSDKApi.cacheImg(main);
        waitFor(() -> GameSDKApi.popupImgFile(main, img).length() > 0);
    }

    @Test
    public void downloadApkShowsProgressThenAsksToInstall() throws Exception {
        TestMainAct main = game();
        File apk = new File(main.getCacheDir(), "game.apk");
        GetDataImpl.getInstance(main).downloadAPK("https://api.sdkhost.example" + StandInServer.APK_PATH,
                apk.getPath(), main, main);
        // The install intent comes only after the background download finishes, so this loop idles
        // the main looper and polls started activities for up to 15 seconds.
        Intent install = null;
        long end = System.currentTimeMillis() + 15000;
        while (install == null && System.currentTimeMillis() < end) {
            // A condition that is already true makes waitFor run exactly one idle pass of the main
            // looper.
            waitFor(() -> true);
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // ShadowDialog keeps every dialog shown so far, so the progress dialog is found even
        // though it has already closed.
        boolean progressShown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progressShown |= dialog instanceof ShowDowningDialog;
        }
        assertTrue(progressShown);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is offered through a content uri with the provider authority and the root prefix
        // before the file path, and the file holds the server's full 64 KiB.
        assertEquals("content://com.game.sdk.provide/root" + apk.getPath(), install.getData().toString());
        assertEquals(64 * 1024, apk.length());

        // With downUrlLocation set, a download from an unserved url ends in a view intent opening
        // that location. The field is then cleared so later tests do not inherit it.
        SDKAppService.downUrlLocation = "https://api.sdkhost.example/download/moved.apk";
        GetDataImpl.getInstance(main).downloadAPK("https://api.sdkhost.example/download/gone.apk", apk.getPath(), main, main);
        final Intent[] browser = new Intent[1];
        waitFor(() -> (browser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        SDKAppService.downUrlLocation = "";
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        assertEquals("https://api.sdkhost.example/download/moved.apk", browser[0].getDataString());
    }
}
