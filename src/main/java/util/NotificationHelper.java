/*
 * Builds the ongoing transfer notification on a low-importance channel. On API 26 and up, that
 * channel is created the first time a builder is asked for.
 */
package util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.obrirel.obrirel.R;

/** Builds the app's notifications on its own notification channel. */
public final class NotificationHelper {
    private static final String CHANNEL_ID = "obrirel_transfers";

    private NotificationHelper() {
    }

    /** A builder on the app's channel, which is made on first use (API 26+). */
    public static Notification.Builder notificationBuilder(Context context) {
        // Channels don't exist before API 26, so the builder without a channel is used there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new Notification.Builder(context);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when the manager doesn't have it yet, so later calls reuse
        // it instead of creating it again.
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Transferencias", NotificationManager.IMPORTANCE_LOW));
        }
        return new Notification.Builder(context, CHANNEL_ID);
    }

    /** The ongoing notification shown while a transfer runs. */
    public static Notification transferNotification(Context context, String title, String text) {
        // setOngoing keeps the user from swiping the notification away while a transfer runs.
        return notificationBuilder(context)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(R.drawable.ic_stat_obrirel)
            .setOngoing(true)
            .build();
    }
}
