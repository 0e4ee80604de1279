/*
 * Filters and settings go to the base shadow but are not applied here, so every logger in range is
 * reported once per startScan, unlike Android, which applies the filters.
 */
package simulated;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.List;

/**
 * Stand-in plumbing (with SimulatedLogger): a shadow of BluetoothLeScanner whose scans hear the
 * simulated loggers in range, delivered on the main looper as a phone's scan results are.
 */
@Implements(BluetoothLeScanner.class)
public class ShadowLoggerScanner extends ShadowBluetoothLeScanner {
    @Implementation
    @Override
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        super.startScan(filters, settings, callback);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SimulatedLogger logger : SimulatedLogger.all()) {
                if (!getScanCallbacks().contains(callback)) return;
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(
                        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(logger.mac), null, -60,
                        SystemClock.elapsedRealtimeNanos()));
            }
        });
    }
}
