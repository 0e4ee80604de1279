/*
 * Holds the loggers in range in a static map keyed by MAC address, filled by powerOn and emptied
 * by powerOff or reset. ShadowLoggerGatt looks a logger up there on connect and on each write, and
 * posts the replies that handle returns one at a time. handle records every command's letters and
 * drops muted ones. Refused write commands (WN, DD, WS, WR) get NG. RD returns the chosen log's
 * frame in 20-byte pieces and needs a WN first.
 */
package simulated;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the dissolved-oxygen logger, a Bluetooth LE device this machine lacks. It keeps its
 * stored logs, measuring state, battery, current readings, clock and interval, and answers each
 * 20-byte command written to C1 with 20-byte C2 notifications built from that state. Multi-byte
 * values are little-endian; times are year-2000, month, day, hour, minute; DO is sent in
 * hundredths and temperature in tenths; replies carry the command letters at bytes 18-19.
 * ShadowLoggerGatt and ShadowLoggerScanner put the loggers that are in range behind the phone's
 * Bluetooth.
 */
public class SimulatedLogger {
    public static final UUID SERVICE = UUID.fromString("25002500-2500-2500-2500-250025002500");
    public static final UUID C1 = UUID.fromString("25002501-2500-2500-2500-250025002500");
    public static final UUID C2 = UUID.fromString("25002502-2500-2500-2500-250025002500");
    /** C2's client configuration descriptor: the logger notifies only while it is enabled. */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final Map<String, SimulatedLogger> inRange = new LinkedHashMap<>();

    /** One stored log: its start, interval in minutes and samples {DO mg/L, ℃}. */
    public static class Log {
        public final Calendar start;
        public final int intervalMin;
        public final List<float[]> samples = new ArrayList<>();

        public Log(Calendar start, int intervalMin) {
            this.start = start;
            this.intervalMin = intervalMin;
        }

        public Log add(float doValue, float temp) {
            samples.add(new float[]{doValue, temp});
            return this;
        }

        /** The RD frame: 'D', start, interval, then DO and temperature of each sample. */
        byte[] frame() {
            byte[] f = new byte[8 + samples.size() * 4];
            f[0] = 'D';
            putTime(f, 1, start);
            put16(f, 6, intervalMin);
            for (int i = 0; i < samples.size(); i++) {
                put16(f, 8 + i * 4, Math.round(samples.get(i)[0] * 100));
                put16(f, 10 + i * 4, Math.round(samples.get(i)[1] * 10));
            }
            return f;
        }
    }

    public final String name;
    public final String mac;
    public final List<Log> logs = new ArrayList<>();
    public boolean measuring = true;
    public int battery = 3;
    public float doNow = 8.25f;
    public float tempNow = 21.5f;
    public int points = 0;
    public int intervalMin = 10;
    /** What this logger's clock is ahead of the phone's, in ms. */
    public long clockOffset = 0;
    /** Commands that are answered "NG", for testing refusals. */
    public final List<String> refuse = new ArrayList<>();
    /** Commands that go unanswered, as from a logger that stopped responding. */
    public final List<String> mute = new ArrayList<>();
    /** Every command received, as its two letters, oldest first. */
    public final List<String> received = new ArrayList<>();
    private int chosen = -1;

    public SimulatedLogger(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    /** Starts advertising: scans see it and the phone can connect. */
    public SimulatedLogger powerOn() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
        inRange.put(mac, this);
        return this;
    }

    /** Goes out of range: connected links drop. */
    public void powerOff() {
        inRange.remove(mac);
        ShadowLoggerGatt.linkLost(mac);
    }

    public static SimulatedLogger find(String mac) {
        return inRange.get(mac);
    }

    public static List<SimulatedLogger> all() {
        return new ArrayList<>(inRange.values());
    }

    public static void reset() {
        inRange.clear();
        ShadowLoggerGatt.reset();
    }

    public Calendar clock() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ShadowSystem.currentTimeMillis() + clockOffset);
        return cal;
    }

    /** The GATT service a connection discovers: C1 to write commands, C2 to notify replies. */
    BluetoothGattService newService() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(C1,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic c2 = new BluetoothGattCharacteristic(C2,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        c2.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c2);
        return service;
    }

    /** The notifications that answer one command. */
    public synchronized List<byte[]> handle(byte[] cmd) {
        List<byte[]> out = new ArrayList<>();
        String op = new String(cmd, 0, 2);
        received.add(op);
        if (mute.contains(op)) return out;
        byte[] r = new byte[20];
        boolean ok = !refuse.contains(op);
        switch (op) {
            case "RN":
                r[0] = (byte) logs.size();
                break;
            case "RH":
                int idx = cmd[2] & 0xFF;
                if (idx < logs.size()) {
                    Log log = logs.get(idx);
                    putTime(r, 0, log.start);
                    put16(r, 5, log.intervalMin);
                    put16(r, 7, log.samples.size());
                }
                break;
            case "WN":
                ok &= (cmd[2] & 0xFF) < logs.size();
                if (ok) chosen = cmd[2] & 0xFF;
                putOk(r, ok);
                break;
            case "RD":
                if (chosen < 0) return out;
                byte[] frame = logs.get(chosen).frame();
                int offset = get16(cmd, 2);
                int end = Math.min(frame.length, offset + get16(cmd, 4));
                for (int p = offset; p < end; p += 20) {
                    byte[] n = new byte[20];
                    System.arraycopy(frame, p, n, 0, Math.min(20, end - p));
                    out.add(n);
                }
                return out;
            case "DD":
                // The log's slot stays, empty, so the other logs keep their indexes.
                ok &= chosen >= 0 && chosen < logs.size();
                if (ok) logs.get(chosen).samples.clear();
                chosen = -1;
                putOk(r, ok);
                break;
            case "RI":
                r[0] = (byte) (measuring ? 1 : 0);
                r[1] = (byte) battery;
                put16(r, 2, Math.round(doNow * 100));
                put16(r, 4, Math.round(tempNow * 10));
                put16(r, 6, points);
                putTime(r, 8, clock());
                break;
            case "RS":
                put16(r, 6, intervalMin);
                break;
            case "WS":
                if (ok) intervalMin = get16(cmd, 8);
                putOk(r, ok);
                break;
            case "WR":
                if (ok) {
                    Calendar set = Calendar.getInstance();
                    set.clear();
                    set.set(2000 + cmd[2], cmd[3] - 1, cmd[4], cmd[5], cmd[6], cmd[7]);
                    clockOffset = set.getTimeInMillis() - ShadowSystem.currentTimeMillis();
                }
                putOk(r, ok);
                break;
            default:
                return out;
        }
        r[18] = cmd[0];
        r[19] = cmd[1];
        out.add(r);
        return out;
    }

    private static void putOk(byte[] r, boolean ok) {
        r[0] = (byte) (ok ? 'O' : 'N');
        r[1] = (byte) (ok ? 'K' : 'G');
    }

    static void putTime(byte[] b, int at, Calendar cal) {
        b[at] = (byte) (cal.get(Calendar.YEAR) - 2000);
        b[at + 1] = (byte) (cal.get(Calendar.MONTH) + 1);
        b[at + 2] = (byte) cal.get(Calendar.DAY_OF_MONTH);
        b[at + 3] = (byte) cal.get(Calendar.HOUR_OF_DAY);
        b[at + 4] = (byte) cal.get(Calendar.MINUTE);
    }

    static void put16(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    static int get16(byte[] b, int at) {
        return (b[at] & 0xFF) | ((b[at + 1] & 0xFF) << 8);
    }
}
