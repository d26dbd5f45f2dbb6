/*
 * Answers platform method calls from the activity's channel, with handlerType choosing one group
 * of commands: Wi-Fi multicast lock, clipboard reading, file publishing and folder pickers,
 * notifications and the transfer foreground service, or battery and autostart settings. Each
 * branch reads the method name from call.h and its arguments through call.y. It replies through
 * result: d carries a success value, a carries an error code and message, and b is called for any
 * method name the branch does not recognize. State shared with other code lives on the activity:
 * the multicast lock, the two pending folder-picker results and the executor that runs file
 * exports. Exports finish on that executor, and AsyncResultTask posts their outcome back through
 * the activity's main handler.
 */
package app.obrirel.bridge;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import com.obrirel.obrirel.ObrirelTransferService;
import com.obrirel.obrirel.MainActivity;
import com.obrirel.obrirel.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import n1.j_2;

import o1.n_2;

import util.NotificationHelper;

/**
 * One instance serves one command group, fixed at construction by handlerType. It keeps no state
 * of its own beyond the activity.
 */
public final class PlatformMethodHandler implements n_2 {
    /**
     * 0 is multicast, 1 clipboard, 2 files and folders, 3 notifications; any other value selects
     * the battery and autostart group.
     */
    public final int handlerType;
    /**
     * Gives access to system services, the content resolver, the executor, the lock and picker
     * fields, and the activity's helper methods for resolving and starting intents.
     */
    public final MainActivity activity;

    public PlatformMethodHandler(MainActivity activity, int handlerType) {
        this.handlerType = handlerType;
        this.activity = activity;
    }

    /**
     * Every recognized method answers result once before returning. Folder pickers and exports are
     * the exceptions: they return without answering, and the answer comes later from the stored
     * callback or the posted task.
     */
    @Override
    public final void u(b1.b_2 call, j_2 result) {
        try {
            switch (handlerType) {
                case 0: {
                    String method = call.h;
                    if (method.equals("acquireMulticastLock")) {
                        WifiManager.MulticastLock multicastLock = activity.multicastLock;
                        // A new lock is made only when none is held, so repeated acquire calls do
                        // not stack up locks.
                        if (multicastLock == null || !multicastLock.isHeld()) {
                            WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService("wifi");
                            WifiManager.MulticastLock lock = wifiManager.createMulticastLock("obrirel-discovery");
                            // With reference counting off, a single release frees the lock however
                            // many times acquire ran.
                            lock.setReferenceCounted(false);
                            lock.acquire();
                            // Kept on the activity so releaseMulticastLock can find and release
                            // this same lock.
                            activity.multicastLock = lock;
                        }
                        result.d(null);
                        return;
                    } else if (method.equals("releaseMulticastLock")) {
                        WifiManager.MulticastLock multicastLock = activity.multicastLock;
                        if (multicastLock != null && multicastLock.isHeld()) {
                            multicastLock.release();
                        }
                        // Cleared even when the lock was not held, so the next acquire always
                        // builds a fresh lock.
                        activity.multicastLock = null;
                        result.d(null);
                        return;
                    } else {
                        // Any other method name in the multicast group ends here.
                        result.b();
                        return;
                    }
                }
                case 1: {
                    String method = call.h;
                    if (method.equals("read")) {
                        ClipData primaryClip = ((ClipboardManager) activity.getSystemService("clipboard")).getPrimaryClip();
                        // A missing clip and a clip with no items both give the same {"kind":
                        // "empty"} reply.
                        if (primaryClip == null) {
                            result.d(Collections.singletonMap("kind", "empty"));
                            return;
                        } else if (primaryClip.getItemCount() == 0) {
                            result.d(Collections.singletonMap("kind", "empty"));
                            return;
                        }
                        // Images take precedence over text
                        int itemCount = primaryClip.getItemCount();
                        // First pass: the first item whose URI yields non-empty image bytes wins,
                        // and text is looked at only if no item does.
                        for (int i = 0; i < itemCount; i++) {
                            Uri uri = primaryClip.getItemAt(i).getUri();
                            if (uri == null) {
                                continue;
                            }
                            ClipDescription description = primaryClip.getDescription();
                            String type = activity.getContentResolver().getType(uri);
                            // The description belongs to the whole clip, so if it lists any image
                            // type, every URI item in the clip counts as an image without checking
                            // its own type.
                            boolean isImage = (type != null && type.startsWith("image/"))
                                    || (description != null && description.hasMimeType("image/*"));
                            if (!isImage) {
                                // Fall back to the file extension when no image MIME type is reported
                                String lastPathSegment = uri.getLastPathSegment();
                                if (lastPathSegment == null) {
                                    continue;
                                }
                                // Lowercasing with Locale.US keeps the extension check stable
                                // under locales with unusual case rules. For example, "PHOTO.JPG"
                                // becomes "photo.jpg" and passes.
                                String name = lastPathSegment.toLowerCase(Locale.US);
                                if (!name.endsWith(".png") && !name.endsWith(".jpg")
                                        && !name.endsWith(".jpeg") && !name.endsWith(".webp")
                                        && !name.endsWith(".gif")) {
                                    continue;
                                }
                            }
                            // The resolver may return null, and then the item is skipped rather
                            // than failing the whole read.
                            InputStream input = activity.getContentResolver().openInputStream(uri);
                            if (input == null) {
                                continue;
                            }
                            byte[] byteArray;
                            try {
                                // The starting capacity is at least 8192 bytes. It grows to
                                // available() when the stream reports more, which avoids early
                                // regrowth for large images.
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.max(8192, input.available()));
                                ByteStreamsKt.copyTo(input, byteArrayOutputStream, 8192);
                                byteArray = byteArrayOutputStream.toByteArray();
                            } catch (Throwable th) {
                                try {
                                    throw th;
                                } finally {
                                    CloseableKt.closeFinally(input, th);
                                }
                            }
                            // On success the stream is closed here, since the catch path closes it
                            // only when copying fails.
                            input.close();
                            // Empty content is not an image; the loop moves on to the next item.
                            if (byteArray.length == 0) {
                                continue;
                            }
                            // png is the default for unknown or missing types. For example,
                            // "image/heic", or an item accepted by extension with no reported
                            // type, is labeled "png".
                            String format = "png";
                            if (type != null) {
                                // Dispatch on the string's hash, then equals confirms the match,
                                // so an unrelated type with a colliding hash still falls back to
                                // png.
                                switch (type.hashCode()) {
                                    case -1487394660:
                                        if (type.equals("image/jpeg")) {
                                            format = "jpg";
                                        }
                                        break;
                                    case -1487018032:
                                        if (type.equals("image/webp")) {
                                            format = "webp";
                                        }
                                        break;
                                    case -879267568:
                                        if (type.equals("image/gif")) {
                                            format = "gif";
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // The raw bytes are returned as they were read. Format only labels
                            // them and does not convert anything.
                            result.d(MapsKt.mapOf(new Pair("kind", "image"), new Pair("bytes", byteArray), new Pair("format", format)));
                            return;
                        }
                        int itemCount2 = primaryClip.getItemCount();
                        // Second pass, reached only when no image was returned: the first item
                        // with non-blank text wins.
                        for (int index = 0; index < itemCount2; index++) {
                            ClipData.Item item = primaryClip.getItemAt(index);
                            CharSequence text = item.getText();
                            String value = text != null ? text.toString() : null;
                            if (value == null || StringsKt.isBlank(value)) {
                                // Blank or missing plain text: let the item coerce its content to text
                                CharSequence coerced = item.coerceToText(activity);
                                value = coerced != null ? coerced.toString() : null;
                                // A blank coerced result counts as no text, so the loop goes on to
                                // the next item instead of returning whitespace.
                                if (value != null && StringsKt.isBlank(value)) {
                                    value = null;
                                }
                            }
                            if (value != null) {
                                result.d(MapsKt.mapOf(new Pair("kind", "text"), new Pair("text", value)));
                                return;
                            }
                        }
                        // Reached when no item gave an image or non-blank text.
                        result.d(Collections.singletonMap("kind", "empty"));
                        return;
                    } else {
                        result.b();
                        return;
                    }
                }
                case 2: {
                    String method = call.h;
                    switch (method.hashCode()) {
                        case -1787883487:
                            if (method.equals("publishToDownloads")) {
                                String relativePath = (String) call.y("relativePath");
                                String srcPath = (String) call.y("srcPath");
                                String mime = (String) call.y("mime");
                                // Only relativePath and srcPath are required; mime may be null and
                                // is passed on as it is.
                                if (relativePath == null || srcPath == null) {
                                    result.a("bad_args", "relativePath/srcPath required", null);
                                    return;
                                }
                                // The exporter runs on the activity's executor, not on the calling
                                // thread. AsyncResultTask posts its value, or the "publish_failed"
                                // code with the thrown exception, to the main handler, so result
                                // is answered later.
                                activity.executor.execute(new AsyncResultTask(new MediaStoreExporter(activity, relativePath, srcPath, mime), activity, result, "publish_failed"));
                                return;
                            }
                            break;
                        case -878466821:
                            if (method.equals("hasReceiveFolderAccess")) {
                                String treeUri = (String) call.y("treeUri");
                                boolean hasAccess = false;
                                // A null treeUri gives false without touching the resolver.
                                if (treeUri != null) {
                                    try {
                                        Uri uri = Uri.parse(treeUri);
                                        List<UriPermission> persistedUriPermissions = activity.getContentResolver().getPersistedUriPermissions();
                                        for (UriPermission permission : persistedUriPermissions) {
                                            // Access needs a persisted grant for exactly this URI
                                            // that includes write permission; a read-only grant
                                            // gives false.
                                            if (uri.equals(permission.getUri()) && permission.isWritePermission()) {
                                                hasAccess = true;
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // Parse or resolver failures are swallowed above, so they give
                                // false rather than an error.
                                result.d(hasAccess);
                                return;
                            }
                            break;
                        case -615061717:
                            if (method.equals("publishFile")) {
                                String treeUri = (String) call.y("treeUri");
                                String relativePath = (String) call.y("relativePath");
                                String srcPath = (String) call.y("srcPath");
                                String mime = (String) call.y("mime");
                                // Unlike publishToDownloads, this also needs the tree URI; mime
                                // stays optional.
                                if (treeUri == null || relativePath == null || srcPath == null) {
                                    result.a("bad_args", "treeUri/relativePath/srcPath required", null);
                                    return;
                                }
                                // Same executor and error code as publishToDownloads, but the
                                // export goes through the SAF exporter into the chosen tree.
                                activity.executor.execute(new AsyncResultTask(new SafFileExporter(activity, treeUri, relativePath, srcPath, mime), activity, result, "publish_failed"));
                                return;
                            }
                            break;
                        case 1772040848:
                            if (method.equals("pickReceiveFolder")) {
                                // Only one receive-folder pick may be pending. While
                                // folderPickCallback is set, another call gets folder_picker_busy.
                                if (activity.folderPickCallback != null) {
                                    result.a("folder_picker_busy", "Folder picker already open", null);
                                    return;
                                }
                                // result is stored rather than answered, so the pick's outcome can
                                // be delivered later; the field must be cleared for the next pick
                                // to be allowed.
                                activity.folderPickCallback = result;
                                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                // Persistable and prefix grants let the app keep access to the
                                // tree and everything under it, which hasReceiveFolderAccess later
                                // checks.
                                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                                activity.startActivityForResult(intent, MainActivity.FOLDER_PICK_REQUEST);
                                return;
                            }
                            break;
                        case 1984179183:
                            if (method.equals("pickFolder")) {
                                // Uses its own callback field, so a pickFolder and a
                                // pickReceiveFolder can be pending at the same time.
                                if (activity.folderCopyCallback != null) {
                                    result.a("folder_picker_busy", "Folder picker already open", null);
                                    return;
                                }
                                activity.folderCopyCallback = result;
                                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // No write flag here, unlike pickReceiveFolder, so this picker
                                // asks for read access only.
                                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                                activity.startActivityForResult(intent, MainActivity.FOLDER_COPY_REQUEST);
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                    // Reached for unknown names and for hash matches whose equals check failed.
                    result.b();
                    return;
                }
                case 3: {
                    String method = call.h;
                    switch (method) {
                        case "notify": {
                            String title = (String) call.y("title");
                            // A missing title becomes "Obrirel" and missing text becomes "". The
                            // same defaults apply in update and startForeground.
                            if (title == null) {
                                title = "Obrirel";
                            }
                            String text = (String) call.y("text");
                            if (text == null) {
                                text = "";
                            }
                            NotificationManager notificationManager = (NotificationManager) activity.getSystemService("notification");
                            // The id is the current millisecond count modulo 100000, in the range
                            // 0 to 99999. For example, 123456789 ms gives id 56789. Two calls in
                            // the same millisecond share an id, and the later notification
                            // replaces the earlier one.
                            int notificationId = (int) (System.currentTimeMillis() % 100000);
                            // Auto-cancel removes the notification when the user taps it.
                            Notification notification = NotificationHelper.notificationBuilder(activity).setContentTitle(title).setContentText(text).setSmallIcon(R.drawable.ic_stat_obrirel).setAutoCancel(true).build();
                            notificationManager.notify(notificationId, notification);
                            result.d(null);
                            return;
                        }
                        case "update": {
                            String title = (String) call.y("title");
                            if (title == null) {
                                title = "Obrirel";
                            }
                            String text = (String) call.y("text");
                            if (text == null) {
                                text = "";
                            }
                            NotificationManager notificationManager = (NotificationManager) activity.getSystemService("notification");
                            // Posts under the service's fixed NOTIFICATION_ID, which every update
                            // call uses, so each update replaces the previous notification instead
                            // of adding one.
                            notificationManager.notify(ObrirelTransferService.NOTIFICATION_ID, NotificationHelper.transferNotification(activity, title, text));
                            result.d(null);
                            return;
                        }
                        case "startForeground": {
                            String title = (String) call.y("title");
                            if (title == null) {
                                title = "Obrirel";
                            }
                            String text = (String) call.y("text");
                            if (text == null) {
                                text = "";
                            }
                            Intent serviceIntent = new Intent(activity, ObrirelTransferService.class);
                            // Title and text reach the service as intent extras under these keys.
                            serviceIntent.putExtra("title", title);
                            serviceIntent.putExtra("text", text);
                            // From Android O on, startForegroundService is used; earlier versions
                            // have only startService.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                activity.startForegroundService(serviceIntent);
                            } else {
                                activity.startService(serviceIntent);
                            }
                            result.d(null);
                            return;
                        }
                        case "stopForeground":
                            // The service intent carries no extras here; stopping needs only the
                            // component.
                            activity.stopService(new Intent(activity, ObrirelTransferService.class));
                            result.d(null);
                            return;
                        case "requestPermission":
                            // The notification permission exists as a runtime permission only from
                            // API 33, so older devices skip straight to the reply.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                // The dialog is shown only while the permission is not granted.
                                if (activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                                    activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 53320);
                                }
                            }
                            // The reply is sent at once and does not wait for the user's choice in
                            // the dialog.
                            result.d(null);
                            return;
                        default:
                            break;
                    }
                    result.b();
                    return;
                }
                default: {
                    String method = call.h;
                    switch (method.hashCode()) {
                        case -892481550:
                            if (method.equals("status")) {
                                ActivityManager activityManager = (ActivityManager) activity.getSystemService("activity");
                                // isBackgroundRestricted exists from API 28, so earlier versions
                                // report false.
                                boolean backgroundRestricted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? activityManager.isBackgroundRestricted() : false;
                                PowerManager powerManager = (PowerManager) activity.getSystemService("power");
                                Boolean ignoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
                                Pair ignoringPair = new Pair("ignoringBatteryOptimizations", ignoringBatteryOptimizations);
                                Pair restrictedPair = new Pair("backgroundRestricted", backgroundRestricted);
                                // Locale.ROOT keeps the lowercased manufacturer string the same on
                                // any device locale.
                                String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
                                Pair manufacturerPair = new Pair("manufacturer", manufacturer);
                                boolean hasAutostartPage = false;
                                // True when at least one candidate autostart intent resolves to an
                                // activity; nothing is started here.
                                for (Object candidate : MainActivity.autoStartIntents()) {
                                    if (activity.isActivityResolvable((Intent) candidate)) {
                                        hasAutostartPage = true;
                                        break;
                                    }
                                }
                                Pair autostartPagePair = new Pair("hasAutostartPage", hasAutostartPage);
                                // Stays null unless the Xiaomi app op reports allowed (MODE_ALLOWED) or denied (MODE_IGNORED)
                                Boolean autostartEnabled = null;
                                String rawManufacturer = Build.MANUFACTURER;
                                // The app-op check runs only when the manufacturer matches this
                                // name, compared ignoring case.
                                if (rawManufacturer != null && rawManufacturer.equalsIgnoreCase("xiaomi")) {
                                    try {
                                        AppOpsManager appOpsManager = (AppOpsManager) activity.getSystemService("appops");
                                        // checkOpNoThrow with an int op code is reached by
                                        // reflection. Any failure, such as the method being absent
                                        // or the result not being an Integer, is swallowed and
                                        // leaves autostartEnabled null.
                                        Object mode = AppOpsManager.class.getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class})
                                                .invoke(appOpsManager, 10008, android.os.Process.myUid(), activity.getPackageName());
                                        int intValue = (Integer) mode;
                                        // Other modes, such as MODE_ERRORED or MODE_DEFAULT, also
                                        // leave the value null.
                                        if (intValue == AppOpsManager.MODE_ALLOWED) {
                                            autostartEnabled = Boolean.TRUE;
                                        } else if (intValue == AppOpsManager.MODE_IGNORED) {
                                            autostartEnabled = Boolean.FALSE;
                                        }
                                    } catch (Throwable th) {
                                    }
                                }
                                // autostartEnabled may be null; it is still put in the map, so the
                                // key is always present.
                                result.d(MapsKt.mapOf(ignoringPair, restrictedPair, manufacturerPair, autostartPagePair, new Pair("autostartEnabled", autostartEnabled)));
                                return;
                            }
                            break;
                        case -25120724:
                            if (method.equals("openAutostartSettings")) {
                                boolean opened = false;
                                // Candidates are tried in list order; the first that both resolves
                                // and starts stops the loop.
                                for (Object candidate : MainActivity.autoStartIntents()) {
                                    Intent intent = (Intent) candidate;
                                    if (activity.isActivityResolvable(intent) && activity.tryStartActivity(intent)) {
                                        opened = true;
                                        break;
                                    }
                                }
                                if (!opened) {
                                    // App settings are the last resort, and the reply reports
                                    // whether any screen was opened.
                                    opened = activity.openAppSettings();
                                }
                                result.d(opened);
                                return;
                            }
                            break;
                        case 353475194:
                            if (method.equals("requestIgnoreBatteryOptimizations")) {
                                PowerManager powerManager = (PowerManager) activity.getSystemService("power");
                                boolean requested;
                                // When the app is already exempt, nothing is opened and true is
                                // returned.
                                if (!powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                                    Intent requestIntent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS").setData(Uri.parse("package:" + activity.getPackageName()));
                                    // Short-circuit order: the per-package request dialog first,
                                    // then the general optimization list, then app settings. The
                                    // first one that starts ends the chain.
                                    requested = activity.tryStartActivity(requestIntent)
                                            || activity.tryStartActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"))
                                            || activity.openAppSettings();
                                } else {
                                    requested = true;
                                }
                                result.d(requested);
                                return;
                            }
                            break;
                        case 813852070:
                            if (method.equals("openBatterySettings")) {
                                // An explicit component for a vendor battery screen, given this
                                // app's package name and label as extras.
                                Intent hiddenAppsIntent = new Intent().setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity")).putExtra("package_name", activity.getPackageName()).putExtra("package_label", activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
                                // True when that screen resolves and starts; otherwise the reply
                                // is whatever openAppSettings returns.
                                result.d(!activity.isActivityResolvable(hiddenAppsIntent) || !activity.tryStartActivity(hiddenAppsIntent) ? activity.openAppSettings() : true);
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                    result.b();
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Any throwable from a branch, checked ones included, leaves u unchanged. For example,
            // an exception from openInputStream reaches the caller even though u declares no
            // checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, and T is inferred as RuntimeException at the call
        // site, so the compiler needs no throws clause.
        throw (T) thrown;
    }
}
