/*
 * Requests a voice verification code for one phone number in the background. Back on the main
 * thread it closes the shared progress dialog, toasts the server message, and calls the listener's
 * taskVoice only when the code is 0. A null result shows the network-error tip instead.
 */
package com.game.sdk.ui.asyTask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.SendVerifyListener;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.Tip;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送语音验证码，成功后通知 SendVerifyListener.taskVoice
 */
public class SendVoiceVerifyCodeTask extends AsyncTask<Void, Void, ResultCode> {
    /**
     * Used only to get GetDataImpl; toasts go through activity.
     */
    private final Context context;
    private final Activity activity;
    private final String phone;
    private final SendVerifyListener listener;

    public SendVoiceVerifyCodeTask(Context context, Activity activity, String phone, SendVerifyListener listener) {
        this.context = context;
        this.activity = activity;
        this.phone = phone;
        this.listener = listener;
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        try {
            // The body is a single field: {"mobile": phone}.
            JSONObject json = new JSONObject();
            json.put("mobile", phone);
            return GetDataImpl.getInstance(context).sendVoiceVerifyCode(json.toString());
        } catch (JSONException e) {
            // A JSON error becomes null, which onPostExecute reports as a bad network.
            return null;
        }
    }

    @Override
    protected void onPostExecute(ResultCode result) {
        // Dismissed first on every path, so the DialogUtil dialog never stays up once the task
        // ends.
        DialogUtil.dismissDialog();
        if (result == null) {
            DialogUtil.toast(activity, Tip.NET_WORSE);
            return;
        }
        // The server message is shown for both success and failure codes; only code 0 goes on to
        // the listener.
        DialogUtil.toast(activity, result.message);
        if (result.code == 0) {
            listener.taskVoice();
        }
    }
}
