/*
 * Shows one shared loading dialog with a spinning image and a message, built lazily from layout,
 * id and style resources looked up by name. The static dialog and its child views are created
 * together in init and reused until dismissDialog, a user cancel or a show failure sets dialog to
 * null. After that, the next show rebuilds them with the caller's context. toast shows the dialog
 * and schedules dismissDialog after 1500 ms.
 */
package com.game.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class DialogUtil {
	private static final String TAG = "-----DialogUtil-----";
	private static Dialog dialog;
	private static View view;
	private static ImageView iv_pd;
	public static boolean flag = false;
	private static TextView tv_msg;

	/**
	 * Builds only when dialog is null, so the Context from the first call is kept, and a later
	 * call with another Context reuses views tied to the earlier one.
	 */
	private static void init(Context context) {
		if (dialog == null) {
			dialog = new Dialog(context,
					MResource.getIdentifier(context, "style", "YXFcustomDialog"));
			view = LayoutInflater.from(context).inflate(
					MResource.getLayoutID(context, "a_sdk_dialog_loading"),
					null);
			iv_pd = view.findViewById(MResource.getIdentifier(context,
					"id", "iv_circle"));
			dialog.setCancelable(true);
			// 用户关闭的对话框不再复用，它所在的界面可能已结束
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface cancelled) {
					// Compares with the current dialog so cancelling an older instance cannot
					// clear a newer one.
					if (cancelled == dialog) {
						dialog = null;
					}
				}
			});
			tv_msg = view.findViewById(MResource.getIdentifier(context,
					"id", "tv_msg"));
			dialog.setContentView(view);
		}
	}
	/** 根据传入消息显示对话框 */
	public static void showDialog(final Context context,String msg) {
		try {
			init(context);
			tv_msg.setText(msg);
			if (dialog != null && !dialog.isShowing()) {
				// Overrides the cancelable flag set in init, so the user cannot cancel dialogs
				// shown through this overload.
				dialog.setCancelable(false);
				iv_pd.startAnimation(rotaAnimation());
				dialog.show();
			}
		} catch (Exception e) {
			// Dropping the instance makes the next call rebuild the dialog from scratch.
			dialog = null;
			LogUtil.getInstance(TAG).business("显示加载条崩溃");
		}
	}
	/** 根据传入消息/是否可取消 显示对话框 */
	public static void showDialog(Context ctx,boolean cancelable,String msg) {
		// Unlike the other overload, exceptions here reach the caller.
		init(ctx);
		tv_msg.setText(msg);
		if (dialog != null && !dialog.isShowing()) {
			dialog.setCancelable(cancelable);
			iv_pd.startAnimation(rotaAnimation());
			dialog.show();
		}
	}
	/** 关闭对话框 */
	public static void dismissDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				iv_pd.clearAnimation();
				dialog = null;
			}
		} catch (Exception e) {
			dialog = null;
			LogUtil.getInstance(TAG).business("关闭加载条崩溃");
		}

	}

	/** 延时关闭对话框 */
	public static void delayDismiss(int delay) {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, normally the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
			}
		}, delay);
	}

	public static void toast(Context context, String message) {
		showDialog(context, message);
		delayDismiss(1500);
	}

	public static Animation rotaAnimation() {
		// Turns 0 to 355 degrees about the image centre every 888 ms, restarting forever until
		// clearAnimation.
		RotateAnimation ra = new RotateAnimation(0, 355, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setInterpolator(new LinearInterpolator());
		ra.setDuration(888);
		ra.setRepeatCount(Animation.INFINITE);
		ra.setStartOffset(0);
		ra.setRepeatMode(RotateAnimation.RESTART);
		return ra;
	}
	public static boolean isShowing() {
		return dialog!=null?dialog.isShowing():false;
	}
}
