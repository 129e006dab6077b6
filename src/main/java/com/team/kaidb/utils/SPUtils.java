/*
 * Wraps one private SharedPreferences file, keeping the preferences object and a single shared
 * editor in static fields. init must run first: it stores the context, sets the file name and
 * builds the instance whose constructor opens the file. The setters remove and then put a key,
 * commit synchronously and return commit's success flag. Login data is read and written by
 * delegating to the bean's own shared methods, which receive this instance.
 */
package com.team.kaidb.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.team.kaidb.bean.request.IShareBean;
import com.team.kaidb.bean.request.LoginRequestBean;

public class SPUtils {
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor spEditor;

    private static String sharedPreferencesInfo = "";
    private static SPUtils self;
    private static Context myContext;

    /**
     * Reads myContext, so constructing before init has set the context throws
     * NullPointerException.
     */
    public SPUtils() {
        sharedPreferences = myContext.getSharedPreferences(sharedPreferencesInfo, Context.MODE_PRIVATE);
        spEditor = sharedPreferences.edit();
    }

    public static void init(Context mContext) {
        myContext = mContext;
        sharedPreferencesInfo = "kdb.test";
        self = new SPUtils();
    }

    /**
     * Throws only when a context is set but no preferences were opened. Before any init both
     * fields are null, so it returns null instead of throwing.
     */
    public static SPUtils getInstance() {
        if (sharedPreferences == null && myContext != null) {
            throw new NullPointerException("call init must first !!!");
        }
        return self;
    }

    public boolean isContainKey(String key) {
        return sharedPreferences.contains(key);
    }

    public String getString(String key) {
        // A missing key yields the empty string, not null.
        return sharedPreferences.getString(key, "");
    }

    public void setLoginBean(LoginRequestBean bean) {
        bean.setShared(this);
    }

    /**
     * A fresh LoginRequestBean fills itself from this store via getShared.
     */
    public IShareBean getLoginBean() {
        IShareBean bean = new LoginRequestBean();
        return bean.getShared(this);
    }

    /**
     * commit writes synchronously and returns false if the write fails.
     */
    public boolean setString(String key, String value) {
        if (sharedPreferences.contains(key)) {
            spEditor.remove(key);
        }
        spEditor.putString(key, value);
        return spEditor.commit();
    }

    public boolean setSavePass(boolean isSave) {
        if (sharedPreferences.contains("savepass")) {
            spEditor.remove("savepass");
        }
        spEditor.putBoolean("savepass", isSave);
        return spEditor.commit();
    }

    public boolean getSavePass() {
        // Returns false when the key was never written.
        return sharedPreferences.getBoolean("savepass", false);
    }
}
