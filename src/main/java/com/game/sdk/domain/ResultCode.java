/*
 * Parses server JSON replies for account, password recovery, identity, red point, version, popup
 * and tracking calls. Most instance methods copy code, message and a few call-specific fields into
 * this object's public fields. They use isNull checks, so an absent or JSON-null key gives code 1
 * and empty strings. A JSONException is caught and printed: fields read before the failing key
 * keep their new values, and later ones keep their old values. The static methods instead build
 * and return a new ForgetPasswdBean, PushBean or BaseBean, using opt getters that supply defaults.
 */
package com.game.sdk.domain;

import com.game.sdk.bean.BaseBean;
import com.game.sdk.bean.ForgetPasswdBean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultCode implements Serializable {
	private static final String TAG = "-----ResultCode-----";
	public String id;
	public int code;
	public String message;
	public String username;
	public String mobile;
	public String url;
	public String imageUrl;
	public String status;
	public String linkUrl;
	public String title;
	public String content;
	public String data;
	public String latestVersion;	// 最新版本version
	public String method;	// 最新版本method
	public YxfUserInfo yxfUserInfo;



	/**
	 * Reads code, username and message in that order; e.g. {"code":"x","username":"a"} throws at
	 * code, so username and message keep their earlier values.
	 */
	public void getQuickAccountPwd(JSONObject object) {
		try {
			this.code = object.isNull("code") ? 1 : object.getInt("code");
			this.username = object.isNull("username") ? "" : object.getString("username");
			this.message = object.isNull("message") ? "" : object.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取游戏跳转登录信息
	 * @param object
	 */
	public void getUserGameInfo(JSONObject object) {
		// getPwdByPhone, getPwdByEmail, uploadClickData, sendVoiceVerifyCode and addReadRecord
		// follow this same pattern: only code and message change.
		try {
			this.code = object.isNull("code") ? 1 : object.getInt("code");
			this.message = object.isNull("message") ? "" : object.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 过账户检验，密码找回
	 * @param object
	 */
	public static ForgetPasswdBean ForGetJson(JSONObject object){
		// Uses opt getters, so missing keys never throw: code defaults to 1, strings to empty and
		// popupWindowType to 0. A null object throws NullPointerException.
		ForgetPasswdBean bean = new ForgetPasswdBean();
		bean.setCode(object.optInt("code", 1));
		bean.setEmail(object.optString("email"));
		bean.setUserid(object.optString("userid"));
		bean.setMobile(object.optString("mobile"));
		bean.setUsername(object.optString("username"));
		bean.setMessage(object.optString("message"));
		bean.setPopupWindow(object.optString("popupWindow"));
		bean.setPopupWindowType(object.optInt("popupWindowType"));
		return bean;
	}

	/**
	 * 短信过账户
	 * @param object
	 */
	public void getMobileSms(JSONObject object) {
		try {
			this.code = object.isNull("code") ? 1 : object.getInt("code");
			this.message = object.isNull("message") ? "" : object.getString("message");
			// mobile is read after message, so a failure at code or message leaves mobile
			// unchanged.
			this.mobile = object.isNull("mobile") ? "" : object.getString("mobile");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 短信重置密码
	 * @param object
	 */
	public void getPwdSms(JSONObject object) {
		try {
			this.code = object.isNull("code") ? 1 : object.getInt("code");
			this.message = object.isNull("message") ? "" : object.getString("message");
			this.mobile = object.isNull("mobile") ? "" : object.getString("mobile");
			// username is read last; any earlier JSONException leaves it as it was.
			this.username = object.isNull("username") ? "" : object.getString("username");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 手机修改密码
	 * @param object
	 */
	public void getPwdByPhone(JSONObject object){
		try {
			this.code = object.isNull("code") ? 1 : object.getInt("code");
			this.message = object.isNull("message") ? "" : object.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过邮箱找回密码
	 * */
	public void getPwdByEmail(JSONObject object){
		try {
			this.code = object.isNull("code") ? 1 : object.getInt("code");
			this.message = object.isNull("message") ? "" : object.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交实名认证信息
	 * @param object
	 */
	public void submitIdentity(JSONObject object) {
		try {
			this.code = object.isNull("code") ? 1 : object.getInt("code");
            this.message = object.isNull("message") ? "" : object.getString("message");
            if (!object.isNull("cardNo")) {
                object.getString("cardNo");
            }
            if (!object.isNull("realName")) {
            	object.getString("realName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	/**
	 * 获取红点状态
	 * @param object
	 */
	public void getRedPoint(JSONObject object) {
		// Touches only code, message and status; other fields such as username keep whatever an
		// earlier parse on the same object set.
		try {
			this.code = object.isNull("code") ? 1 : object.getInt("code");
			this.message = object.isNull("message") ? "" : object.getString("message");
			// status is stored as text; a JSON number such as 1 becomes "1".
			this.status = (object.isNull("status")) ? "" : object.getString("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 上传点击数据
	 * @param object
	 */
	public void uploadClickData(JSONObject object) {
		try {
			this.code = object.isNull("code") ? 1 : object.getInt("code");
			this.message = object.isNull("message") ? "" : object.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取资讯版本更新
	 * @param object
	 */
	public void getLatestVersion(JSONObject object) {
		try {
			this.code = object.isNull("code") ? 1 : object.getInt("code");
			// latestVersion, method and url each fall back to an empty string when absent or null.
			this.latestVersion = (object.isNull("latestVersion")) ? ""
					: object.getString("latestVersion");
			this.message = object.isNull("message") ? ""
					: object.getString("message");
			this.method = object.isNull("method") ? "" : object.getString("method");
			this.url = object.isNull("url") ? "" : object.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 发送语音验证码
	 * @param object
	 */
	public void sendVoiceVerifyCode(JSONObject object) {
		try {
			this.code = object.isNull("code") ? 1 : object.getInt("code");
			this.message = object.isNull("message") ? "" : object.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 添加阅读记录
	 * @param object
	 */
	public void addReadRecord(JSONObject object) {
		try {
			this.code = object.isNull("code") ? 1 : object.getInt("code");
			this.message = object.isNull("message") ? "" : object.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取登录流程弹窗
	 * @param object
	 */
	public static PushBean loginPopup(JSONObject object){
		// Always returns a bean with a DataBean attached, filled only when a data object is
		// present.
		PushBean bean = new PushBean();
		PushBean.DataBean dataBean = new PushBean.DataBean();
		bean.setCode(object.optInt("code", 1));
		// A missing message or text field defaults to a single space, not an empty string;
		// popStatus and code default to 1, and numeric data fields to 0.
		bean.setMessage(object.optString("message", " "));
		bean.setPopStatus(object.optInt("popStatus", 1));
		JSONObject jsonObject = object.optJSONObject("data");
		if(jsonObject != null){
			dataBean.setCloseable(jsonObject.optInt("closeable",0));
			dataBean.setId(jsonObject.optInt("id",0));
			dataBean.setIcon(jsonObject.optString("icon", " "));
			dataBean.setLinkUrl(jsonObject.optString("linkUrl", " "));
			dataBean.setPopImg(jsonObject.optString("popImg", " "));
			dataBean.setPopTitle(jsonObject.optString("popTitle", " "));
			dataBean.setPopType(jsonObject.optInt("popType",0));
			dataBean.setPopContent(jsonObject.optString("popContent", " "));
			dataBean.setPushFrequency(jsonObject.optInt("pushFrequency",0));
			dataBean.setLinkType(jsonObject.optInt("linkType",0));
		}
		bean.setData(dataBean);
		return bean;
	}

	/**
	 * 点击弹窗
	 * @param object
	 */
	public void clickPopup(JSONObject object) {
		// Uses opt getters, so unlike the sibling methods there is no JSONException path; a
		// missing message becomes an empty string.
		this.code = object.optInt("code", 1);
		this.message = object.optString("message","");
	}

	/**
	 * 解析埋点上报结果
	 * @param jsonStr
	 * @return
	 */
	public static BaseBean parseBuriedPoint(String jsonStr){
		// Returns null after printing the stack trace when the text is not valid JSON; a missing
		// code gives 1.
		try {
			JSONObject json = new JSONObject(jsonStr);
			int code=json.optInt("code",1);
			String msg=json.optString("message");
           return new BaseBean(code,msg);
		}catch (JSONException e){
			e.printStackTrace();
		}
		return null;
	}
}
