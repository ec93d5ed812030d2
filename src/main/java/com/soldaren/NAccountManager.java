/*
 * Stores and reads the signed-in user's state through PreferUtils, with one preference key per
 * value: login state, remember-me flag, id, name, nickname, phone, avatar URL, level, token, a
 * user info string and a date string. Every getter passes a default, an empty string for text and
 * 0 or -1 for numbers, so reads made before any login still yield a value.
 */
package com.soldaren;

import android.content.SharedPreferences;

import com.soldaren.commons.log.NLog;
import com.soldaren.commons.utils.PreferUtils;

public class NAccountManager {

    /**
     * Values stored under KEY_USER_LEVEL; getUserLevel returns 0, which is none of these, when
     * nothing has been saved.
     */
    public static int USER_LEVEL_ONLY_PUBLISH = 1;//只发起
    public static int USER_LEVEL_ONLY_CONTROL_SHOP = 2;//只管控
    public static int USER_LEVEL_BOTH = 3;//既管控又发起

    public static String KEY_USER_ID = "userid";
    public static String KEY_LOGINTOKEN = "loginToken";
    public static String KEY_USER_SIGN = "usersign";
    public static String KEY_USER_LEVEL = "user_level";
    public static String KEY_LOGIN_STATE = "login_state";
    public static String KEY_REMEMBER_ME = "remember_me";
    public static String KEY_USER_NAME = "username";
    public static String KEY_USER_AVATAR = "avatar_url";//用户头像地址
    public static String KEY_USER_INFO = "userInfo";//用户信息
    public static String KEY_UDATE = "uDate";

    public static String NICK_NAME = "nickName";//昵称
    public static String PHONE = "phone";//手机号


    //登录状态
    public static int VALUE_LOGIN = 1;//登录
    /**
     * Only VALUE_LOGIN counts as logged in for hasLogin; any other stored value, or no value,
     * means logged out.
     */
    public static int VALUE_LOGOFF = 0;//未登录

    //是否记住我
    public static int VALUE_NOT_REMEMBER = 0;

    /**
     * 判断是否登录过
     */
    public static boolean hasLogin() {
        // The -1 default keeps a never-written state distinct from an explicit VALUE_LOGOFF,
        // although both make this return false. The state is logged at error level on every call.
        int loginState = PreferUtils.getInt(KEY_LOGIN_STATE, -1);//默认为-1
        NLog.error("login state = " + loginState);
        return loginState == VALUE_LOGIN;
    }

    /**
     * 设置登录状态
     */
    public static void setLogin(int state) {
        // Any int is stored, but only 1 later reads as logged in.
        PreferUtils.putInt(KEY_LOGIN_STATE, state);
    }

    /**
     * 设置是否记住我
     */
    public static void setRemember(int isRemember) {
        PreferUtils.putInt(KEY_REMEMBER_ME, isRemember);
    }

    /**
     * 获取用户id
     */
    public static String getUserId() {
        return PreferUtils.getString(KEY_USER_ID, "");
    }


    /**
     * 获取用户名
     */
    public static String getUserName() {
        return PreferUtils.getString(KEY_USER_NAME, "");
    }

    /**
     * 获取用户头像
     */
    public static String getUserAvatarUrl() {
        return PreferUtils.getString(KEY_USER_AVATAR, "");
    }

    /**
     * 设置用户登录名
     */
    public static void setUserName(String userName) {
        // Written through the SharedPreferences editor directly. apply updates memory at once and
        // writes to disk in the background, and a null name removes the key, so getUserName then
        // returns "".
        SharedPreferences.Editor editor = PreferUtils.getSharedPreferences().edit();
        editor.putString(KEY_USER_NAME, userName);
        editor.apply();
    }

    /**
     * 获取用户昵称
     */
    public static String getNickName() {
        return PreferUtils.getString(NICK_NAME, "");
    }

    /**
     * 设置用户昵称
     */
    public static void setNickName(String nickName) {
        // A null argument is ignored and leaves the stored nickname unchanged; setPhone and
        // setUserAvatarUrl follow the same rule.
        if (nickName != null)
            PreferUtils.putString(NICK_NAME, nickName);
    }

    /**
     * 获取用户登录类型
     */
    public static int getUserLevel() {
        return PreferUtils.getInt(KEY_USER_LEVEL, 0);
    }

    /**
     * 设置用户登录类型
     */
    public static void setUserLevel(int userLevel) {
        PreferUtils.putInt(KEY_USER_LEVEL, userLevel);
    }

    /**
     * 获取用户手机号
     */
    public static String getPhone() {
        return PreferUtils.getString(PHONE, "");
    }

    /**
     * 设置用户手机号
     */
    public static void setPhone(String phone) {
        if (phone != null)
            PreferUtils.putString(PHONE, phone);
    }

    /**
     * 设置用户头像
     */
    public static void setUserAvatarUrl(String url) {
        if (url != null)
            PreferUtils.putString(KEY_USER_AVATAR, url);
    }

    public static void clearLoginToken() {
        // Blanks only the token, nickname and avatar; the user id, name, level, login state and
        // user info stay stored.
        PreferUtils.putString(KEY_LOGINTOKEN, "");
        PreferUtils.putString(NICK_NAME, "");
        PreferUtils.putString(KEY_USER_AVATAR, "");
    }

    public static String getUDate() {
        return PreferUtils.getString(KEY_UDATE, "");
    }

    public static String getLoginToken() {
        return PreferUtils.getString(KEY_LOGINTOKEN, "");
    }

    public static void setUserInfo(String userInfo) {
        // Null is stored as an empty string, matching the default that getUserInfo returns.
        if (userInfo == null) {
            PreferUtils.putString(KEY_USER_INFO, "");
        } else {
            PreferUtils.putString(KEY_USER_INFO, userInfo);
        }
    }

    public static String getUserInfo() {
        return PreferUtils.getString(KEY_USER_INFO, "");
    }
}
