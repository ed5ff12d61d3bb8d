/*
 * Fetches the unread message count in the background and stores it in
 * SDKAppService.redNoticesCount on the main thread.
 */
package com.game.sdk.ui.asyTask;

import android.os.AsyncTask;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.GetDataImpl;

/**
 * 获取红点（未读消息）数量
 */
public class GetRedPointTask extends AsyncTask<Void, Void, ResultCode> {

    @Override
    protected ResultCode doInBackground(Void... params) {
        // Sends an empty JSON object and uses the activity recorded by GameSDKApi.init as context.
        return GetDataImpl.getInstance(GameSDKApi.getAcontext()).getRedPoint("{}");
    }

    @Override
    protected void onPostExecute(ResultCode result) {
        // A null or non-zero result leaves the previous count; on success the status is trimmed
        // and parsed, so " 3 " gives 3 and text that is not a number gives 0.
        if (result != null && result.code == 0) {
            try {
                SDKAppService.redNoticesCount = Integer.parseInt(result.status.trim());
            } catch (NumberFormatException e) {
                SDKAppService.redNoticesCount = 0;
            }
        }
    }
}
