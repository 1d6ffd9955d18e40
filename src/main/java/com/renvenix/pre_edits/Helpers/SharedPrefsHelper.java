/*
 * Wraps one private SharedPreferences file named by prefsID, giving typed get, set and delete
 * calls by key. Each call fetches the preferences anew through prefs() from the Context passed to
 * the constructor, so every instance of this helper reads and writes the same store. Setters and
 * deletes finish with commit(), which writes to disk before returning, so a value set here can be
 * read right away from another instance.
 */
package com.renvenix.pre_edits.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {

    //*******************************************
    //SHARED PREFERENCES
    //*******************************************
    private Context mContext;
    public static final String prefsID = "com.renvenix.pre_edits";

    public boolean containsKey(String key){
        return prefs().contains(key);
    }

    public String getStringForPrefsKey(String key) {
        // Null, not an empty string, marks a missing key, so callers need to check the result
        // before using it.
        String returnString = prefs().getString(key, null);
        return returnString;
    }

    public void setPrefStringForKey(String value, String key) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString(key, value);
        editor.commit();
    }

    public Boolean getBooleanForPrefsKey(String key, boolean defaultVal) {
        Boolean returnBool = prefs().getBoolean(key, defaultVal);
        return returnBool;
    }

    public void setPrefBooleanForKey(Boolean value, String key) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public int getIntForPrefsKey(String key, Integer defaultVal) {
        int returnInt = prefs().getInt(key, defaultVal);
        return returnInt;
    }

    public void setPrefIntForKey(Integer value, String key) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void setPrefLongForKey(Long value, String key) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public long getLongForPrefsKey(String key, Long defaultVal) {
        long returnLong = prefs().getLong(key, defaultVal);
        return returnLong;
    }
    public void deletePrefsWithKey(String key) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.remove(key);
        editor.commit();
    }

    public void deleteAllPrefs(){
        SharedPreferences.Editor editor = prefs().edit();
        editor.clear().commit();
    }
    private SharedPreferences prefs() {
        // MODE_PRIVATE keeps the file to this app; the lookup goes through mContext, so the helper
        // needs a non-null Context from construction on.
        return this.mContext.getSharedPreferences(prefsID, Context.MODE_PRIVATE);
    }

    public SharedPrefsHelper(Context context) {
        this.mContext = context;
    }
}
