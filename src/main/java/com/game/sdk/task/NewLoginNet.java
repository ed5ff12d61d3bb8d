/*
 * Wraps each login and buff endpoint in an AsyncTask. The request body is a JSON object of
 * key/value pairs, GetDataImpl.doRequest runs in the background, the response is parsed into a
 * bean, and the result is delivered on the main thread. Login and phone-login callers receive the
 * bean or null and must check its code themselves. Buff calls map the outcome onto IBaseCallBack's
 * onFail and onSuccess. phoneLogin returns its task unstarted so that non-string fields can be
 * added before execute.
 */
package com.game.sdk.task;

import android.os.AsyncTask;

import com.game.sdk.domain.BuffPhoneRes;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.domain.NewLoginBean;
import com.game.sdk.domain.NewLoginCallBack;
import com.game.sdk.domain.NewPhoneLoginBean;
import com.game.sdk.domain.NewPhoneLoginCallBack;
import com.game.sdk.util.Constants;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.Tip;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录接口：请求与解析在子线程，回调在主线程
 */
public class NewLoginNet {
    private static final String TAG = "-----NewLoginNet-----";

    /** 子线程请求并解析，结果在主线程交给 back */
    private static abstract class Call<T> extends AsyncTask<Void, Void, T> {
        private final String url;
        private final JSONObject body = new JSONObject();

        Call(String url, String... keyValues) {
            this.url = url;
            try {
                // keyValues are read in pairs, key then value, so ("username", "a", "password",
                // "b") gives {"username":"a","password":"b"}. The count must be even, and a null
                // value removes its key instead of storing null.
                for (int i = 0; i < keyValues.length; i += 2) {
                    body.put(keyValues[i], keyValues[i + 1]);
                }
            } catch (JSONException e) {
                LogUtil.getInstance(TAG).e(e.toString());
            }
        }

        /**
         * Returns this so calls can be chained before execute; the boolean isBuff flag goes
         * through here because the String pairs cannot carry it.
         */
        Call<T> put(String key, Object value) {
            try {
                body.put(key, value);
            } catch (JSONException e) {
                LogUtil.getInstance(TAG).e(e.toString());
            }
            return this;
        }

        @Override
        protected T doInBackground(Void... params) {
            // A null response skips parse and delivers null; a response that the parser rejects
            // also yields null.
            String response = GetDataImpl.doRequest(url, body.toString());
            return response == null ? null : parse(response);
        }

        @Override
        protected void onPostExecute(T result) {
            // Runs on the main thread, so back implementations may touch the UI.
            back(result);
        }

        abstract T parse(String response);

        abstract void back(T result);
    }

    /**
     * Starts the task at once; the callback receives the parsed NewLoginBean or null.
     */
    private static void login(String url, final NewLoginCallBack callBack, String... keyValues) {
        new Call<NewLoginBean>(url, keyValues) {
            @Override
            NewLoginBean parse(String response) {
                return NewLoginBean.parseJson(response);
            }

            @Override
            void back(NewLoginBean result) {
                callBack.call(result);
            }
        }.execute();
    }

    /**
     * Unlike login, returns the task without starting it, so every caller must call execute or no
     * request is sent.
     */
    private static Call<NewPhoneLoginBean> phoneLogin(String url, final NewPhoneLoginCallBack callBack, String... keyValues) {
        return new Call<NewPhoneLoginBean>(url, keyValues) {
            @Override
            NewPhoneLoginBean parse(String response) {
                return NewPhoneLoginBean.parseJson(response);
            }

            @Override
            void back(NewPhoneLoginBean result) {
                callBack.call(result);
            }
        };
    }

    /**
     * buff接口；onlyOk为true时只有code为0才算成功
     */
    private static void buff(String url, final IBaseCallBack<BuffPhoneRes> callBack, final boolean onlyOk, String... keyValues) {
        new Call<BuffPhoneRes>(url, keyValues) {
            @Override
            BuffPhoneRes parse(String response) {
                return BuffPhoneRes.parseJson(response);
            }

            @Override
            void back(BuffPhoneRes result) {
                // With onlyOk false, any parsed response goes to onSuccess whatever its code: code
                // 1 reaches onSuccess for checkBuffToken, but onFail with the server message for
                // getBuffPhone.
                if (result == null) {
                    callBack.onFail(Tip.NET_WORSE);
                } else if (onlyOk && result.getCode() != BuffPhoneRes.CODE_OK) {
                    callBack.onFail(result.getMessage());
                } else {
                    callBack.onSuccess(result);
                }
            }
        }.execute();
    }

    /** 用户名密码登录 */
    public static void callLoginWith_UserName_PWD(String username, String password, NewLoginCallBack callBack) {
        login(Constants.NEW_ACC_PWD_LOGIN, callBack, "username", username, "password", password);
    }

    /** 用户名token登录 */
    public static void callLoginWith_UserName_Token(String username, String token, NewLoginCallBack callBack) {
        login(Constants.NEW_ACC_TOKEN_LOGIN, callBack, "username", username, "token", token);
    }

    /** 使用手机号码验证码登录；buff登录时不需验证码，带上buff返回的bufFlag */
    public static void callLoginWith_Phone_SMS(String phone, String code, NewPhoneLoginCallBack callBack,
                                               boolean isBuff, String bufFlag) {
        // code and bufFlag travel as string pairs and isBuff as a boolean through put; a null
        // bufFlag leaves that key out of the body.
        phoneLogin(Constants.NEW_PHONE_LOGIN, callBack, "mobile", phone, "code", code, "bufFlag", bufFlag)
                .put("isBuff", isBuff).execute();
    }

    /** 使用手机号码token登录 */
    public static void callLoginWith_Phone_Token(String phone, String phoneToken, NewPhoneLoginCallBack callBack) {
        phoneLogin(Constants.NEW_PHONE_TOKEN_LOGIN, callBack, "mobile", phone, "phoneToken", phoneToken).execute();
    }

    /** 手机号ticket加用户名登录 */
    public static void callLoginWith_Phone_UserName_Token(String username, String phoneToken, NewLoginCallBack callBack) {
        login(Constants.NEW_PHONE_LOGIN_SMS, callBack, "username", username, "phoneToken", phoneToken);
    }

    /** 用buff返回的gameToken换取手机号 */
    public static void getBuffPhone(String gameToken, IBaseCallBack<BuffPhoneRes> callBack) {
        // Only CODE_OK counts as success here; any other code goes to onFail with the server
        // message.
        buff(Constants.GET_BUFF_PHONE, callBack, true, "gameToken", gameToken);
    }

    /** 检查buff文件中的token，任何解析成功的结果都交给onSuccess，由调用方看code */
    public static void checkBuffToken(String token, IBaseCallBack<BuffPhoneRes> callBack) {
        buff(Constants.CHECK_BUFF_TOKEN, callBack, false, "token", token);
    }
}
