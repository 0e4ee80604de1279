/*
 * Links each BluetoothGatt to the SimulatedLogger with its device's address. linked guards every
 * posted callback, so none arrives after disconnect or close. The static open list lets linkLost
 * and reset reach live links.
 */
package simulated;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in plumbing (with SimulatedLogger): a shadow of BluetoothGatt that connects to a simulated
 * logger in range as a real link would, one callback at a time on the main looper: the connection
 * starts when connectGatt hands over its callback, then MTU, service discovery, and a logger's
 * reply to each command written to C1 as C2 notifications, sent only while the phone has enabled
 * them in C2's configuration descriptor on this link. A logger out of range gives status 133.
 */
@Implements(BluetoothGatt.class)
public class ShadowLoggerGatt extends ShadowBluetoothGatt {
    private static final List<ShadowLoggerGatt> open = new ArrayList<>();
    @RealObject private BluetoothGatt gatt;
    private BluetoothGattService service;
    private boolean linked;
    /** Whether C2's configuration descriptor enables notifications on this link. */
    private boolean notifying;

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private SimulatedLogger logger() {
        return SimulatedLogger.find(gatt.getDevice().getAddress());
    }

    @Override
    public void setGattCallback(BluetoothGattCallback callback) {
        super.setGattCallback(callback);
        if (callback != null) connect();
    }

    @Implementation
    @Override
    protected boolean connect() {
        post(() -> {
            if (isClosed() || getGattCallback() == null) return;
            if (logger() == null) {
                getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
                return;
            }
            linked = true;
            notifying = false;
            open.add(this);
            super.connect();
        });
        return true;
    }

    @Implementation
    @Override
    protected void disconnect() {
        linked = false;
        super.disconnect();
    }

    @Implementation
    @Override
    protected void close() {
        linked = false;
        open.remove(this);
        super.close();
    }

    @Implementation
    @Override
    protected boolean requestMtu(int mtu) {
        post(() -> {
            if (linked) super.requestMtu(mtu);
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        SimulatedLogger logger = logger();
        if (!linked || logger == null) return false;
        if (service == null) {
            service = logger.newService();
            addDiscoverableService(service);
        }
        post(() -> {
            if (linked) super.discoverServices();
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        // The enable argument is ignored and only whether the link is up is returned, so
        // notifications here depend on the descriptor write alone. On Android this call also
        // registers the app, and onCharacteristicChanged is not delivered without it.
        return linked;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (!linked || !SimulatedLogger.CCCD.equals(descriptor.getUuid())) return false;
        byte[] value = descriptor.getValue().clone();
        post(() -> {
            if (!linked) return;
            notifying = Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            getGattCallback().onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS);
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        SimulatedLogger logger = logger();
        if (!linked || logger == null || !SimulatedLogger.C1.equals(characteristic.getUuid())) return false;
        byte[] cmd = characteristic.getValue().clone();
        BluetoothGattCharacteristic c2 = service.getCharacteristic(SimulatedLogger.C2);
        post(() -> {
            for (byte[] reply : logger.handle(cmd)) {
                post(() -> {
                    if (!linked || !notifying) return;
                    c2.setValue(reply);
                    getGattCallback().onCharacteristicChanged(gatt, c2);
                });
            }
        });
        return true;
    }

    /** The logger at mac went out of range: its open links report a timeout. */
    static void linkLost(String mac) {
        for (ShadowLoggerGatt g : new ArrayList<>(open)) {
            if (g.linked && mac.equals(g.gatt.getDevice().getAddress())) {
                g.linked = false;
                g.getGattCallback().onConnectionStateChange(g.gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
            }
        }
    }

    static void reset() {
        open.clear();
    }
}
