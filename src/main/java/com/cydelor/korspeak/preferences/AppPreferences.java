/*
 * Keeps app-wide settings in the "AppPref" file, apart from user data, so clearing the user store
 * at logout leaves them intact.
 */
package com.cydelor.korspeak.preferences;

import android.content.Context;

public class AppPreferences extends BasePreferences {
    private static AppPreferences instance;

    public AppPreferences(Context context) {
        super(context, "AppPref");
    }

    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }
}
