/*
 * Shows a single notification that opens the main screen when tapped. showNotification branches on
 * the platform level. From Android O it creates the high-importance channel and builds with it;
 * before O it uses the compat builder without a channel. Both paths post under id 1, so each call
 * replaces the previous notification.
 */
package com.umeng;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.caldato.ui.MyApplication;
import com.caldato.ui.activity.MainActivity;

/**
 * 封装通知工具类
 */
public final class NotificationHelper extends ContextWrapper {
    private NotificationManager notificationManager;

    public static final String CHANNEL_ID = "channel_1"; // 通道ID

    public static final String CHANNEL_NAME = "Heart Rate Recording Notification";

    public NotificationHelper(Context base) {
        super(base);
    }

    /**
     * Fetched on first use and cached for the lifetime of this helper.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        // Called on each showNotification, so the channel is created again with the same id every
        // time.
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        notificationChannel.enableVibration(true); // 设置是否允许震动
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH); // 设置通知的重要度
        getNotificationManager().createNotificationChannel(notificationChannel);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder buildNotification(String title, String content) {
        // 点击通知打开主界面
        Intent notificationIntent = new Intent(MyApplication.instance(), MainActivity.class);
        // Request code 11 with FLAG_UPDATE_CURRENT means a later call reuses the same pending
        // intent and updates its extras instead of adding a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.instance(),
                11,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id must match the one passed to createNotificationChannel, which
        // showNotification calls first.
        return new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
    }

    public NotificationCompat.Builder buildCompatNotification(String title, String content) {
        // Built without a channel id, so this path serves devices below O, as chosen in
        // showNotification.
        return new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setAutoCancel(true);
    }

    public void showNotification(String title, String content) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Notification.Builder builder = buildNotification(title, content);
            Notification notification = builder.build();
            // Fixed id 1: a second call updates the notification already shown instead of adding
            // another.
            getNotificationManager().notify(1, notification);
        } else {
            NotificationCompat.Builder builder = buildCompatNotification(title, content);
            Notification notification = builder.build();
            getNotificationManager().notify(1, notification);
        }

    }
}
