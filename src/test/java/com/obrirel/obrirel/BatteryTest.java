/*
 * Checks MainActivity's battery channel under Robolectric. Each test sets the device's
 * manufacturer, installed settings screens, power state or app-op mode through shadows, then calls
 * a method through Answer. It checks both the answer and the activity that was started: the status
 * map, the fallback to the app's details screen and the order in which screens are tried.
 */
package com.obrirel.obrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {
    /**
     * These are the component names of manufacturers' settings screens. install puts them on the
     * fake device so the channel can find them.
     */
    private static final ComponentName MIUI_AUTOSTART = new ComponentName("com.miui.securitycenter",
        "com.miui.permcenter.autostart.AutoStartManagementActivity");
    private static final ComponentName HUAWEI_STARTUP = new ComponentName("com.huawei.systemmanager",
        "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
    private static final ComponentName MIUI_HIDDEN_APPS = new ComponentName("com.miui.powerkeeper",
        "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Installs a manufacturer's settings screen on the device. */
    private void install(ComponentName component, boolean exported) {
        // Robolectric's package manager needs the package name, the class name and an application
        // info with the same package before it can resolve the activity. exported decides whether
        // the channel will start it.
        ActivityInfo info = new ActivityInfo();
        info.packageName = component.getPackageName();
        info.name = component.getClassName();
        info.exported = exported;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = component.getPackageName();
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(info);
    }

    private Object call(String method) throws Exception {
        return Answer.call(activity, "battery", method, null).value;
    }

    private Intent started() {
        // Each call pops one started intent, so a test reads intents in the order they were
        // started, and null means none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertAppSettings(Intent intent) {
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void statusReportsTheDevice() throws Exception {
        // The manufacturer is reported lower-cased, and an installed, exported autostart page sets
        // hasAutostartPage.
        ShadowBuild.setManufacturer("Xiaomi");
        install(MIUI_AUTOSTART, true);
        shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        Map<?, ?> status = (Map<?, ?>) call("status");
        assertEquals(true, status.get("ignoringBatteryOptimizations"));
        assertEquals(false, status.get("backgroundRestricted"));
        assertEquals("xiaomi", status.get("manufacturer"));
        assertEquals(true, status.get("hasAutostartPage"));
        assertEquals(true, status.get("autostartEnabled"));

        // MIUI's autostart app op (10008) denied, then a maker without it.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(10008, Process.myUid(), activity.getPackageName(),
            AppOpsManager.MODE_IGNORED);
        assertEquals(false, ((Map<?, ?>) call("status")).get("autostartEnabled"));
        // For a manufacturer the channel has no autostart check for, the key stays in the map with
        // a null value rather than false.
        ShadowBuild.setManufacturer("Google");
        status = (Map<?, ?>) call("status");
        assertEquals("google", status.get("manufacturer"));
        assertTrue(status.containsKey("autostartEnabled"));
        assertNull(status.get("autostartEnabled"));
    }

    @Test
    public void openAutostartSettingsStartsTheFirstExportedPageElseAppSettings() throws Exception {
        // With no manufacturer page installed, the call still answers true after falling back to
        // the app's details screen.
        assertEquals(true, call("openAutostartSettings"));
        assertAppSettings(started());

        // The unexported page is skipped, and the next exported candidate is the one started.
        install(MIUI_AUTOSTART, false);
        install(HUAWEI_STARTUP, true);
        assertEquals(true, call("openAutostartSettings"));
        assertEquals(HUAWEI_STARTUP, started().getComponent());
    }

    @Test
    public void requestIgnoreBatteryOptimizationsTriesEachScreenInTurn() throws Exception {
        assertEquals(true, call("requestIgnoreBatteryOptimizations"));
        Intent request = started();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + activity.getPackageName(), request.getDataString());

        // With no screen that resolves, every start fails and the answer is false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(false, call("requestIgnoreBatteryOptimizations"));

        // Once the app is already exempt, the call answers true without starting any screen.
        shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        assertEquals(true, call("requestIgnoreBatteryOptimizations"));
        assertNull(started());
    }

    @Test
    public void openBatterySettingsStartsTheHiddenAppsPageElseAppSettings() throws Exception {
        assertEquals(true, call("openBatterySettings"));
        assertAppSettings(started());

        install(MIUI_HIDDEN_APPS, true);
        assertEquals(true, call("openBatterySettings"));
        Intent page = started();
        assertEquals(MIUI_HIDDEN_APPS, page.getComponent());
        // The hidden-apps page gets the package name and the app's label as extras.
        assertEquals(activity.getPackageName(), page.getStringExtra("package_name"));
        assertEquals("Obrirel", page.getStringExtra("package_label"));
    }
}
