/*
 * Checks SDK rules that need no server: how the login beans parse good, refused and broken JSON,
 * and how Util keeps the OAID in preferences. It also checks how the buff app's token file fills
 * SDKAppService.preLoadBuffInfo, how JumpKit drops an intent link's selector, and how DialogUtil
 * replaces a cancelled loading dialog. The class runs under Robolectric directly instead of
 * extending StandInTest, so nothing resets the SDK's static fields before each test, and each test
 * sets the fields it relies on.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.game.sdk.SDKAppService;
import com.game.sdk.bean.BuffInfo;
import com.game.sdk.domain.NewLoginBean;
import com.game.sdk.domain.NewPhoneLoginBean;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.JumpKit;
import com.game.sdk.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

/** Parsing of login replies, the kept OAID, the buff app's file, intent links and the loading dialog. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void loginRepliesParseSuccessFailureAndBrokenInput() {
        // A success reply fills each data field from its matching JSON key.
        NewLoginBean ok = NewLoginBean.parseJson("{\"code\":0,\"data\":{\"token\":\"t\",\"cpToken\":\"c\","
                + "\"gameUserid\":\"7\",\"gameUsername\":\"g\",\"popupStatus\":1,\"closeStatus\":2}}");
        assertEquals("c", ok.getData().getCpToken());
        assertEquals(2, ok.getData().getCloseStatus());
        // With a non-zero code the data fields are not filled, so token is null even though the
        // JSON contains one.
        NewLoginBean refused = NewLoginBean.parseJson("{\"code\":1,\"message\":\"m\",\"data\":{\"token\":\"t\"}}");
        assertEquals("m", refused.getMessage());
        assertNull(refused.getData().getToken());
        // A reply with no code counts as failure code 1, while null or non-JSON input gives null
        // instead of an exception.
        assertEquals(1, NewLoginBean.parseJson("{}").getCode());
        assertNull(NewLoginBean.parseJson(null));
        assertNull(NewLoginBean.parseJson("<html>"));

        NewPhoneLoginBean phone = NewPhoneLoginBean.parseJson(
                "{\"code\":0,\"data\":{\"usernames\":[\"a\",\"b\"],\"phoneToken\":\"p\"}}");
        assertEquals("[a, b]", phone.getData().getUsernames().toString());
        assertEquals("p", phone.getData().getPhoneToken());
        // A failed phone reply still carries an empty usernames list rather than null.
        assertTrue(NewPhoneLoginBean.parseJson("{\"code\":3}").getData().getUsernames().isEmpty());
        assertNull(NewPhoneLoginBean.parseJson(null));
        // A top-level JSON array is treated like broken input.
        assertNull(NewPhoneLoginBean.parseJson("[1]"));
    }

    @Test
    public void oaidIsKeptAndTheSavedCopyIsUsedNextTime() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the field forces getOaid to produce a value, which it also writes to the CONFIG
        // preferences under the key oaid.
        SDKAppService.oaid = "";
        Util.getOaid(context);
        String given = SDKAppService.oaid;
        assertFalse(given.isEmpty());
        assertEquals(given, context.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE).getString("oaid", ""));

        // Once a saved value exists, getOaid takes it instead of producing a new one.
        context.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE).edit().putString("oaid", "saved").apply();
        Util.getOaid(context);
        assertEquals("saved", SDKAppService.oaid);
    }

    @Test
    public void buffFileFeedsTheBuffInfo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(Constants.bf_token);
        // With no file the check returns false and preLoadBuffInfo stays null.
        file.delete();
        SDKAppService.preLoadBuffInfo = null;
        assertFalse(Util.checkAndUpdateBuffInfo(context));
        assertNull(SDKAppService.preLoadBuffInfo);

        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            // One JSON line with status, token, appUserid and phone makes the check return true
            // and fill preLoadBuffInfo.
            writer.write("{\"status\":1,\"token\":\"bt\",\"appUserid\":\"u9\",\"phone\":\"13800000005\"}\n");
        }
        assertTrue(Util.checkAndUpdateBuffInfo(context));
        BuffInfo info = SDKAppService.preLoadBuffInfo;
        assertEquals("bt", info.token);
        assertEquals("13800000005", info.getPhone());

        try (FileWriter writer = new FileWriter(file)) {
            writer.write("broken");
        }
        // Unparsable content returns false and leaves the earlier BuffInfo object in place rather
        // than clearing it.
        assertFalse(Util.checkAndUpdateBuffInfo(context));
        assertSame(info, SDKAppService.preLoadBuffInfo);
        file.delete();
    }

    @Test
    public void intentLinkCannotNameItsTargetThroughASelector() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The link carries a SEL marker and a component. The started intent has the browsable
        // category and no selector, so that component cannot choose which activity opens.
        JumpKit.jumpAppWithScheme(activity, "intent://open#Intent;scheme=buff;SEL;component=com.other/.Hidden;end");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(started.getSelector());
    }

    @Test
    public void loadingDialogClosedByTheUserIsNotReusedOnTheNextScreen() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        DialogUtil.showDialog(first.get(), true, "loading");
        Dialog closed = ShadowDialog.getLatestDialog();
        // The user cancels the dialog and its activity is destroyed. A loading dialog shown on a
        // new activity must then be a new, showing dialog rather than the cancelled one bound to
        // the dead activity.
        closed.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        first.pause().stop().destroy();
        DialogUtil.showDialog(Robolectric.buildActivity(Activity.class).setup().get(), true, "loading");
        assertNotSame(closed, ShadowDialog.getLatestDialog());
        assertTrue(DialogUtil.isShowing());
    }
}
