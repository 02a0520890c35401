/*
 * Keeps session data in the "UserPref" file through one lazily created shared instance, which
 * holds the context from its first getInstance call.
 */
package com.cydelor.korspeak.preferences;

import android.content.Context;

public class UserPreferences extends BasePreferences {
    private static UserPreferences instance;

    public UserPreferences(Context context) {
        super(context, "UserPref");
    }

    public static UserPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new UserPreferences(context);
        }
        return instance;
    }
}
