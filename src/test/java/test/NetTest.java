/*
 * Drives the SDK's network layer directly, with no screens, against StandInServer: the NewLoginNet
 * login calls, the buff token calls, CollectData's buried point and GetDataImpl's request and
 * parsing methods. Each asynchronous call hands its answer to a callback that stores it in the
 * one-slot result array. await polls until that slot fills, then empties it for the next call.
 * Because the slot is shared, every test issues one call and awaits it before issuing the next,
 * since two calls in flight could overwrite each other. Some tests first seed StandInServer's
 * static maps so the server recognises a code or token.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.game.sdk.SDKAppService;
import com.game.sdk.bean.ForgetPasswdBean;
import com.game.sdk.domain.BuffPhoneRes;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.domain.NewLoginBean;
import com.game.sdk.domain.NewPhoneLoginBean;
import com.game.sdk.domain.PushBean;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.YxfUserInfo;
import com.game.sdk.task.CollectData;
import com.game.sdk.task.NewLoginNet;
import com.game.sdk.util.BffKit;
import com.game.sdk.util.Constants;
import com.game.sdk.util.GetDataImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import standin.StandInServer;

/** The login calls, data collection and the data service against the stand-in server. */
public class NetTest extends StandInTest {

    /**
     * One-slot mailbox that every callback in this class writes and await reads. Null means no
     * answer yet, so a callback that delivered null would make await time out.
     */
    private final Object[] result = new Object[1];

    /**
     * Polls through waitFor, within its 15-second limit, until a callback fills the slot. It then
     * clears the slot so the next call starts from null and cannot see the previous answer.
     */
    private Object await() throws Exception {
        waitFor(() -> result[0] != null);
        Object answer = result[0];
        result[0] = null;
        return answer;
    }

    /**
     * Casts whatever arrived, so a ClassCastException here means the callback delivered something
     * other than a login bean.
     */
    private NewLoginBean login() throws Exception {
        return (NewLoginBean) await();
    }

    private NewPhoneLoginBean phoneLogin() throws Exception {
        return (NewPhoneLoginBean) await();
    }

    /**
     * Shared callback for the buff calls: success stores a BuffPhoneRes and failure stores the
     * message String, so each caller must know which type to cast the awaited value to.
     */
    private final IBaseCallBack<BuffPhoneRes> buffCallBack = new IBaseCallBack<BuffPhoneRes>() {
        @Override
        public void onSuccess(BuffPhoneRes res) {
            result[0] = res;
        }

        @Override
        public void onFail(String msg) {
            result[0] = msg;
        }
    };

    @Test
    public void accountLoginsByPasswordAndToken() throws Exception {
        // A correct password gives code 0 and the user's data, and the token in it is reused below
        // for the token login.
        NewLoginNet.callLoginWith_UserName_PWD("player01", "pass1234", bean -> result[0] = bean);
        NewLoginBean ok = login();
        assertEquals(0, ok.getCode());
        assertEquals("player01", ok.getData().getGameUsername());
        NewLoginNet.callLoginWith_UserName_PWD("player01", "nope", bean -> result[0] = bean);
        assertEquals("账号或密码错误", login().getMessage());

        NewLoginNet.callLoginWith_UserName_Token("player01", ok.getData().getToken(), bean -> result[0] = bean);
        assertEquals(0, login().getCode());
        // An unknown token is refused with code 1 inside a bean rather than by a failed callback,
        // so await still receives a NewLoginBean.
        NewLoginNet.callLoginWith_UserName_Token("player01", "bad-token", bean -> result[0] = bean);
        assertEquals(1, login().getCode());
    }

    @Test
    public void phoneLoginsByCodeTokenAndTicket() throws Exception {
        // No code is registered for this number yet, so the server rejects 0000. Putting 4321 into
        // smsCodes lets the second attempt succeed.
        NewLoginNet.callLoginWith_Phone_SMS("13800000002", "0000", bean -> result[0] = bean, false, "");
        assertEquals("验证码错误", phoneLogin().getMessage());
        StandInServer.smsCodes.put("13800000002", "4321");
        NewLoginNet.callLoginWith_Phone_SMS("13800000002", "4321", bean -> result[0] = bean, false, "");
        NewPhoneLoginBean ok = phoneLogin();
        // A phone login returns the usernames bound to the number plus a phone token, which the
        // next two calls reuse.
        assertEquals("[game0201, game0202]", ok.getData().getUsernames().toString());
        String phoneToken = ok.getData().getPhoneToken();

        NewLoginNet.callLoginWith_Phone_Token("13800000002", phoneToken, bean -> result[0] = bean);
        assertEquals(phoneToken, phoneLogin().getData().getPhoneToken());
        // The same phone token sent with a different number is refused with code 1, so the token
        // only works with the number it was issued for.
        NewLoginNet.callLoginWith_Phone_Token("13800000001", phoneToken, bean -> result[0] = bean);
        assertEquals(1, phoneLogin().getCode());

        NewLoginNet.callLoginWith_Phone_UserName_Token("game0202", phoneToken, bean -> result[0] = bean);
        assertEquals("game0202", login().getData().getGameUsername());
        // A username not bound to this phone is refused even with a valid phone token.
        NewLoginNet.callLoginWith_Phone_UserName_Token("player01", phoneToken, bean -> result[0] = bean);
        assertEquals(1, login().getCode());
    }

    @Test
    public void buffCallsExchangeTokensForThePhone() throws Exception {
        // Maps a game token to a phone number so getBuffPhone can resolve it.
        StandInServer.buffTokens.put("net-game-token", "13800000006");
        NewLoginNet.getBuffPhone("net-game-token", buffCallBack);
        BuffPhoneRes phone = (BuffPhoneRes) await();
        assertEquals("13800000006", phone.getData().getPhone());
        // With the buff flag true, the SMS code is passed empty and the bufFlag from the previous
        // reply is sent with it. The single expected username is "m" followed by the phone number.
        NewLoginNet.callLoginWith_Phone_SMS("13800000006", "", bean -> result[0] = bean, true, phone.getData().getBufFlag());
        assertEquals("[m13800000006]", phoneLogin().getData().getUsernames().toString());
        // An unknown token reaches onFail, so the awaited value is the message String, not a
        // BuffPhoneRes.
        NewLoginNet.getBuffPhone("unknown", buffCallBack);
        assertEquals("buff登录信息已失效", await());

        NewLoginNet.checkBuffToken("net-game-token", buffCallBack);
        assertTrue(((BuffPhoneRes) await()).getData().canFastBuffLogin());
        // Unlike getBuffPhone, checkBuffToken reports an unknown token through onSuccess, with
        // code 1 in the reply.
        NewLoginNet.checkBuffToken("unknown", buffCallBack);
        assertEquals(1, ((BuffPhoneRes) await()).getCode());
    }

    @Test
    public void collectPostsOneBuriedPoint() throws Exception {
        // buriedPoints is shared across tests, so the new point is found at the list's size before
        // the call rather than at index 0.
        int before = StandInServer.buriedPoints.size();
        CollectData.getInstance().collect(RuntimeEnvironment.getApplication(), 1003, 2, null);
        waitFor(() -> StandInServer.buriedPoints.size() > before);
        JSONObject point = StandInServer.buriedPoints.get(before);
        assertEquals(1003, point.getInt("event"));
        assertEquals(2, point.getInt("type"));
        // The null value passed to collect arrives as an empty string.
        assertEquals("", point.getString("value"));
        // collectBuriedPoint runs on this thread and returns its ResultCode directly; a body
        // holding only event 0 gets code 1.
        assertEquals(1, GetDataImpl.collectBuriedPoint("{\"event\":0}").code);
    }

    /**
     * These GetDataImpl methods return the parsed reply directly, so nothing waits here.
     */
    @Test
    public void dataServiceParsesEachReplyShape() {
        GetDataImpl data = GetDataImpl.getInstance(RuntimeEnvironment.getApplication());
        ResultCode sms = data.getMobileSms("{\"mobile\":\"13800000008\"}");
        assertEquals(0, sms.code);
        assertEquals("13800000008", sms.mobile);

        ForgetPasswdBean member = data.ForGetPas("{\"username\":\"player01\"}");
        assertEquals("13800000001", member.getMobile());
        assertEquals("player01@mail.example", member.getEmail());

        PushBean popup = data.loginPopup("{}");
        assertEquals(1, popup.getPopStatus());
        assertEquals(6, popup.getData().getLinkType());

        assertTrue(data.exitGame("{}").contains("\"popStatus\":1"));
        // For a path the server does not serve, doRequest returns null rather than throwing.
        assertNull(GetDataImpl.doRequest("https://api.sdkhost.example/sdkapi/nothing", null));
    }

    @Test
    public void requestsCarryCommonParametersAndTheLoginToken() throws Exception {
        SDKAppService.gameid = "2001";
        SDKAppService.agentid = "default";
        SDKAppService.oaid = "oaid-1";
        // Creates an empty init_uuid file and clears BffKit's cached guestId through reflection.
        // The request must then produce a fresh guest id, and the assertion below finds that same
        // id written into the file.
        File uuid = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/yxFan/", "init_uuid");
        uuid.getParentFile().mkdirs();
        Files.write(uuid.toPath(), new byte[0]);
        Field guestId = BffKit.class.getDeclaredField("guestId");
        guestId.setAccessible(true);
        guestId.set(null, null);
        // The caller's JSON fields reach the server merged with the common ones: version, gameid,
        // agent taken from agentid, oaid and guestid.
        GetDataImpl.doRequest(Constants.ONLINE, "{\"extra\":1}");
        JSONObject body = StandInServer.lastBody;
        assertEquals(1, body.getInt("extra"));
        assertEquals("5.7", body.getString("version"));
        assertEquals("2001", body.getString("gameid"));
        assertEquals("default", body.getString("agent"));
        assertEquals("oaid-1", body.getString("oaid"));
        assertFalse(body.getString("guestid").isEmpty());
        assertEquals(body.getString("guestid"), new String(Files.readAllBytes(uuid.toPath())));
        // Not logged in yet, so no token is sent.
        assertNull(StandInServer.lastToken);

        // Once isLogin is set and the user info holds a token, doRequest sends that token even
        // when the body is null.
        SDKAppService.yxfUserInfo = new YxfUserInfo();
        SDKAppService.yxfUserInfo.setToken("token-1");
        SDKAppService.isLogin = true;
        GetDataImpl.doRequest(Constants.ONLINE, null);
        assertEquals("token-1", StandInServer.lastToken);
    }
}
