package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.game.sdk.SDKAppService;
import com.game.sdk.bean.BuffInfo;
import com.game.sdk.domain.NewLoginBean;
import com.game.sdk.domain.NewPhoneLoginBean;
import com.game.sdk.util.Constants;
import com.game.sdk.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/** Parsing of login replies, the kept OAID and the buff app's file. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void loginRepliesParseSuccessFailureAndBrokenInput() {
        NewLoginBean ok = NewLoginBean.parseJson("{\"code\":0,\"data\":{\"token\":\"t\",\"cpToken\":\"c\","
                + "\"gameUserid\":\"7\",\"gameUsername\":\"g\",\"popupStatus\":1,\"closeStatus\":2}}");
        assertEquals("c", ok.getData().getCpToken());
        assertEquals(2, ok.getData().getCloseStatus());
        NewLoginBean refused = NewLoginBean.parseJson("{\"code\":1,\"message\":\"m\",\"data\":{\"token\":\"t\"}}");
        assertEquals("m", refused.getMessage());
        assertNull(refused.getData().getToken());
        assertEquals(1, NewLoginBean.parseJson("{}").getCode());
        assertNull(NewLoginBean.parseJson(null));
        assertNull(NewLoginBean.parseJson("<html>"));

        NewPhoneLoginBean phone = NewPhoneLoginBean.parseJson(
                "{\"code\":0,\"data\":{\"usernames\":[\"a\",\"b\"],\"phoneToken\":\"p\"}}");
        assertEquals("[a, b]", phone.getData().getUsernames().toString());
        assertEquals("p", phone.getData().getPhoneToken());
        assertTrue(NewPhoneLoginBean.parseJson("{\"code\":3}").getData().getUsernames().isEmpty());
        assertNull(NewPhoneLoginBean.parseJson(null));
        assertNull(NewPhoneLoginBean.parseJson("[1]"));
    }

    @Test
    public void oaidIsKeptAndTheSavedCopyIsUsedNextTime() {
        Context context = RuntimeEnvironment.getApplication();
        SDKAppService.oaid = "";
        Util.getOaid(context);
        String given = SDKAppService.oaid;
        assertFalse(given.isEmpty());
        assertEquals(given, context.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE).getString("oaid", ""));

        context.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE).edit().putString("oaid", "saved").apply();
        Util.getOaid(context);
        assertEquals("saved", SDKAppService.oaid);
    }

    @Test
    public void buffFileFeedsTheBuffInfo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(Constants.bf_token);
        file.delete();
        SDKAppService.preLoadBuffInfo = null;
        assertFalse(Util.checkAndUpdateBuffInfo(context));
        assertNull(SDKAppService.preLoadBuffInfo);

        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("{\"status\":1,\"token\":\"bt\",\"appUserid\":\"u9\",\"phone\":\"13800000005\"}\n");
        }
        assertTrue(Util.checkAndUpdateBuffInfo(context));
        BuffInfo info = SDKAppService.preLoadBuffInfo;
        assertEquals("bt", info.token);
        assertEquals("13800000005", info.getPhone());

        try (FileWriter writer = new FileWriter(file)) {
            writer.write("broken");
        }
        assertFalse(Util.checkAndUpdateBuffInfo(context));
        assertSame(info, SDKAppService.preLoadBuffInfo);
        file.delete();
    }
}
