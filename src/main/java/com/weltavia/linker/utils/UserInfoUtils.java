/*
 * Stores user and app settings as strings in one private SharedPreferences file named by
 * CONFIG_NAME, with the constants as keys. getUserInfo and saveUserInfo read and write single
 * values, and the LoginModel overload copies a model's fields in by reflection. isLogin, isCallIng
 * and resetUserInfo interpret or clear specific keys. Every write uses commit, which writes
 * synchronously.
 */
package com.weltavia.linker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weltavia.linker.model.LoginModel;

import java.lang.reflect.Field;

public class UserInfoUtils {
    public static final String NICK_NAME = "nickname";
    public static final String AVATAR = "avatar";
    public static final String USER_ID = "id";
    public static final String EMAIL = "email";

    public static final String PHONE = "phone";
    public static final String PASSWORD = "password";
    public static final String TYPE = "type";
    public static final String BALANCE = "balance";
    public static final String GET_CONTACTS_TIME = "get_contacts_time";
    public static final String TOKEN = "token";
    public static final String LINKER = "linker";
    public static final String LOGIN_NAME = "login_name";

    /**
     * The key string includes a trailing space, so it matches only when this constant is used.
     */
    public static final String LAST_UI = "last_ui ";
    public static final String CHOOSE_VOICE_NAME = "choose_voice_name";

    public static final String FIRST = "first";


    public static final String LAST_PULL = "last_pull";
    public static final String LAST_LOGIN_NAME = "last_login_name";
    public static final String LAST_LOGIN_AVATAR = "last_login_avatar";
    public static final String LAST_LOGIN_ID = "last_login_id";


    public static final String IS_CHINESE = "is_chinese";

    public static final String IS_ONLINE = "is_online";

    public static final String VOICE_IS_OPEN = "voice_is_open";

    public static final String VIBRATE_IS_OPEN = "vibrate_is_open";

    public static final String NOT_DISTRUB_IS_OPEN = "not_distrub_is_open";

    public static final String NOT_DISTRUB_START_TIME = "not_distrub_start_time";

    public static final String NOT_DISTRUB_END_TIME = "not_distrub_end_time";

    public static final String IS_CALING = "is_caling";

    public static final String GET_GROUP_TIME = "get_group_time";

    public static final String TX_PLATFORM = "tx_platform";
    public static final String TX_ACCOUNT = "tx_account";


    public static final String IS_FIRST_INSTALL = "is_first_install";

    public static final String IS_TEACHER = "is_teacher";
    public static final String TOURIST_GROUP_ID = "tourist_group_id";
    public static final String TX_WAY = "TX_WAY";

    /**
     * 配置文件名
     */

    private static final String CONFIG_NAME = "Linker";

    /**
     * 获取SharedPreferences对象
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        return sp;
    }

    /**
     * 获取SharedPreferences.Editor编辑对象
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }


    /**
     * 判断是否登录
     *
     * @param context
     * @return true 已经登录 false 没有登录
     */
    public static boolean isLogin(Context context) {
        // Logged in means USER_ID holds a non-empty string. resetUserInfo writes an empty one, so
        // this turns false after it.
        String userID = getSharedPreferences(context).getString(USER_ID, "");
        if (TextUtils.isEmpty(userID)) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否处于通话中
     *
     * @param context
     */
    public static boolean isCallIng(Context context) {
        String is_calling = getSharedPreferences(context).getString(IS_CALING, "");
        // Only the exact string 1 counts, and a missing key reads as empty and gives false.
        if ("1".equals(is_calling)) {
            return true;
        }
        return false;
    }


    public static String getUserInfo(Context context, String paramName) {
        // Missing keys read as an empty string.
        return getSharedPreferences(context).getString(paramName, "");
    }

    public static void saveUserInfo(Context context, String paramName, String paramValue) {
        SharedPreferences.Editor edit = getEditor(context);
        edit.putString(paramName, paramValue);
        edit.commit();
    }

    public static void saveUserInfo(Context context, LoginModel model) {
        if (model == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        // getDeclaredFields covers only the model's own fields, not inherited ones. Each is saved
        // under its Java field name, so getUserInfo reads a field back only where its name equals
        // a key such as id or token.
        Field[] field = model.getClass().getDeclaredFields();
        SharedPreferences.Editor editor = preferences.edit();
        try {
            for (Field f : field) {
                f.setAccessible(true);
                // Null or empty values are skipped, which leaves any value already stored under
                // that key unchanged, and each stored value is its toString text.
                if (f.get(model) == null || TextUtils.isEmpty(f.get(model).toString())) {
                    continue;
                }
                editor.putString(f.getName(), f.get(model).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Committing in finally keeps the fields that were put before an exception.
            editor.commit();
        }
    }

    public static void resetUserInfo(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEd = sp.edit();
        // Only these five keys are blanked with empty strings, and all other stored settings
        // survive.
        spEd.putString(AVATAR, "");
        spEd.putString(NICK_NAME, "");
        spEd.putString(USER_ID, "");
        spEd.putString(LAST_UI, "");
        spEd.putString(TOKEN, "");
        spEd.commit();
    }

}
