/*
 * Exercises choosing and remembering a logger against simulated devices, using the AppTest helpers
 * to launch the app, tap views by name and read the screen, status label and toasts. It checks
 * which scan results are offered, what ends up in preferences and the connection history, and that
 * a stored address reconnects by itself after a restart or a dropped link. It also checks the
 * choice when Bluetooth cannot be switched on, scan cleanup when the activity is destroyed, and
 * deletion of the history.
 */
package co.fenvadex.id250t_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;

import co.fenvadex.id250t_reader.system.PreferenceManage;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import simulated.Phone;
import simulated.SimulatedLogger;

/** Choosing the logger and the connection history (JOBS 2, 3). */
public class DeviceChoiceTest extends AppTest {

    @Test
    public void chosenLoggerIsSavedConnectedAndReconnectedOnNextStart() {
        // A second powered-on device whose name does not match gives the scan a result that the
        // list must leave out.
        new SimulatedLogger("OTHER-1", "00:11:22:33:44:55").powerOn();
        launch();
        tap("btnSelectBle");
        assertFalse("only ID250T names are listed", screen().contains("OTHER-1"));
        tap(logger.name);
        // Connecting is asynchronous, so the status label is polled for up to 15 seconds of phone
        // time before the device details are checked.
        assertTrue(Phone.waitFor(() -> "接続".equals(status()), 15000));
        assertTrue(screen().contains("NAME:ID250T-0007\nMAC:00:25:00:25:00:07"));
        // The MAC and the history are read back from preferences under the keys the app writes, so
        // the choice is proven to outlive the screen.
        PreferenceManage pref = new PreferenceManage();
        assertEquals(logger.mac, pref.UserGetString(activity, "Key.BleMac", ""));
        assertEquals(logger.name, pref.getHistDeviceList(activity, "Key.BleDevice").get(0).getDeviceName());

        // The activity is torn down fully before the second launch, so the reconnect can only come
        // from the stored address, with no tap in between.
        controller.pause().stop().destroy();
        launch();
        assertTrue(Phone.waitFor(() -> "接続".equals(status()), 15000));
    }

    /** Bluetooth as an app finds it from API 33: enable() turns nothing on. */
    @Implements(BluetoothAdapter.class)
    public static class ShadowRefusingAdapter extends ShadowBluetoothAdapter {
        /**
         * Returning false means the adapter never turns on, so the app has to abandon the choice
         * rather than wait for the adapter.
         */
        @Implementation
        @Override
        protected boolean enable() {
            return false;
        }
    }

    @Test
    @Config(shadows = ShadowRefusingAdapter.class)
    public void bluetoothThatWillNotTurnOnClosesTheChoice() {
        launch();
        // Bluetooth is switched off only after launch, so start-up passes and only the choice
        // button meets the disabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tap("btnSelectBle");
        assertTrue(Phone.waitFor(() -> "現在選択できません".equals(toast()), 10000));
        // The selection prompt must never open once the toast has been shown.
        assertFalse(screen().contains("接続する機器を選択してください"));
    }

    @Test
    public void scanStopsWhenTheAppEndsDuringTheChoice() {
        launch();
        tap("btnSelectBle");
        BluetoothLeScanner scanner = activity.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner();
        // Opening the choice registers exactly one scan callback, and destroying the activity must
        // unregister it and leave none.
        assertEquals(1, shadowOf(scanner).getScanCallbacks().size());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());
    }

    @Test
    public void lostLinkShowsDisconnectedAndReconnects() {
        launchConnected();
        // Half a second of phone time after power-off is enough for the status to read
        // disconnected, and power-on then brings back the connected status without any tap.
        logger.powerOff();
        Phone.run(500);
        assertEquals("切断", status());
        logger.powerOn();
        assertTrue(Phone.waitFor(() -> "接続".equals(status()), 15000));
    }

    @Test
    public void historyIsDeletedAfterConfirmation() {
        launchConnected();
        tap("btnDelBleLog");
        assertTrue(screen().contains("接続履歴を削除します。"));
        // Confirming the dialog empties the stored history, so a second delete request can only
        // report that there is no history.
        tap("hi_button");
        assertEquals("接続履歴を削除しました。", toast());
        assertTrue(new PreferenceManage().getHistDeviceList(activity, "Key.BleDevice").isEmpty());
        tap("btnDelBleLog");
        assertEquals("接続履歴がありません。", toast());
    }
}
