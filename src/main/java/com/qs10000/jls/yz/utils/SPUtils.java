/*
 * Static getters and setters over two private SharedPreferences files; each login and flag key
 * here lives in userSetting, while commonSetting is only opened and returned. Setters use apply(),
 * which updates the in-memory values at once and writes to disk in the background, so a following
 * getter already sees the new value. Every call opens the file by name through the given context.
 */
package com.qs10000.jls.yz.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Local state: the login (token, user id, phone), the voice and business flags, and the two
 * preference files "userSetting" (profile and update keys) and "commonSetting" (push flags).
 */
public class SPUtils {

    private static final String USER = "userSetting";
    private static final String COMMON = "commonSetting";

    public static SharedPreferences userSetting(Context context) {
        return context.getSharedPreferences(USER, Context.MODE_PRIVATE);
    }

    public static SharedPreferences commonSetting(Context context) {
        return context.getSharedPreferences(COMMON, Context.MODE_PRIVATE);
    }

    /**
     * An empty string means no token is stored; a caller can't tell that apart from a token saved
     * as "".
     */
    public static String getToken(Context context) {
        return userSetting(context).getString("token", "");
    }

    /**
     * A null token removes the key, so getToken then returns "".
     */
    public static void setToken(String token, Context context) {
        userSetting(context).edit().putString("token", token).apply();
    }

    public static String getUserID(Context context) {
        return userSetting(context).getString("userID", "");
    }

    public static void setUserID(String userID, Context context) {
        userSetting(context).edit().putString("userID", userID).apply();
    }

    public static String getPhone(Context context) {
        return userSetting(context).getString("phone", "");
    }

    public static void setPhone(String phone, Context context) {
        userSetting(context).edit().putString("phone", phone).apply();
    }

    /**
     * Unset reads as true, the same start value as DataUtil.isVoice.
     */
    public static boolean getVoice(Context context) {
        return userSetting(context).getBoolean("voice", true);
    }

    public static void setVoice(boolean voice, Context context) {
        userSetting(context).edit().putBoolean("voice", voice).apply();
    }

    public static String getBusiness(Context context) {
        return userSetting(context).getString("business", "0");
    }

    public static void setBusiness(String business, Context context) {
        userSetting(context).edit().putString("business", business).apply();
    }
}
