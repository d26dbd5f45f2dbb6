/*
 * Builds a transfer notification from the intent's title and text extras, using fixed defaults
 * when the extras or the intent are missing, and promotes the service to the foreground with it.
 * From Android Q onward ForegroundServiceHelper makes the foreground call; older versions call
 * startForeground directly with NOTIFICATION_ID.
 */
package com.obrirel.obrirel;

import util.NotificationHelper;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import service.ForegroundServiceHelper;

/** Servicio en primer plano que muestra una notificación
 *  mientras hay una transferencia en curso. */
public final class ObrirelTransferService extends Service {
    public static final int DEFAULT_STATE = 0;
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_TEXT = "text";
    public static final int NOTIFICATION_ID = 42101;

    @Override public final IBinder onBind(Intent intent) { return null; }

    @Override public final int onStartCommand(Intent intent, int flags, int startId) {
        String title = intent == null ? null : intent.getStringExtra(EXTRA_TITLE);
        if (title == null) title = "Obrirel";
        String text = intent == null ? null : intent.getStringExtra(EXTRA_TEXT);
        if (text == null) text = "Transferencia en curso";
        Notification notification = NotificationHelper.transferNotification(this, title, text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundServiceHelper.startForeground(
                this,
                notification
            );
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // If the process is killed, the system does not recreate this service until another start
        // command arrives.
        return START_NOT_STICKY;
    }
}
