/*
 * Exercises the "notifications" channel: one-shot notifications, the replaced transfer
 * notification, ObrirelTransferService run in the foreground, and the permission request.
 * Robolectric's shadow NotificationManager records what was posted. The shadow Application and
 * Service record started and stopped services and the last foreground notification, and each test
 * reads those records back.
 */
package com.obrirel.obrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private MainActivity activity;
    /**
     * Shadow of the activity's NotificationManager. size() and getNotification(id) show what the
     * channel posted.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        notifications = shadowOf((NotificationManager) activity.getSystemService(NotificationManager.class));
    }

    /**
     * Title and text are read from the extras that Notification.Builder fills from its content
     * title and text.
     */
    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    private static String text(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void notifyPostsAnAutoCancelNotificationWithDefaults() throws Exception {
        // Two notify calls, one with arguments and one with none. Both must remain posted, so each
        // gets its own id or tag.
        Answer.call(activity, "notifications", "notify", Map.of("title", "Recibido", "text", "foto.png"));
        Answer answer = Answer.call(activity, "notifications", "notify", null);
        assertTrue(answer.answered);
        // notify answers success with a null value.
        assertNull(answer.value);
        assertEquals(2, notifications.size());
        for (Notification notification : notifications.getAllNotifications()) {
            assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
            // Both notifications, including the default one, use the app's status icon resource.
            assertEquals(R.drawable.ic_stat_obrirel, notification.getSmallIcon().getResId());
            // The call with null arguments falls back to the title Obrirel and an empty text.
            if (title(notification).equals("Obrirel")) {
                assertEquals("", text(notification));
            } else {
                assertEquals("Recibido", title(notification));
                assertEquals("foto.png", text(notification));
            }
        }
    }

    @Test
    public void updateReplacesTheTransferNotification() throws Exception {
        // Both updates post under id 42101, so the second replaces the first. Only one
        // notification remains, and it is ongoing rather than auto-cancel.
        Answer.call(activity, "notifications", "update", Map.of("title", "Enviando", "text", "10%"));
        Answer.call(activity, "notifications", "update", Map.of("title", "Enviando", "text", "50%"));
        assertEquals(1, notifications.size());
        Notification notification = notifications.getNotification(42101);
        assertEquals("50%", text(notification));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void startForegroundRunsTheTransferServiceUntilStopped() throws Exception {
        Answer.call(activity, "notifications", "startForeground", Map.of("title", "Enviando", "text", "3 archivos"));
        // startForeground only asks the application to start the service. Robolectric records that
        // intent without running the service, so the test builds the service from the intent
        // itself.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(ObrirelTransferService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1. The foreground
        // notification is checked after onStartCommand has run.
        ObrirelTransferService service = Robolectric.buildService(ObrirelTransferService.class, started).create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);
        // The service posts under the same id, 42101, as update's transfer notification.
        assertEquals(42101, shadow.getLastForegroundNotificationId());
        assertEquals("Enviando", title(shadow.getLastForegroundNotification()));
        assertEquals("3 archivos", text(shadow.getLastForegroundNotification()));
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, service.getForegroundServiceType());

        // stopForeground is seen as a stop request for the same service class.
        Answer.call(activity, "notifications", "stopForeground", null);
        assertEquals(ObrirelTransferService.class.getName(),
            shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theTransferServiceFallsBackToItsDefaultTexts() {
        // With a null start intent there are no extras to read, so the service must fall back to
        // its own title and text.
        Service service = Robolectric.buildService(ObrirelTransferService.class, null).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Obrirel", title(notification));
        assertEquals("Transferencia en curso", text(notification));
    }

    @Test
    public void requestPermissionAsksOnlyWhileNotGranted() throws Exception {
        Answer.call(activity, "notifications", "requestPermission", null);
        // While POST_NOTIFICATIONS is not granted, requestPermission asks for it under request
        // code 53320.
        assertEquals(53320, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A fresh activity whose application already holds the permission. The call is still
        // answered, but no permission request is made.
        MainActivity granted = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(granted.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Answer answer = Answer.call(granted, "notifications", "requestPermission", null);
        assertTrue(answer.answered);
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }
}
