/*
 * Wraps one named SharedPreferences file with typed getters and setters keyed by PrefKey. Each key
 * is stored as "key" followed by the enum name, so PrefKey.TOKEN lives under "keyTOKEN". Every
 * call reopens the file by name, while subclasses fix that name and hand out a shared instance.
 * Lists are stored as JSON array strings and objects as Gson JSON strings.
 */
package com.cydelor.korspeak.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BasePreferences {

    private String prefName;
    private Context context;

    protected BasePreferences(Context context, String prefName) {
        this.context = context;
        this.prefName = prefName;
    }

    /**
     * Empties only this instance's file, so clearing user data leaves the other named file
     * untouched.
     */
    public void clear() {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    public boolean getBoolean(PrefKey prefKey, boolean defValue) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref.getBoolean("key" + prefKey, defValue);
    }

    /**
     * A missing int reads as -1, so callers cannot tell it apart from a stored -1.
     */
    public int getInt(PrefKey prefKey) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref.getInt("key" + prefKey, -1);
    }


    public List<String> getStringList(PrefKey prefKey) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // A missing key yields an empty list; malformed JSON prints a stack trace and also yields
        // an empty list, since parsing fails before any element is added.
        String jsonString = pref.getString("key" + prefKey, null);
        List<String> stringList = new ArrayList<String>();
        if (jsonString != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    stringList.add(jsonArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stringList;
    }

    public long getLong2(PrefKey prefKey) {
        // Mode 0 is the value of MODE_PRIVATE, so this opens the same file as the other methods; a
        // missing value reads as -1.
        SharedPreferences pref = context.getSharedPreferences(prefName, 0);
        long valueBool = -1;
        valueBool = pref.getLong("key" + prefKey, valueBool);
        return valueBool;
    }

    public <T> T getObject(PrefKey prefKey, Class<T> classOfT) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // A missing key and an empty stored string both return null without calling Gson.
        String json = pref.getString("key" + prefKey, "");
        if (!TextUtils.isEmpty(json)) {
            return gson.fromJson(json, classOfT);
        } else {
            return null;
        }
    }


    public String getString2(PrefKey prefKey) {
        SharedPreferences pref = context.getSharedPreferences(prefName, 0);
        String defStr = null;
        String valueStr = pref.getString("key" + prefKey, defStr);
        return valueStr;
    }

    public String getStringOrDefault(PrefKey prefKey, String defValue) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref.getString("key" + prefKey, defValue);
    }

    /**
     * With no expiry stored, getLong2 returns -1 and any current time is greater, so a fresh store
     * counts as expired.
     */
    public boolean isExpired() {
        long now = System.currentTimeMillis();
        long expireTime = getLong2(PrefKey.EXPIRETIME);
        return now > expireTime;
    }

    public boolean hasUserInfo() {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Only checks that some string is stored under the user-info key, not that it parses.
        String userInfo = pref.getString("key" + PrefKey.USER_INFO, null);
        return userInfo != null;
    }

    public void putInt(PrefKey prefKey, int value) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("key" + prefKey, value);
        editor.apply();
    }

    public void putLong(PrefKey prefKey, long value) {
        SharedPreferences pref = context.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("key" + prefKey, value);
        editor.apply();
    }

    public void putObject(PrefKey prefKey, Object value) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(value);
        editor.putString("key" + prefKey, json);
        // Unlike the other setters, this writes synchronously with commit, so the value is on disk
        // when the call returns; its success flag is ignored.
        editor.commit();
    }


    public void putString(PrefKey prefKey, String value) {
        // Logs the store name only, not the key or the value.
        Log.d("devuser01", "set=" + prefName);
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("key" + prefKey.toString(), value);
        editor.apply();
    }

    public void putStringList(PrefKey prefKey, List<String> value) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < value.size(); i++) {
            jsonArray.put(value.get(i));
        }
        // An empty list is written as null, which SharedPreferences treats as removing the key, so
        // getStringList returns an empty list again.
        if (!value.isEmpty()) {
            editor.putString("key" + prefKey, jsonArray.toString());
        } else {
            editor.putString("key" + prefKey, null);
        }
        editor.apply();
    }

    public void putBoolean(PrefKey prefKey, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("key" + prefKey, value);
        editor.apply();
    }
}
