/*
 * Creates FCMService under Robolectric to check that a new token is stored for later upload and
 * that an incoming message posts a notification on a registered channel.
 */
package com.cydelor.korspeak.common.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.cydelor.korspeak.AppTestBase;
import com.cydelor.korspeak.preferences.AppPreferences;
import com.cydelor.korspeak.preferences.PrefKey;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FCMServiceTest extends AppTestBase {
    @Test
    public void newTokenIsStoredAndMessagePostsNotification() {
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        AppPreferences prefs = AppPreferences.getInstance(service);
        // The new token replaces the stored one and resets the saved-to-server flag. It is read
        // with default true, so a missing flag would fail the check.
        service.onNewToken("token-2");
        assertEquals("token-2", prefs.getString2(PrefKey.FCM_TOKEN));
        assertFalse(prefs.getBoolean(PrefKey.IS_SAVE_FCM_TOKEN, true));
        // The message carries only a title data entry "t", yet the expected title and text are
        // fixed strings, not taken from that entry.
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("title", "t").build());
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        // The notification posted with id 0 must name a channel that the manager actually has.
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("제목입니다.", shadowOf(notification).getContentTitle());
        assertEquals("내용입니다.", shadowOf(notification).getContentText());
    }
}
