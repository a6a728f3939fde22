/*
 * Wraps one private SharedPreferences file named "scenic" in the application context as a string
 * store. Every read uses "" as the default, and writes use apply(), which returns before the data
 * reaches disk. History and favourite lists are kept as one comma-joined string under a key: they
 * are split when read and joined when written back. Items are therefore expected to contain no
 * commas.
 */
package com.talnetec.book.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talnetec.book.application.BookApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShareData {
    private static SharedPreferences getSharedPreferences() {
        return BookApplication.getInstance().getSharedPreferences("scenic", Context.MODE_PRIVATE);
    }

    //存储数据
    public static String addStrData(String key, String val) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, val);
        editor.apply();
        return val;
    }

    //get数据
    public static String getStrData(String key) {
        return getSharedPreferences().getString(key, "");
    }

    //删除数据
    public static void removeStrData(String key) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * 添加历史记录
     * history 历史记录的key值
     * str 需要添加的历史记录 url
     */
    public static boolean addHistory(String history, String str) {
        String strData = ShareData.getStrData(history);
        if (TextUtils.isEmpty(strData)) {
            ShareData.addStrData(history, str);
        } else {
            if (Arrays.asList(strData.split(",")).contains(str)) {
                return false;
            }
            ShareData.addStrData(history, strData + "," + str);
        }
        return true;
    }

    /**
     * 获取历史数据
     * history 历史记录的key值
     */
    public static List<String> getHistory(String history) {
        String strData = ShareData.getStrData(history);
        if (!TextUtils.isEmpty(strData)) {
            String[] split = strData.split(",");
            return Arrays.asList(split);
        }
        return null;
    }

    /**
     * 收藏或者删除收藏
     * @param key 收藏列表的key值
     * @param item 需要添加或删除的收藏
     * @param state 判断是添加还是删除  true 添加 false 删除
     */
    public static List<String> addOrMoveShare(String key, String item, boolean state) {
        List<String> shareData = ShareData.getShareData(key);
        if (state)//添加数据
        {
            if (!shareData.contains(item)) {
                shareData.add(item);
            }
        } else {//移除数据
            shareData.remove(item);
        }
        changeShareList(key, shareData);
        return shareData;
    }

    /**
     * Joins the items with a trailing comma and then trims it: ["a","b"] builds "a,b," and stores
     * "a,b". An empty list stores "".
     */
    public static void changeShareList(String type, List<String> shareData) {
        String result = "";
        for (String string : shareData) {
            result += string + ",";
        }
        addStrData(type, result.contains(",") ? result.substring(0, result.length() - 1) : result);
    }


    /**
     * 获取收藏数据
     */
    public static List<String> getShareData(String type) {
        String shareUrl = ShareData.getStrData(type);
        List<String> strings = new ArrayList<>();
        if (!TextUtils.isEmpty(shareUrl)) {
            String[] split = shareUrl.split(",");
            Collections.addAll(strings, split);
        }
        return strings;
    }
}
