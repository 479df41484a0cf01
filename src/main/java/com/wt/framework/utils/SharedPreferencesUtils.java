/*
 * Keeps app-wide settings and string lists in a private preferences file named "user", and stores
 * one serialized current-user object in a private internal file. init must run first, because
 * every method reads the static context or preferences it sets. A string list is stored as JSON
 * array text under one key: getStringArray parses it, saveStringArray rewrites it whole, and
 * insertStringArray combines the two to add one entry.
 */
package com.wt.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Desc:SharedPreferences数据持久化工具类
 */
public class SharedPreferencesUtils {

    /**
     * Set only by init and null until then, so any getter or setter called earlier throws
     * NullPointerException.
     */
    private static SharedPreferences mUser;
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
        mUser = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    //设置当前用户的信息
    public static void setCurrentUserInfo(Object data) {
        // Writes data with Java serialization, replacing any earlier file; data must be
        // Serializable, and a failure is only printed, not reported to the caller.
        ObjectOutputStream oos = null;
        try {
            FileOutputStream fos = mContext.openFileOutput("CurrentUserInfo",
                    Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //获取当前用户的信息
    public static Object getCurrentUserInfo() {
        ObjectInputStream ois = null;
        // Stays null when the file is missing (before any save or after clearCurrentUserInfo) or
        // cannot be read, so callers must handle a null result.
        Object o = null;
        try {
            FileInputStream fis = mContext.openFileInput("CurrentUserInfo");
            ois = new ObjectInputStream(fis);
            o = ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return o;
    }

    // 清除本地已经保存的用户信息
    public static void clearCurrentUserInfo() {
        // Once the file is deleted, getCurrentUserInfo returns null until the next save.
        mContext.deleteFile("CurrentUserInfo");
    }

    public static boolean getBoolean(String key) {
        return mUser.getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return mUser.getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        // commit writes synchronously and its success result is ignored.
        mUser.edit().putBoolean(key, value).commit();
    }

    public static String getString(String key) {
        // A missing key reads as an empty string, so absent and empty values look the same.
        return mUser.getString(key, "");
    }

    public static void setString(String key, String value) {
        mUser.edit().putString(key, value).commit();
    }

    /**
     * 插入一个String字符串到List中
     *
     * @param key 需要保存成List的Key
     * @param value 需要保存成List的字符串
     */
    public static void insertStringArray(String key, String value) {
        // Values already present are skipped, so the list holds no duplicates; e.g. ["b","a"] plus
        // "c" becomes ["c","b","a"], while adding "a" changes nothing.
        List<String> data = SharedPreferencesUtils.getStringArray(key);
        for (int i = 0; i < data.size(); i++) {
            if (value.equals(data.get(i))) {
                return;
            }
        }
        // The newest value goes first.
        data.add(0, value);
        SharedPreferencesUtils.saveStringArray(key, data);
    }

    /**
     * 保存一个字符串集合
     *
     * @param key 需要保存成List的Key
     */
    public static void saveStringArray(String key, List<String> data) {
        // Each call replaces the whole stored array; an empty list is stored as [].
        JSONArray jsonArray = new JSONArray();
        for (String str : data) {
            jsonArray.put(str);
        }
        SharedPreferences.Editor editor = mUser.edit();
        editor.putString(key, jsonArray.toString());
        editor.commit();
    }

    /**
     * 获得值 为集合
     */
    public static List<String> getStringArray(String key) {
        List<String> data = new ArrayList<String>();
        try {
            // A missing key defaults to "[]" and gives an empty list; text that isn't a JSON array
            // is logged and also yields an empty list.
            JSONArray array = new JSONArray(mUser.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                data.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 清理Shared
     */
    public static void clearStringArray(String key) {
        SharedPreferences.Editor edit = mUser.edit();
        // Writes an empty array instead of removing the key, so getStringArray then returns an
        // empty list.
        edit.putString(key, "[]");
        edit.commit();
    }

}
