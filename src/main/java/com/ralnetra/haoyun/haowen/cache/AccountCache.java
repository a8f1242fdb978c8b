package com.ralnetra.haoyun.haowen.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnetra.haoyun.HaoyunApp;

/**
 * The logged-in account (user, password and token) for the whole app. It is kept in its own
 * preferences file, so the login survives a restart; nothing is held in static fields, and
 * SharedPreferences may be used from any thread.
 */
public class AccountCache {
    private static final String PREFERENCES_NAME = "Account";
    private static final String ACCOUNT_USER = "account.user";
    private static final String ACCOUNT_PASS = "account.pass";
    private static final String ACCOUNT_TOKEN = "account.token";

    private static SharedPreferences getSharedPreferences() {
        // MODE_PRIVATE keeps the file readable by this app only. Each call asks the Context, which
        // returns the same instance for the same name.
        return HaoyunApp.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null when no one is logged in.
     */
    public static String getAccountUser() {
        return getSharedPreferences().getString(ACCOUNT_USER, null);
    }

    public static void setAccountUser(String user) {
        // commit() writes synchronously and returns once the file is saved, so a later read or a
        // process exit already sees the value.
        getSharedPreferences().edit().putString(ACCOUNT_USER, user).commit();
    }

    public static void setAccountPass(String pass) {
        getSharedPreferences().edit().putString(ACCOUNT_PASS, pass).commit();
    }

    /**
     * Null when no one is logged in.
     */
    public static String getAccountToken() {
        return getSharedPreferences().getString(ACCOUNT_TOKEN, null);
    }

    public static void setAccountToken(String token) {
        getSharedPreferences().edit().putString(ACCOUNT_TOKEN, token).commit();
    }

    /**
     * Logs out: user, password and token are removed.
     */
    public static void clearAccountData() {
        // clear() removes every key in this file, not only the user, password and token.
        getSharedPreferences().edit().clear().commit();
    }
}
