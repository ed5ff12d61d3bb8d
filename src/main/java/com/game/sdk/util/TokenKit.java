/*
 * Keeps saved login accounts as JSON in SharedPreferences: a list of all accounts under USER_INFO,
 * and a last-login record both overall (LAST_INFO) and per Type. add does the core work. It
 * rebuilds the list without any older entry of the same type and key, appends a fresh timestamped
 * entry, and then decides whether the last-login records follow. saveUserInfo adds with a token;
 * clearUserInfo re-adds with an empty token, so a cleared account stays listed without a token.
 * Reads never throw: stored JSON that is missing or cannot be parsed comes back as an empty object
 * or array.
 */
package com.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenKit {
    private static final String TAG = "-----TokenKit-----";
    public static final String FIELD_PHONE = "phone";
    public static final String FIELD_USERNAME = "username";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_TOKEN = "token";
    public static final String FIELD_SELECT_USERNAME = "select_username";
    /**
     * Used both as the preferences file name and as the key inside it.
     */
    public static final String USER_INFO = "user_info";
    private static final String LAST_INFO = "last_info";
    /**
     * The per-type files each store their record under the key LAST_INFO, not under their own
     * name.
     */
    private static final String LAST_INFO_PHONE = "last_infophone";
    private static final String LAST_INFO_USER = "last_infouser";
    private static final String LAST_INFO_BUFF = "last_infobuff";
    /**
     * Gives 12 digits, two for each of year, month, day, hour, minute and second, so these strings
     * sort by time within one century.
     */
    public static final String DATE_FORMAT = "yyMMddHHmmss";
    public enum Type{
        phone,username,buff
    }

    private static void saveJson(Context context, JSONObject json, String fileName, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        String value = json.toString();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value).apply();
    }



    /**
     * A missing key and a parse failure both give an empty object, so callers can call optString
     * without checking for null.
     */
    private static JSONObject getJson(Context context, String fileName, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        String jsonString = sp.getString(key, "");
        if (TextUtils.isEmpty(jsonString)) {
            return new JSONObject();
        } else {
            JSONObject json = new JSONObject();
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    private static void saveJsonArray(Context context, JSONArray json, String fileName, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        String value = json.toString();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value).apply();
    }


    /**
     * Same fallback as getJson: a missing or unreadable list is treated as empty.
     */
    private static JSONArray getJsonArray(Context context, String fileName, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        String jsonString = sp.getString(key, "");
        if (TextUtils.isEmpty(jsonString)) {
            return new JSONArray();
        } else {
            JSONArray json = new JSONArray();
            try {
                json = new JSONArray(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * 获取登陆信息中最新时间的一条数据
     *
     * @return 创建时间最大的一条数据
     */
    public static JSONObject getLastLoginInfo(Context context) {
        // Returns whatever saveLastInfo last wrote to the overall record, whatever its type, or an
        // empty object if nothing was written.
        return getJson(context, LAST_INFO, LAST_INFO);
    }

    public static void saveLastInfo(Context context, Type type, JSONObject json){
        // The overall record is written before the per-type one, so both hold the same json
        // afterwards.
        saveJson(context, json, LAST_INFO, LAST_INFO);
        String sp_name = "";
        switch (type){
            case buff:
                sp_name = LAST_INFO_BUFF;
                break;
            case phone:
                sp_name = LAST_INFO_PHONE;
                break;
            case username:
                sp_name = LAST_INFO_USER;
                break;
            default:
                LogUtil.getInstance(TAG).business("保存登录信息异常");
                return;
        }
        saveJson(context, json, sp_name, LAST_INFO);
    }
    /**
     * 获取指定登陆类型最后保存的一条数据
     *
     * @return 该类型最后保存的一条数据
     */
    public static JSONObject getLastLoginInfo(Context context, Type type) {
        // Returns an empty object when nothing has been stored yet for this type.
        JSONObject json = new JSONObject();
        switch (type){
            case phone:
                json = getJson(context, LAST_INFO_PHONE, LAST_INFO);
                break;
            case buff:
                json = getJson(context, LAST_INFO_BUFF, LAST_INFO);
                break;
            case username:
                json = getJson(context, LAST_INFO_USER, LAST_INFO);
                break;
        }

        return json;
    }

    public static void saveUserInfo(Context context, String userName, String phone, String token, Type type) {
        add(context, userName, phone, token, type);
    }

    /**
     * Phone and buff entries are matched by phone number and username entries by userName;
     * userName is blanked for phone and buff, so select_username is stored empty.
     */
    public static void clearUserInfo(Context context, String userName, String phone, Type type) {
        switch (type) {
            case phone:
            case buff:
                add(context, "", phone, "", type);
                break;
            case username:
                add(context, userName, "", "", type);
                break;
        }
    }

    /**
     * 添加或修改数据（token存在则表示添加数据）
     *
     * @param context  上下文
     * @param userName 用户名
     * @param phone    手机号
     * @param token    存在则为添加数据
     * @param type     登陆类型
     */
    private static void add(Context context, String userName, String phone, String token, Type type) {

        JSONArray modifyArray = new JSONArray();
        JSONArray userInfoArray = getUserInfo(context);
        //去除要保存的元素，防止重复，遍历循环要保存的list和前面不用保存的list相同时，跳过
        for (int i = 0; i < userInfoArray.length(); i++) {
            boolean isSaved;
            try {
                JSONObject data = userInfoArray.getJSONObject(i);
                String temp_type = data.optString(FIELD_TYPE);
                //判断是否是同一种登陆类型
                if (temp_type.equals(type.name())) {
                    //判断是否是同一号码
                    if (!phone.isEmpty()) {
                        if (data.optString(Type.phone.name()).equals(phone)) {
                            //同一号码，不填充到modifyArray
                            isSaved = true;
                        } else {
                            //非同一号码，填充到modifyArray
                            isSaved = false;
                        }
                    } else {
                        //判断是否是同一账号
                        if (data.optString(Type.username.name()).equals(userName)) {
                            //同一账号，不填充到modifyArray
                            isSaved = true;
                        } else {
                            //非同一账号，填充到modifyArray
                            isSaved = false;
                        }
                    }
                } else {
                    //不是同一种登陆类型，默认填充到modifyArray
                    isSaved = false;
                }
                if (!isSaved) {
                    modifyArray.put(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //处理信息
        JSONObject json = new JSONObject();
        try {
            json.put(FIELD_DATE, new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(new Date()));
            json.put(FIELD_TOKEN, token);
            // Username entries carry no phone or select_username. Phone and buff entries have the
            // same fields and differ only in FIELD_TYPE.
            switch (type) {
                case phone:
                    json.put(Type.phone.name(), phone);
                    json.put(FIELD_SELECT_USERNAME, userName);
                    json.put(FIELD_TYPE, Type.phone.name());
                    break;
                case username:
                    json.put(Type.username.name(), userName);
                    json.put(FIELD_TYPE, Type.username.name());
                    break;
                case buff:
                    json.put(Type.phone.name(), phone);
                    json.put(FIELD_SELECT_USERNAME, userName);
                    json.put(FIELD_TYPE, Type.buff.name());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //存入本地
        modifyArray.put(json);
        saveJsonArray(context, modifyArray, USER_INFO, USER_INFO);
        //处理单独保存登陆数据，其中单独手机号登录和快速登陆是按同一个手机号来存储，否则按用户名存储
        JSONObject lastInfo = getLastLoginInfo(context, type);
        JSONObject last = getLastLoginInfo(context);
        switch (type) {
            case phone:
            case buff:
                //token为空（清除）且手机号与上次记录不一致时，不更新最后登录信息
                if (!((!token.isEmpty() || lastInfo.optString(FIELD_PHONE).equals(phone)) && (!token.isEmpty() || last.optString(FIELD_PHONE).equals(phone) || !last.optString(FIELD_TYPE).equals(type.name())))) {
                    return;
                }
                //清除时最后登录为其他类型，只更新该类型的记录
                if (token.isEmpty() && !last.optString(FIELD_TYPE).equals(type.name())) {
                    saveJson(context, json, type == Type.phone ? LAST_INFO_PHONE : LAST_INFO_BUFF, LAST_INFO);
                    return;
                }
                break;
            case username:
                //token为空（清除）且用户名与上次记录不一致时，不更新最后登录信息
                if (!((!token.isEmpty() || lastInfo.optString(FIELD_USERNAME).equals(userName)) && (!token.isEmpty() || last.optString(FIELD_USERNAME).equals(userName)))) {
                    //不存储
                    return;
                }
                break;
        }
        // Reaching this point updates both the overall and the per-type last-login record with the
        // new entry.
        saveLastInfo(context, type, json);
    }

    /**
     * 获取所有登陆数据
     *
     * @return 列表
     */
    public static JSONArray getUserInfo(Context context) {
        // Returns an empty array when no accounts have been stored.
        return getJsonArray(context, USER_INFO, USER_INFO);
    }
}
