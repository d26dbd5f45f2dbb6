/*
 * Puts a service into the foreground with the transfer service's notification id and the data sync
 * type. This three-argument startForeground overload needs API 29.
 */
package service;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

import com.obrirel.obrirel.ObrirelTransferService;

/** Starts a service in the foreground with the transfer notification, typed for API 29+. */
public final class ForegroundServiceHelper {
    private ForegroundServiceHelper() {
    }

    public static void startForeground(Service service, Notification notification) {
        service.startForeground(ObrirelTransferService.NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }
}
