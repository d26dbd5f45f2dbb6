package service;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** Starts a service in the foreground with the transfer notification, typed for API 29+. */
public final class ForegroundServiceHelper {
    private static final int NOTIFICATION_ID = 42101;

    private ForegroundServiceHelper() {
    }

    public static void startForeground(Service service, Notification notification) {
        service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }
}
