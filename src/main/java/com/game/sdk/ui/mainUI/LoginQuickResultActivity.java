/*
 * Shows the result after a quick registration: the account name from the "acc" extra, a notice
 * ending in a clickable "绑定手机" link, and a confirm button. Both the button and the link call
 * GameSDKApi.go_saveLoginSuccessData with the popupStatus and closeStatus extras, then finish. The
 * link first sets the static clickBinding flag, so other code can tell which path the user took.
 * isQuick is set true whenever this screen is created.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.util.MResource;

/**
 *  一键登录结果页面
 * 
 */
public class LoginQuickResultActivity extends Activity implements
		View.OnClickListener {
	private Activity instance;
	/**
	 * Static flag set only by the bind-phone link and never cleared here.
	 */
	public static boolean clickBinding;
    public static boolean isQuick;
	private TextView tv_pwd_email_name_value;
	private TextView yxf_regis_succ_text;
	private Button btn_login;

	private String acc = "";
	private int popupStatus;
	private int closeStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameSDKApi.setOrientation(this);
		setContentView(MResource.getLayoutID(this,
				"a_sdk_activity_login_quick_result"));
		instance = this;
		isQuick = true;
        // 透明顶部
        GameSDKApi.getInstance(instance).getWindow(instance, 20);
		initView();
		initData();
	}

	private void initView() {
		final int yxf_sdk_orange = MResource.getColorInt(instance, "yxf_sdk_orange");
		yxf_regis_succ_text = findViewById(MResource.getIdentifier(
				instance, "id", "yxf_regis_succ_text"));
		yxf_regis_succ_text.setLongClickable(false);
	    // The long-click listener consumes long presses on the notice text, so they do nothing.
	    yxf_regis_succ_text.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		yxf_regis_succ_text.setText("该账号可用于登录所有应用游戏fan账号系统的游戏，为了您的账号安全请尽快");
		SpannableString spanString = new SpannableString("绑定手机");
		spanString.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View view) {
				clickBinding = true;
				// Runs the button's save path with the same status values before this screen
				// finishes.
				btn_login.performClick();
				finish();
			}
			

			@Override
			//更新文本显示的状态
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(yxf_sdk_orange);
				ds.setUnderlineText(true);
			}
		}, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		yxf_regis_succ_text.append(spanString);
		yxf_regis_succ_text.setMovementMethod(LinkMovementMethod.getInstance());    //超链接实现
		yxf_regis_succ_text.setHighlightColor(getResources().getColor(android.R.color.transparent));

		tv_pwd_email_name_value = findViewById(MResource
				.getIdentifier(instance, "id", "tv_pwd_email_name_value"));
		btn_login = findViewById(MResource.getIdentifier(instance,
				"id", "btn_login"));
		btn_login.setOnClickListener(this);

	}

	private void initData() {
		acc = getIntent().getStringExtra("acc");
		popupStatus = getIntent().getIntExtra("popupStatus", 0);
		// When the extras are missing, popupStatus defaults to 0 and closeStatus defaults to 1.
		closeStatus = getIntent().getIntExtra("closeStatus", 1);

		tv_pwd_email_name_value.setText(acc);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getIdentifier(instance, "id", "btn_login")) {
			GameSDKApi.go_saveLoginSuccessData(instance, popupStatus, closeStatus);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back-key presses are consumed here, so the screen can only be left through the button or
		// the link.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
