package com.cydelor.korspeak.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random UUID made on first use and kept in the "DeviceIdPref" file, so it stays the same on this
 * device until the app data is cleared.
 */
public class DeviceIdProvider {
    private static final String PREF_NAME = "DeviceIdPref";
    private static final String KEY_DEVICE_ID = "deviceId";

    private UUID deviceId;

    public DeviceIdProvider(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String id = pref.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit() writes before returning, so the id is stored before it is used and any
            // later provider reads the same one.
            pref.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        deviceId = UUID.fromString(id);
    }

    public UUID getDeviceId() {
        return deviceId;
    }
}
