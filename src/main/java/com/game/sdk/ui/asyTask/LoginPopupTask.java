/*
 * Fetches the post-login popup in the background and, on the main thread, shows it as an
 * AlertDialog only when the reply succeeded, asks for a popup, and the context is a live Activity.
 * An http image address is saved in the config preferences under Constants.POPUP. If
 * GameSDKApi.popupImgFile already has an existing file for that address, the picture is added to
 * the dialog. Tapping the view button stores the popup id in SDKAppService.popup_id, opens the
 * link through JumpKit and reports the click on a separate thread.
 */
package com.game.sdk.ui.asyTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.domain.PushBean;
import com.game.sdk.util.Constants;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.JumpKit;

import java.io.File;

/**
 * 登录成功后的公告弹窗，点击后打开公告链接并上报阅读
 */
public class LoginPopupTask extends AsyncTask<Void, Void, PushBean> {
    /**
     * Must be an Activity for any dialog to appear; any other context makes onPostExecute return
     * without showing anything.
     */
    private final Context context;

    public LoginPopupTask(Context context) {
        this.context = context;
    }

    @Override
    protected PushBean doInBackground(Void... params) {
        // Runs off the main thread; the empty JSON object is the whole request body.
        return GetDataImpl.getInstance(context).loginPopup("{}");
    }

    @Override
    protected void onPostExecute(PushBean bean) {
        // Any failing check ends the task silently: a null bean, a non-zero code, a popStatus
        // other than 1, a non-Activity context, or an Activity that is already finishing.
        if (bean == null || bean.getCode() != 0 || bean.getPopStatus() != 1 || !(context instanceof Activity)
                || ((Activity) context).isFinishing()) {
            return;
        }
        final Activity activity = (Activity) context;
        final PushBean.DataBean data = bean.getData();
        // Trimmed so that surrounding whitespace does not defeat the http prefix tests here and
        // below.
        String img = data.getPopImg().trim();
        if (img.startsWith("http")) {
            // 图片地址交给 GameSDKApi.cacheImg 缓存，缓存好后弹窗直接显示
            activity.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE).edit()
                    .putString(Constants.POPUP, img).apply();
        }
        // A closeable value of 1 lets back cancel the dialog and adds a close button; any other
        // value leaves only the view button.
        boolean closeable = data.getCloseable() == 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(data.getPopTitle())
                .setMessage(data.getPopContent())
                .setCancelable(closeable)
                .setPositiveButton("查看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the jump so that code run during the jump already sees this
                        // popup's id.
                        SDKAppService.popup_id = data.getId();
                        JumpKit.jump(activity, data.getLinkType(), data.getLinkUrl());
                        // The click report runs on a plain thread, so the click handler does not
                        // wait for the request.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The body is built by concatenation; for example, id 42 gives
                                // {"id":42}.
                                GetDataImpl.getInstance(activity).clickPopup("{\"id\":" + data.getId() + "}");
                            }
                        }).start();
                    }
                });
        // A null listener means the close button only dismisses the dialog.
        if (closeable) {
            builder.setNegativeButton("关闭", null);
        }
        // Only http addresses are looked up. A non-http image, or an address whose file does not
        // exist yet, gives a dialog with text only, even though the address was saved above.
        File cached = img.startsWith("http") ? GameSDKApi.popupImgFile(activity, img) : null;
        if (cached != null && cached.exists()) {
            ImageView imageView = new ImageView(activity);
            imageView.setAdjustViewBounds(true);
            // The image file is decoded on the main thread at show time.
            imageView.setImageBitmap(BitmapFactory.decodeFile(cached.getPath()));
            builder.setView(imageView);
        }
        builder.show();
    }
}
