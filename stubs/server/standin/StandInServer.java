package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game's server (api.gameservice.example and api.sdkhost.example, HTTPS on
 * 127.0.0.1:443) and for the CP check server (release-test.sdk.example and release.sdk.example,
 * HTTP on 127.0.0.1:80), which can't be had here. The names reach it through stubs/hosts.
 * It keeps accounts, tokens, cpTokens and the SMS/voice codes it "sends" in memory, and answers
 * from what it is sent in the JSON shapes that the SDK's parsers read.
 */
public class StandInServer implements HttpHandler {

    public static class Account {
        public final String username;
        public String password;
        public final String mobile;
        public final String email;
        public final String userid;
        public boolean realName;
        public final Set<Integer> readPopups = new HashSet<>();

        Account(String username, String password, String mobile, String email) {
            this.username = username;
            this.password = password;
            this.mobile = mobile;
            this.email = email;
            this.userid = String.valueOf(100000 + accounts.size());
        }
    }

    public static final Map<String, Account> accounts = new LinkedHashMap<>();
    /** 手机号 -> 最近一次发出的短信/语音验证码 */
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** 邮箱 -> 发出的找回密码邮件 */
    public static final Map<String, String> mails = new ConcurrentHashMap<>();
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();
    public static final Map<String, String> cpTokens = new ConcurrentHashMap<>();
    public static final Map<String, String> phoneTokens = new ConcurrentHashMap<>();
    /** buff应用给出的 gameToken 与 buff文件中的 token -> 手机号（由buff一方登记） */
    public static final Map<String, String> buffTokens = new ConcurrentHashMap<>();
    public static final Map<String, String> bufFlags = new ConcurrentHashMap<>();
    public static final List<JSONObject> buriedPoints = new ArrayList<>();
    public static final List<JSONObject> clickData = new ArrayList<>();
    public static final List<JSONObject> roles = new ArrayList<>();
    public static final AtomicInteger onlineCalls = new AtomicInteger();
    /** 最近一次请求的内容与 token 头 */
    public static volatile JSONObject lastBody;
    public static volatile String lastToken;

    public static final int ONLINE_TIME = 60;
    public static final String IMG_PATH = "/sdkapi/popup/img";
    public static final String APK_PATH = "/download/game.apk";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        addAccount("player01", "pass1234", "13800000001", "player01@mail.example");
        addAccount("game0201", "pass0201", "13800000002", "");
        addAccount("game0202", "pass0202", "13800000002", "");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] pass = System.getProperty("standin.storepass").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", new StandInServer());
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        started = true;
    }

    public static synchronized Account addAccount(String username, String password, String mobile, String email) {
        Account account = new Account(username, password, mobile, email);
        accounts.put(username, account);
        return account;
    }

    private static String random(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] bytes;
            String type = "application/json;charset=utf-8";
            if (path.equals(APK_PATH)) {
                // Serves 64 KiB of random bytes rather than a package an installer could open;
                // only the size and the content type look like a real download.
                bytes = new byte[64 * 1024];
                RANDOM.nextBytes(bytes);
                type = "application/vnd.android.package-archive";
            } else if (path.equals(IMG_PATH)) {
                BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 64; x++) {
                    for (int y = 0; y < 32; y++) {
                        image.setRGB(x, y, 0xFF8A00);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                bytes = png.toByteArray();
                type = "image/png";
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), "utf-8");
                JSONObject in = parse(body, exchange.getRequestHeaders().getFirst("Content-Type"));
                String token = exchange.getRequestHeaders().getFirst("token");
                lastBody = in;
                lastToken = token;
                JSONObject out;
                synchronized (StandInServer.class) {
                    out = answer(path, in, token == null ? null : accounts.get("" + tokens.get(token)));
                }
                if (out == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                bytes = out.toString().getBytes("utf-8");
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static JSONObject parse(String body, String contentType) throws Exception {
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            JSONObject form = new JSONObject();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
                }
            }
            return form;
        }
        return body.isEmpty() ? new JSONObject() : new JSONObject(body);
    }

    static JSONObject reply(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static JSONObject login(Account account) throws Exception {
        String token = UUID.randomUUID().toString();
        String cpToken = UUID.randomUUID().toString();
        tokens.put(token, account.username);
        cpTokens.put(cpToken, account.username);
        return reply(0, "登录成功").put("data", new JSONObject()
                .put("token", token).put("cpToken", cpToken)
                .put("gameUserid", account.userid).put("gameUsername", account.username)
                .put("popupStatus", 1).put("closeStatus", 0));
    }

    /** 手机号下的游戏账号，没有账号时为该手机号开一个 */
    private static JSONObject phoneLogin(String mobile, String phoneToken) throws Exception {
        JSONArray names = new JSONArray();
        for (Account account : accounts.values()) {
            if (mobile.equals(account.mobile)) {
                names.put(account.username);
            }
        }
        if (names.length() == 0) {
            names.put(addAccount("m" + mobile, random(8), mobile, "").username);
        }
        if (phoneToken == null) {
            phoneToken = UUID.randomUUID().toString();
            phoneTokens.put(phoneToken, mobile);
        }
        return reply(0, "").put("data", new JSONObject().put("usernames", names).put("phoneToken", phoneToken));
    }

    private static JSONObject buffPhone(String mobile) throws Exception {
        if (mobile == null) {
            return reply(1, "buff登录信息已失效");
        }
        String bufFlag = UUID.randomUUID().toString();
        bufFlags.put(bufFlag, mobile);
        return reply(0, "").put("data", new JSONObject().put("bufFlag", bufFlag).put("phone", mobile)
                .put("fastLogin", 1).put("agentName", "buff"));
    }

    private static boolean isMobile(String mobile) {
        return mobile.matches("^1\\d{10}$");
    }

    private static JSONObject popup(Account user) throws Exception {
        if (user != null && user.readPopups.contains(1)) {
            return reply(0, "").put("popStatus", 0);
        }
        return reply(0, "").put("popStatus", 1).put("data", new JSONObject().put("id", 1).put("closeable", 1)
                .put("popTitle", "公告").put("popContent", "欢迎来到游戏，新服今日开启")
                .put("linkType", 6).put("linkUrl", "https://web.sdkhost.example/#/notice")
                .put("popImg", "https://api.sdkhost.example" + IMG_PATH));
    }

    private static JSONObject answer(String path, JSONObject in, Account user) throws Exception {
        String mobile = in.optString("mobile");
        Account named = accounts.get(in.optString("username"));
        switch (path.replaceFirst("^/sdkapi", "")) {
            case "/apiv2/init":
                String gameid = in.optString("gameid");
                if (gameid.isEmpty() || gameid.equals("0") || gameid.equals("null")) {
                    return reply(1, "游戏参数错误");
                }
                return reply(0, "").put("data", new JSONObject().put("onlineTime", ONLINE_TIME)
                        .put("tipLink", "https://web.sdkhost.example/#/tip"));
            case "/apiv2/online":
                onlineCalls.incrementAndGet();
                boolean warn = user != null && !user.realName;
                return reply(0, "").put("data", new JSONObject().put("status", warn ? 1 : 0)
                        .put("warnText", warn ? "您尚未实名认证，游戏时长将受到限制" : ""));
            case "/apiv2/newmembers":
                String name;
                do {
                    name = "yx" + random(8);
                } while (accounts.containsKey(name));
                return reply(0, "").put("username", name);
            case "/apiv2/reguser":
                if (named != null) {
                    return reply(1, "账号已存在");
                }
                if (in.optString("username").length() < 6 || in.optString("password").length() < 6) {
                    return reply(1, "账号和密码至少6位");
                }
                return login(addAccount(in.optString("username"), in.optString("password"), "", ""));
            case "/apiv2/loginbyusername":
                if (named == null || !named.password.equals(in.optString("password"))) {
                    return reply(1, "账号或密码错误");
                }
                return login(named);
            case "/apiv2/loginbytoken":
                if (named == null || !named.username.equals(tokens.get(in.optString("token")))) {
                    return reply(1, "登录已失效，请重新登录");
                }
                return login(named);
            case "/apiv2/loginPhoneToken":
                if (in.optBoolean("isBuff") ? !mobile.equals(bufFlags.remove(in.optString("bufFlag")))
                        : !in.optString("code").equals(smsCodes.get(mobile)) || in.optString("code").isEmpty()) {
                    return reply(1, "验证码错误");
                }
                smsCodes.remove(mobile);
                return phoneLogin(mobile, null);
            case "/apiv2/loginbyphonetoken":
                if (!mobile.equals(phoneTokens.get(in.optString("phoneToken")))) {
                    return reply(1, "登录已失效，请重新获取验证码");
                }
                return phoneLogin(mobile, in.optString("phoneToken"));
            case "/apiv2/loginPhoneCode":
                String phone = phoneTokens.get(in.optString("phoneToken"));
                if (phone == null || named == null || !phone.equals(named.mobile)) {
                    return reply(1, "登录已失效，请重新获取验证码");
                }
                return login(named);
            case "/apiv2/getbuffphone":
                return buffPhone(buffTokens.get(in.optString("gameToken")));
            case "/apiv2/checkbufftoken":
                return buffPhone(buffTokens.get(in.optString("token")));
            case "/members/sendSMS":
            case "/members/sendVoiceVerifyCode":
                if (!isMobile(mobile)) {
                    return reply(1, "手机号错误");
                }
                smsCodes.put(mobile, random(4));
                return reply(0, path.endsWith("sendSMS") ? "验证码已发送" : "语音验证码已发送").put("mobile", mobile);
            case "/password/sendSMS":
                if (named == null || !mobile.equals(named.mobile) || mobile.isEmpty()) {
                    return reply(1, "手机号与账号不匹配");
                }
                smsCodes.put(mobile, random(4));
                return reply(0, "验证码已发送").put("mobile", mobile).put("username", named.username);
            case "/password/findByMobile":
                if (named == null || !mobile.equals(named.mobile) || !in.optString("code").equals(smsCodes.get(mobile))) {
                    return reply(1, "验证码错误");
                }
                smsCodes.remove(mobile);
                named.password = in.optString("password");
                return reply(0, "密码修改成功");
            case "/password/findByEmail":
                if (named == null || named.email.isEmpty() || !named.email.equals(in.optString("email"))) {
                    return reply(1, "邮箱与账号不匹配");
                }
                mails.put(named.email, "重置密码：" + named.username);
                return reply(0, "重置密码邮件已发送，请查收");
            case "/members/getMember":
                if (named == null) {
                    return reply(1, "账号不存在").put("popupWindow", "");
                }
                return reply(0, "").put("username", named.username).put("userid", named.userid)
                        .put("mobile", named.mobile).put("email", named.email);
            case "/members/realnameauth":
                if (user == null) {
                    return reply(1, "请先登录");
                }
                if (in.optString("realName").trim().isEmpty() || !in.optString("cardNo").matches("^\\d{17}[\\dXx]$")) {
                    return reply(1, "身份信息有误");
                }
                user.realName = true;
                String cpToken = UUID.randomUUID().toString();
                cpTokens.put(cpToken, user.username);
                return reply(0, "认证成功").put("cpToken", cpToken);
            case "/members/addRoleInfo":
                if (user == null) {
                    return reply(1, "请先登录");
                }
                roles.add(in);
                return reply(0, "");
            case "/popup/getloginpopup":
                return popup(user);
            case "/popup/readpopup":
                if (user != null) {
                    user.readPopups.add(in.optInt("id"));
                }
                return reply(0, "");
            case "/popup/getlogoutpopup":
                return reply(0, "").put("popStatus", 1).put("data", new JSONObject()
                        .put("popTitle", "确定离开游戏？").put("popContent", "明天登录可领取七日奖励"));
            case "/redPoint/redPointShow":
                return reply(0, "").put("status", user != null && !user.readPopups.contains(1) ? "1" : "0");
            case "/statistics/collectburiedpoint":
                if (in.optInt("event") == 0) {
                    return reply(1, "缺少事件");
                }
                buriedPoints.add(in);
                return reply(0, "");
            case "/statistics/sdkcollectdata":
                clickData.add(in);
                return reply(0, "");
            case "/proclamation/getLatestVersion":
                return reply(0, "5.8".equals(in.optString("version")) ? "已是最新版本" : "有新版本")
                        .put("latestVersion", "5.8").put("method", "0")
                        .put("url", "https://api.sdkhost.example" + APK_PATH);
            case "/proclamation/addReadRecord":
                return reply(0, "");
            case "/cp/checktoken":
                String owner = cpTokens.get(in.optString("sessionId"));
                if (owner == null) {
                    return reply(1, "sessionId无效");
                }
                return reply(0, "").put("data", new JSONObject().put("username", owner));
            default:
                return null;
        }
    }
}
