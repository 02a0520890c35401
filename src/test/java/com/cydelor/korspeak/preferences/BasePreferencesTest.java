/*
 * Exercises UserPreferences and AppPreferences against the real SharedPreferences files. It covers
 * defaults, key naming, clearing, list storage, the user-info check, and expiry.
 */
package com.cydelor.korspeak.preferences;

import static org.junit.Assert.*;

import android.content.Context;

import com.cydelor.korspeak.AppTestBase;
import com.cydelor.korspeak.api.model.CountryInfo;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BasePreferencesTest extends AppTestBase {
    @Test
    public void prefixedKeysDefaultsListsClearAndExpiry() {
        Context context = RuntimeEnvironment.getApplication();
        UserPreferences prefs = user();
        assertNull(prefs.getString2(PrefKey.TOKEN));
        // Unset values read as null for strings, -1 for ints, and an empty list for lists.
        assertEquals(-1, prefs.getInt(PrefKey.S3_UPLOAD_SCORE));
        assertTrue(prefs.getStringList(PrefKey.GOOGLE_INAPP_LIST).isEmpty());
        prefs.putString(PrefKey.TOKEN, "t");
        // The user file is UserPref, and each key name gets a key prefix, so TOKEN is stored as
        // keyTOKEN.
        assertEquals("t", context.getSharedPreferences("UserPref", 0).getString("keyTOKEN", null));
        AppPreferences.getInstance(context).putString(PrefKey.FCM_TOKEN, "f");
        // clear empties only the user preferences. The app-wide FCM token survives.
        prefs.clear();
        assertNull(prefs.getString2(PrefKey.TOKEN));
        assertEquals("f", AppPreferences.getInstance(context).getString2(PrefKey.FCM_TOKEN));
        prefs.putStringList(PrefKey.GOOGLE_INAPP_LIST, Arrays.asList("a", "b"));
        assertEquals(Arrays.asList("a", "b"), prefs.getStringList(PrefKey.GOOGLE_INAPP_LIST));
        // Storing an empty list removes the key instead of saving an empty value.
        prefs.putStringList(PrefKey.GOOGLE_INAPP_LIST, Collections.emptyList());
        assertFalse(context.getSharedPreferences("UserPref", 0).contains("keyGOOGLE_INAPP_LIST"));
        assertFalse(prefs.hasUserInfo());
        // Any stored USER_INFO object, even a CountryInfo, makes hasUserInfo true.
        prefs.putObject(PrefKey.USER_INFO, new CountryInfo());
        assertTrue(prefs.hasUserInfo());
        // With no EXPIRETIME stored the session counts as expired. A time one minute ahead is not
        // expired, and one a millisecond ago is.
        assertTrue(prefs.isExpired());
        prefs.putLong(PrefKey.EXPIRETIME, System.currentTimeMillis() + 60_000);
        assertFalse(prefs.isExpired());
        prefs.putLong(PrefKey.EXPIRETIME, System.currentTimeMillis() - 1);
        assertTrue(prefs.isExpired());
    }
}
