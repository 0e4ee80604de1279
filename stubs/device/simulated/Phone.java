/*
 * Prepares the Robolectric host for the app and acts on it as a user would. setUp grants
 * permissions and settings and clears the loggers in range. mailServer and updatePage start local
 * servers and point the app at them through system properties. waitFor and run advance the main
 * looper in steps, with short real sleeps between them. tap, type and back act on the top window
 * that windows returns, where the activity's decor comes first and each showing dialog's after it.
 */
package simulated;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import co.fenvadex.id250t_reader.mail.SendGmailManage;
import co.fenvadex.id250t_reader.network.TCPNetManage;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Stand-in plumbing for runs and tests: makes the Robolectric host a phone as the app expects it
 * (permissions and special settings granted, location and Bluetooth on, no logger in range) and
 * lets time pass on it.
 */
public final class Phone {
    public static final String[] PERMISSIONS = {
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private Phone() {
    }

    public static void setUp() {
        // The app's own calls to System.currentTimeMillis read Robolectric's clock: start it at now.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
        String pkg = app.getPackageName();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(pkg, true);
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), pkg, AppOpsManager.MODE_ALLOWED);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), pkg, AppOpsManager.MODE_ALLOWED);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        SimulatedLogger.reset();
    }

    /** Starts an SMTP server on this machine, at a free port, and points the app's mail at it. */
    public static GreenMail mailServer(GreenMailConfiguration config) {
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP)).withConfiguration(config);
        smtp.start();
        System.setProperty(SendGmailManage.HOST_PROPERTY, "127.0.0.1");
        System.setProperty(SendGmailManage.PORT_PROPERTY, String.valueOf(smtp.getSmtp().getPort()));
        return smtp;
    }

    /** Serves page as the update page from this machine and points the app's version check at it. */
    public static HttpServer updatePage(String page) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/user/id250t_update.html") ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty(TCPNetManage.DOMAIN_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /** Lets the given time pass: the main looper runs, and background threads get real time. */
    public static void run(long millis) {
        waitFor(() -> false, millis);
    }

    /**
     * Lets time pass, 100 ms of the main looper's to 10 ms of real time, until done is true or
     * millis have passed. Returns whether done came true.
     */
    public static boolean waitFor(BooleanSupplier done, long millis) {
        return waitFor(done, millis, 100);
    }

    /** waitFor with the main looper's time running step ms to 10 ms of real time. */
    public static boolean waitFor(BooleanSupplier done, long millis, long step) {
        for (long t = 0; t < millis; t += step) {
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
        return done.getAsBoolean();
    }

    /** The windows on screen, the activity's first, then each showing dialog's. */
    public static List<View> windows(Activity activity) {
        List<View> out = new ArrayList<>();
        out.add(activity.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View decor = d.getWindow().getDecorView();
            if (d.isShowing() && !out.contains(decor)) out.add(decor);
        }
        return out;
    }

    /** What a tap or typing did: done, left alone as its view or list is disabled, or no such view shown. */
    public enum Step { DONE, DISABLED, NOT_SHOWN }

    /**
     * Taps the shown view whose id name is key, or else the text view whose text holds key, in the
     * top window first; a row of a list is tapped as the list's item. A disabled view, or one in a
     * disabled list, is left alone, as a phone gives it no click.
     */
    public static Step tap(Activity activity, String key) {
        List<View> wins = windows(activity);
        int id = activity.getResources().getIdentifier(key, "id", activity.getPackageName());
        for (int w = wins.size() - 1; w >= 0; w--) {
            View v = id != 0 ? wins.get(w).findViewById(id) : null;
            if (v == null || !v.isShown()) v = find(wins.get(w), key);
            if (v == null) continue;
            View row = v;
            while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                if (row.hasOnClickListeners()) break;
                row = (View) row.getParent();
            }
            if (disabled(v, row)) return Step.DISABLED;
            if (row.hasOnClickListeners()) {
                row.performClick();
            } else if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int pos = list.getPositionForView(row);
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
            } else {
                v.performClick();
            }
            return Step.DONE;
        }
        return Step.NOT_SHOWN;
    }

    /** Types text into the shown field whose id name is key, in the top window first, unless it or its list is disabled. */
    public static Step type(Activity activity, String key, String text) {
        int id = activity.getResources().getIdentifier(key, "id", activity.getPackageName());
        List<View> wins = windows(activity);
        for (int w = wins.size() - 1; w >= 0 && id != 0; w--) {
            View v = wins.get(w).findViewById(id);
            if (v instanceof TextView && v.isShown()) {
                if (disabled(v, v)) return Step.DISABLED;
                ((TextView) v).setText(text);
                return Step.DONE;
            }
        }
        return Step.NOT_SHOWN;
    }

    /** Presses the phone's back key on the top window: a shown dialog, else the activity. */
    public static void back(Activity activity) {
        List<View> wins = windows(activity);
        View top = wins.get(wins.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Whether the view, the view that takes its tap, or a list that holds them is disabled. */
    private static boolean disabled(View v, View target) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (!p.isEnabled() && (p == v || p == target || p instanceof AdapterView)) return true;
        }
        return false;
    }

    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The texts of the shown views under root, in screen order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
