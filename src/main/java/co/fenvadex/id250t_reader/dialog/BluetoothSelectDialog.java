/*
 * Lets the user pick a device to connect to. The list starts with the rows from device_list, and a
 * worker thread started from onCreateDialog gets the Bluetooth adapter, asks it to turn on if it
 * is off, and starts a Bluetooth LE scan whose hits are appended to the same list. Tapping a row
 * stops the scan and returns that row's name and MAC with RESULT_OK; the close button returns
 * RESULT_CANCELED. The volatile IsBeConnectLoop flag is shared by the worker,
 * startScanByBleScanner and stopScanByBleScanner, and the two scan methods are synchronized so a
 * stop and a start never overlap.
 */
package co.fenvadex.id250t_reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import co.fenvadex.id250t_reader.R;
import co.fenvadex.id250t_reader.model.PeripheralModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class BluetoothSelectDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    private static final String TAG = BluetoothSelectDialog.class.getSimpleName();
    private static final String BR = System.getProperty("line.separator");
    private static final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
    private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

    /**
     * Kept in a field because initBluetooth, run on the worker thread, and the toasts posted from
     * that thread both use its context.
     */
    private Dialog dialog;
    /**
     * Row i of this adapter shows entry i of device_list, and onItemClick relies on the two
     * growing together.
     */
    private ArrayAdapter<String> adapter;
    /**
     * True once the worker must stop looping. The worker sets it on a final result, and
     * stopScanByBleScanner sets it too. It is volatile because the worker thread reads it while
     * the main thread writes it.
     */
    private volatile boolean IsBeConnectLoop = false;

    private BluetoothManager bleManager;
    private BluetoothAdapter bleAdapter;
    private BluetoothLeScanner bleScanner;
    private ScanCallback scanCallback;

    private List<PeripheralModel> device_list = new ArrayList<>();
    /**
     * The list is kept by reference, not copied, so devices found by the scan are also appended to
     * the caller's list.
     */
    public void setDevice_list(List<PeripheralModel> device_list) {
        this.device_list = device_list;
    }

    Fragment mCallFragment;
    /**
     * Sets the fragment that receives the result and tags it with SELECT_DEVICE as the request
     * code.
     */
    public void PostFromCall(Fragment fg) {
        mCallFragment = fg;
        setTargetFragment(fg, SELECT_DEVICE);
    }
    @Override public void onStop() {
        super.onStop();
    }
    @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog field must be set before ConnectBluetooth starts the worker, because
        // initBluetooth reads dialog.getContext().
        dialog = new Dialog(requireActivity());
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_bluetooth);
        // A transparent window background lets the layout's own shape show through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View btn = dialog.findViewById(R.id.close_button);
        // Close stops the scan first, then reports RESULT_CANCELED with an empty intent. The
        // intent goes straight to the target fragment if one was set; otherwise it goes as a
        // one-shot pending result to the host activity's onActivityResult under the same request
        // code.
        btn.setOnClickListener(v -> {
            stopScanByBleScanner();
            Intent result = new Intent();
            if(getTargetFragment() != null) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, result);
            }else {
                PendingIntent pi = requireActivity().createPendingResult(getTargetRequestCode(), result, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pi.send(Activity.RESULT_CANCELED);
                } catch (PendingIntent.CanceledException ignore) {}
            }
            dismiss();
        });
        // Back and touches outside do not close it, so it ends only by the close button, a row
        // tap, or a dismiss posted by the worker.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        // The adapter is filled before the worker starts, because the scan callback compares new
        // hits against its rows. Each row shows the device name and its MAC on two lines.
        adapter = new ArrayAdapter<>(dialog.getContext(), R.layout.rowdata);
        for (int ii = 0; ii < device_list.size(); ii++) {
            String Dev = "デバイス名：" + device_list.get(ii).getDeviceName() + BR + "MAC:" + device_list.get(ii).getDeviceMac();
            adapter.add(Dev);
        }
        ListView listView = new ListView(dialog.getContext());
        listView.setLayoutParams(new LinearLayout.LayoutParams(MP, WC));
        listView.setDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.divider_horizontal_dark, null));
        listView.setDividerHeight(4);
        listView.setAdapter(adapter);

        LinearLayout layout = dialog.findViewById(R.id.itemlst);
        layout.addView(listView);
        listView.setOnItemClickListener(this);
        // The adapter is looked up here as well as in initBluetooth, so onDestroyView can cancel
        // discovery even if the worker has not run yet.
        bleManager = (BluetoothManager) dialog.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bleAdapter = bleManager.getAdapter();
        ((TextView) dialog.findViewById(R.id.title)).setText("機器選択");
        ((TextView) dialog.findViewById(R.id.message)).setText("接続する機器を選択してください");
        // The worker is started last, after the list view and adapter exist.
        ConnectBluetooth();
        return dialog;
    }
    @Override public void onDestroyView() {
        super.onDestroyView();
        // Classic discovery is cancelled, and the LE scan stopped however the dialog goes, by
        // close, a row tap, or the activity finishing or being recreated.
        if(bleAdapter!=null) bleAdapter.cancelDiscovery();
        stopScanByBleScanner();
    }
    @Override public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        stopScanByBleScanner();
        // pos indexes device_list because every row added to the adapter has its model added to
        // device_list in the same order, with the seeded rows first.
        PeripheralModel dev_inf = device_list.get(pos);
        final String address = dev_inf.getDeviceMac();
        final String name = dev_inf.getDeviceName();
        Intent intent = new Intent();
        // The receiver reads these two extras as the chosen device.
        intent.putExtra("device_name", name);
        intent.putExtra("device_address", address);
        if(getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }else {
            PendingIntent pi = requireActivity().createPendingResult(getTargetRequestCode(), intent, PendingIntent.FLAG_ONE_SHOT);
            try {
                pi.send(Activity.RESULT_OK);
            } catch (PendingIntent.CanceledException ignore) {}
        }
        dismiss();
    }
    /**
     * Returns -1 when there is no Bluetooth adapter, 0 when the adapter is off, 1 after asking for
     * the scan to start, and -2 when any exception is thrown on the way. It also returns 1 when a
     * stop came first and startScanByBleScanner did nothing.
     */
    public int initBluetooth() {
        try {
            bleManager = (BluetoothManager) dialog.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
            bleAdapter = bleManager.getAdapter();
            boolean IsBluetoothSupported =  (bleAdapter != null);
            if (!IsBluetoothSupported)
                return -1;
            if (!bleAdapter.isEnabled())
                return 0;
            startScanByBleScanner();
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        return 1;
    }
    // Retries until scanning has started, Bluetooth turns out to be unusable, or the scan is
    // stopped
    private void ConnectBluetooth() {
        // Cleared before the thread starts, so a stop from then on ends the loop.
        IsBeConnectLoop = false;
        new Thread() {
            @Override
            public void run() {
                // Code 0 asks the adapter to turn on and looks again 100 ms later; an adapter that
                // refuses to turn on closes the dialog as -2 does. The loop ends only on -1, -2, 1,
                // or a stop.
                while (!IsBeConnectLoop) {
                    // Example: the adapter is off at first. On the first pass initBluetooth
                    // returns 0, enable() is asked, and the thread sleeps 100 ms. Once the adapter
                    // reports enabled, the next pass starts the scan, the 1 sets the flag, and the
                    // loop ends.
                    switch (initBluetooth()) {
                        case -1:
                            IsBeConnectLoop = true;
                            // Toasts and dismiss must run on the main thread, so the worker posts
                            // them to the main looper.
                            Handler mHandler = new Handler(Looper.getMainLooper());
                            mHandler.post(() -> {
                                Toast.makeText(dialog.getContext(), "この機種はBluetoothが使用できません", Toast.LENGTH_SHORT).show();
                                dismiss();
                            });
                            // break only leaves the switch; the flag set above is what ends the
                            // while loop.
                            break;
                        case -2:
                            IsBeConnectLoop = true;
                            mHandler = new Handler(Looper.getMainLooper());
                            mHandler.post(() -> {
                                Toast.makeText(dialog.getContext(), "現在選択できません", Toast.LENGTH_SHORT).show();
                                dismiss();
                            });
                            break;
                        case 0:
                            if (!bleAdapter.isEnabled() && !bleAdapter.enable()) {
                                IsBeConnectLoop = true;
                                mHandler = new Handler(Looper.getMainLooper());
                                mHandler.post(() -> {
                                    Toast.makeText(dialog.getContext(), "現在選択できません", Toast.LENGTH_SHORT).show();
                                    dismiss();
                                });
                            } else {
                                // While it turns on (or waits on the user) the adapter is asked
                                // again every 100 ms, until then or until the dialog closes.
                                try { Thread.sleep(100); } catch (InterruptedException ignored) {}
                            }
                            break;
                        case 1:
                            IsBeConnectLoop = true;
                            break;
                    }
                }
            }
        }.start();
    }
    /**
     * Called only from initBluetooth on the worker thread.
     */
    private synchronized void startScanByBleScanner() {
        // A stop that came first leaves no scan to start.
        if (IsBeConnectLoop) return;
        bleScanner = bleAdapter.getBluetoothLeScanner();
        // A new callback is made on each call. stopScanByBleScanner passes this same instance to
        // stopScan, which is how the scanner knows which scan to end.
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                if (result != null && result.getDevice() != null) {
                    BluetoothDevice device = result.getDevice();
                    // Devices that advertise no name are logged by address only and never listed.
                    String Name = device.getName();
                    Log.d(TAG, "Found Device_Mac:" + device.getAddress());
                    if (Name != null) {
                        Log.d(TAG, "Found Device_Name:" + Name);
                        // Only names containing this text anywhere are kept; the scan itself is
                        // not filtered by name.
                        if (Name.contains("ID250T")) {
                            PeripheralModel dev_inf = new PeripheralModel();
                            dev_inf.setDeviceName(result.getDevice().getName());
                            dev_inf.setDeviceMac(result.getDevice().getAddress());
                            // A hit is added only if no row contains its MAC yet. Repeated reports
                            // for one device, and devices already in the seeded list, therefore
                            // give a single row. With no rows yet the check is skipped and the
                            // device is added at once.
                            if (adapter.getCount() > 0) {
                                boolean Ischk = false;
                                for (int ii = 0; ii < adapter.getCount(); ii++) {
                                    String _Dev = adapter.getItem(ii);
                                    if (_Dev != null && _Dev.contains(dev_inf.getDeviceMac())) {
                                        Ischk = true;
                                        break;
                                    }
                                }
                                if (!Ischk) {
                                    String Dev = "デバイス名：" + dev_inf.getDeviceName() + BR + "MAC:" + dev_inf.getDeviceMac();
                                    adapter.add(Dev);
                                    // Added to device_list right after its adapter row, so the
                                    // indexes stay aligned for onItemClick.
                                    device_list.add(dev_inf);
                                }
                            } else {
                                String Dev = "デバイス名：" + dev_inf.getDeviceName() + BR + "MAC:" + dev_inf.getDeviceMac();
                                adapter.add(Dev);
                                device_list.add(dev_inf);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScanFailed(int intErrorCode) {
                super.onScanFailed(intErrorCode);
            }
        };

        ScanSettings.Builder _ScanBuilder = new ScanSettings.Builder();
        long scanDelayTime = 0;
        // A report delay of 0 delivers each result as it is found rather than in batches, and
        // low-latency mode scans most often.
        _ScanBuilder.setReportDelay(scanDelayTime);
        _ScanBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Scans on every PHY the device supports. It is only available from API 26.
            _ScanBuilder.setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED);
        }
        ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
        // An empty filter matches every advertisement, so the name check in onScanResult does the
        // selecting.
        ScanFilter filter = filterBuilder.build();
        bleScanner.startScan(Collections.singletonList(filter),
                _ScanBuilder.build(),
                scanCallback);
    }
    /**
     * Can be called more than once. Both fields are nulled, so later calls do nothing. It also ends
     * the worker's loop, so a scan it has not started yet never starts.
     */
    public synchronized void stopScanByBleScanner() {
        IsBeConnectLoop = true;
        if (bleScanner != null) {
            // stopScan needs the same callback instance that startScan was given.
            bleScanner.stopScan(scanCallback);
            bleScanner=null;
        }
        if (scanCallback != null) {
            scanCallback=null;
        }
    }
}
