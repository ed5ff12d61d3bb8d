/*
 * Sends analytics to the server off the main thread. collect posts one event with its type and
 * value, and upload posts the click counters kept in SDKAppService. Each call starts its own
 * thread, builds a JSON body, sends it through GetDataImpl and only logs the outcome; nothing is
 * returned to the caller.
 */
package com.game.sdk.task;

import android.content.Context;

import com.game.sdk.SDKAppService;
import com.game.sdk.bean.BaseBean;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋点与点击数据上报，均在子线程
 */
public class CollectData {
    private static final String TAG = "-----CollectData-----";
    /**
     * Created eagerly; the class has no per-instance state, so all callers share this one object.
     */
    private static final CollectData INSTANCE = new CollectData();

    public static CollectData getInstance() {
        return INSTANCE;
    }

    /**
     * 上报一个埋点
     *
     * @param event 事件（1001 登录，1002 快速注册，1003 忘记密码）
     * @param type  事件中的操作
     * @param value 附带的值，可为空
     */
    public void collect(Context context, final int event, final int type, final String value) {
        // A new thread for each event, so the caller never blocks and events may reach the server
        // in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("event", event);
                    json.put("type", type);
                    // A null value is sent as an empty string, so the value key is always present.
                    json.put("value", value == null ? "" : value);
                    BaseBean bean = GetDataImpl.collectBuriedPoint(json.toString());
                    // The result code is only logged; a null bean is logged as null.
                    LogUtil.getInstance(TAG).d("埋点 " + event + "-" + type + " : " + (bean == null ? null : bean.code));
                } catch (JSONException e) {
                    LogUtil.getInstance(TAG).e(e.toString());
                }
            }
        }).start();
    }

    /**
     * 上传点击计数
     */
    public void upload(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    // The counters are read when the thread runs, not when upload is called, and
                    // they are not reset here.
                    json.put("packages", SDKAppService.click_packages);
                    json.put("pay", SDKAppService.click_pay);
                    json.put("floatball", SDKAppService.click_floatball);
                    json.put("account", SDKAppService.click_account);
                    json.put("message", SDKAppService.click_message);
                    json.put("strategy", SDKAppService.click_strategy);
                    json.put("service", SDKAppService.click_service);
                    ResultCode result = GetDataImpl.getInstance(context).uploadClickData(json.toString());
                    LogUtil.getInstance(TAG).d("点击数据上传 : " + (result == null ? null : result.code));
                } catch (JSONException e) {
                    LogUtil.getInstance(TAG).e(e.toString());
                }
            }
        }).start();
    }
}
