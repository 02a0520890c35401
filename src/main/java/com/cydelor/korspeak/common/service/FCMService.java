/*
 * Turns each incoming push message into a local notification with a fixed title and text, and
 * stores each new messaging token in app preferences. The message payload is not read; every
 * message produces the same notification. When a token is stored, a flag is set to false alongside
 * it to mark that token as not yet saved.
 */
package com.cydelor.korspeak.common.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.korspeak.R;
import com.cydelor.korspeak.common.util.LogUtil;
import com.cydelor.korspeak.preferences.AppPreferences;
import com.cydelor.korspeak.preferences.PrefKey;

/**
 * Firebase Messaging Service
 */
public class FCMService extends FirebaseMessagingService {

    /**
     * 메시지 수신 시 알림을 생성
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        //FCM -> Notification 생성
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("제목입니다.")
                .setContentText("내용입니다.")
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000})
                .setLights(Color.WHITE, 1500, 1500);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8 and later show a notification only through a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so this can
            // run on every message; its id must match the "default" id given to the builder above.
            notificationManager.createNotificationChannel(new NotificationChannel("default", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id 0 makes each new message replace the notification already shown instead of
        // adding another.
        notificationManager.notify(0, notification.build());
    }

    /**
     * Token 변경 시 새 token을 저장
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LogUtil.logToken(token);
        // Both writes go through the same preferences singleton, so the token and its flag are
        // kept together.
        AppPreferences.getInstance(getApplicationContext()).putString(PrefKey.FCM_TOKEN, token);
        // False marks the token just stored as not yet saved, so whatever reads this flag can tell
        // a fresh token is waiting.
        AppPreferences.getInstance(getApplicationContext()).putBoolean(PrefKey.IS_SAVE_FCM_TOKEN, false);
    }
}
