/*
 * Covers the app's start and end on the menu screen: permission requests and their results,
 * missing or refused Bluetooth, and a recreated activity that must keep a single foreground check.
 * It also covers the version check against a local HTTP page, with the dialog and the download
 * link it opens, and the licence screen behind the version label. Tests that serve a page keep the
 * server in a field so the @After method can stop it. Results that a user would give through
 * system dialogs are fed back by calling the activity's result methods directly.
 */
package co.fenvadex.id250t_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.ListView;

import co.fenvadex.id250t_reader.activity.LicenseActivity;
import co.fenvadex.id250t_reader.activity.MainActivity;
import co.fenvadex.id250t_reader.activity.RestartActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import simulated.Phone;

/** The start, the version check, the licence screen and the app's end (JOBS 1, 4, 5, 6). */
public class MenuTest extends AppTest {
    private HttpServer server;

    @After
    public void stopServer() {
        // Only tests that call serve set the server, so the others reach here with null and have
        // nothing to stop.
        if (server != null) server.stop(0);
    }

    @Test
    public void startShowsMenuWithVersionAndNoDevice() {
        launch();
        String s = screen();
        assertTrue(s, s.contains("Version:1.0"));
        assertTrue(s, s.contains("NAME:\nMAC:"));
        assertEquals("切断", status());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedPermissionEndsTheApp() {
        // Denying one permission makes launch request it, and the test then answers the request as
        // a user would.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        launch();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, asked[0]);
        // The result goes straight to the activity with request code 1 and a denial for every
        // requested permission.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("必要な権限が許可されていない為、終了します", toast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionsTheOsWithholdsAreNotAskedFor() {
        // What an API 35 phone never grants in one request: background location with the others, storage.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        launch();
        // No request is made at all: permissions that the system withholds are not asked for, and
        // start-up still reaches the menu.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(screen(), screen().contains("Version:1.0"));
    }

    @Test
    public void recreatedActivityLeavesOneForegroundCheck() {
        launch();
        controller.recreate();
        int checks = 0;
        // Reads the application's private list of lifecycle callbacks and counts the
        // ForgroundCheck ones, because recreating must not leave the old activity's instance
        // registered beside the new one.
        for (Object c : ReflectionHelpers.<List<?>>getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks")) {
            if (c instanceof MainActivity.ForgroundCheck) checks++;
        }
        assertEquals(1, checks);
    }

    @Test
    public void grantedPermissionsRestartTheApp() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        launch();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant leads to RestartActivity, which must start the main activity class again and
        // finish itself.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RestartActivity.class.getName(), restart.getComponent().getClassName());
        Activity again = Robolectric.buildActivity(RestartActivity.class, restart).setup().get();
        Intent main = shadowOf(again).getNextStartedActivity();
        assertEquals(activity.getClass().getName(), main.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void noBluetoothEndsTheApp() {
        // The shadow's static flag makes the device report no Bluetooth from the first check
        // onward.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        launch();
        assertEquals("Bluetoothがサポートされていない為、終了します", toast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedBluetoothEnableEndsTheApp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        launch();
        // With the adapter off, launch asks the system to enable it, and a cancelled result must
        // end the app with the toast.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("Bluetoothを有効にしてから起動してください", toast());
        assertTrue(activity.isFinishing());
    }

    private void serve(String page) throws Exception {
        // The returned server is kept so stopServer can stop it after the test.
        server = Phone.updatePage(page);
    }

    @Test
    public void newerVersionOpensDialogAndDownloadPage() throws Exception {
        // The served page carries the version number, and 25 is treated as newer. The 10 used in
        // sameVersionOpensNoDialog opens nothing.
        serve("<!--ID-250T:25-->");
        launch();
        assertTrue(screen(), waitFor("アプリバージョン確認", 30000));
        // The dialog's start button hands the download page to a VIEW intent, and only the path's
        // end is checked.
        tap("start_button");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/user/id/download.html"));
    }

    @Test
    public void leavingTheMenuAsNewerVersionIsFoundIsQuiet() throws Exception {
        // Exceptions thrown on any thread are collected here instead of being lost in the
        // background, and the old handler is restored in finally so later tests keep it.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            serve("<!--ID-250T:25-->");
            launch();
            // The check has run once the menu lets the screen lock again; its dialog is a second away.
            assertTrue(Phone.waitFor(() -> !activity.isWakeUP(), 5000));
            tap("btnMenuTransfer");
            // The real-time sleep lets the background check reach the point of showing its dialog
            // after the menu has been left.
            Thread.sleep(1500);
            Phone.run(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with an empty list puts any caught exceptions into the failure message.
        assertEquals(new ArrayList<>(), crashes);
    }

    @Test
    public void sameVersionOpensNoDialog() throws Exception {
        serve("<!--ID-250T:10-->");
        launch();
        // Three seconds of phone time leaves the check ample room to finish, so a missing dialog
        // is not just a slow one.
        Phone.run(3000);
        assertFalse(screen().contains("アプリバージョン確認"));
    }

    @Test
    public void versionLabelOpensLicences() {
        launch();
        tap("blblVersion");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), next.getComponent().getClassName());
        Activity licence = Robolectric.buildActivity(LicenseActivity.class, next).setup().get();
        // The licence list is the first child of the content root and must hold at least four
        // entries.
        ListView list = (ListView) ((ViewGroup) licence.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(list.getAdapter().getCount() >= 4);
    }

    @Test
    public void endButtonAndBackEndTheApp() {
        launch();
        tap("btnAppEnd");
        assertTrue(activity.isFinishing());
        // A fresh launch gives a new activity, so the back press is checked apart from the end
        // button.
        launch();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
