/*
 * Shows a web page in a WebView, either as a centered window of 90% by 80% of the screen or full
 * screen, with orientation taken from intent extras. jump builds the intent and can append gameid,
 * agent and, when logged in, the token as query parameters. The page talks back through the yxfsdk
 * object: it reads the order from SDKAppService.payParams, reports a payment, or closes. The
 * static payCallBack fires at most once per setting. It is cleared before onSuccess when the page
 * reports a payment, or failed with a not-completed message in onDestroy if it is still set.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.domain.IBaseCallBack;

/**
 * 网页界面（公告、协议、提示、支付）；页面通过 JavaScript 对象 yxfsdk 与 SDK 交互
 */
public class FloatWebActivity extends Activity {

    /** 支付页的结果回调：页面报告支付成功，或页面未报告就关闭（未支付） */
    public static IBaseCallBack<String> payCallBack;

    /**
     * Extra keys shared by jump, which writes them, and onCreate, which reads them.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_ORIENTATION = "orientation";
    private static final String EXTRA_CENTER = "isCenter";
    /**
     * Created in onCreate and destroyed in onDestroy; onBackPressed uses its page history.
     */
    private WebView webView;

    /**
     * 页面设置：orientation "s" 跟随传感器、"l" 横屏、"p" 竖屏，其余跟随游戏；
     * isCenter "false" 为全屏，其余为居中窗口
     */
    public static class Settings {
        /**
         * An empty value falls to the default branch in onCreate, which follows the game through
         * GameSDKApi.setOrientation.
         */
        private String orientation = "";
        private String isCenter = "true";

        /**
         * The defaults are the game's orientation and a centered window.
         */
        public static Settings create() {
            return new Settings();
        }

        public Settings orientation(String orientation) {
            this.orientation = orientation;
            return this;
        }

        public Settings isCenter(String isCenter) {
            this.isCenter = isCenter;
            return this;
        }
    }

    /**
     * @param withParams 是否在地址上带上游戏与登录参数（SDK自己的页面需要）
     */
    public static void jump(Context context, String url, Settings settings, boolean withParams) {
        if (withParams) {
            // Parameters are appended to any query already present, and Uri keeps them ahead of a
            // #fragment; for example, gameid 5 and agent 7 turn base/#/pay into
            // base/?gameid=5&agent=7#/pay.
            Uri.Builder builder = Uri.parse(url).buildUpon()
                    .appendQueryParameter("gameid", "" + SDKAppService.gameid)
                    .appendQueryParameter("agent", "" + SDKAppService.agentid);
            // The token is added only while SDKAppService reports a login.
            if (SDKAppService.isLogin) {
                builder.appendQueryParameter("token", SDKAppService.yxfUserInfo.getToken());
            }
            url = builder.build().toString();
        }
        Intent intent = new Intent(context, FloatWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_ORIENTATION, settings.orientation);
        intent.putExtra(EXTRA_CENTER, settings.isCenter);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Prefixing "" turns a missing extra into "null", so the switch never receives null (which
        // would throw) and the default branch runs.
        switch ("" + intent.getStringExtra(EXTRA_ORIENTATION)) {
            case "s":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            case "l":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case "p":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            default:
                GameSDKApi.setOrientation(this);
                break;
        }
        webView = new WebView(this);
        // Needed because the page calls the yxfsdk bridge from JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        // Registered before loadUrl, so the page can use yxfsdk from its first script.
        webView.addJavascriptInterface(new JsBridge(), "yxfsdk");
        setContentView(webView);
        // Only the exact string "false" gives full screen; a missing or any other value gives the
        // centered window.
        if (!"false".equals(intent.getStringExtra(EXTRA_CENTER))) {
            // For example, a 1080 by 1920 screen gives a 972 by 1536 window.
            int width = getResources().getDisplayMetrics().widthPixels * 9 / 10;
            int height = getResources().getDisplayMetrics().heightPixels * 8 / 10;
            getWindow().setLayout(width, height);
        } else {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        webView.loadUrl(intent.getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history and closes the screen only from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Copied and cleared before the call, so the callback cannot fire twice; reaching here
        // with it still set means the page never reported a payment.
        if (payCallBack != null) {
            IBaseCallBack<String> callBack = payCallBack;
            payCallBack = null;
            callBack.onFail("支付未完成");
        }
        webView.destroy();
    }

    /** 页面调用的 JavaScript 对象 */
    public class JsBridge {

        /** 支付页读取订单 */
        @JavascriptInterface
        public String getPayParams() {
            // Returns the order JSON that YYReleaseSDK.doPay stores before opening the pay page.
            return SDKAppService.payParams;
        }

        @JavascriptInterface
        public void paySuccess(final String orderId) {
            // Bridge methods are called on a WebView background thread, so the callback and finish
            // are posted to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cleared before onSuccess so that onDestroy, which follows finish, does not
                    // also report a failure.
                    if (payCallBack != null) {
                        IBaseCallBack<String> callBack = payCallBack;
                        payCallBack = null;
                        callBack.onSuccess(orderId);
                    }
                    // The screen finishes whether or not a callback was waiting.
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void close() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}
