/*
 * Base for the app's Robolectric tests. Before each test it readies the simulated phone, points
 * the network at a local port where nothing answers, and powers on a logger holding two logs.
 * Subclasses call launch or launchConnected, then drive the app with tap and check it with screen,
 * waitFor, toast and status.
 */
package co.fenvadex.id250t_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import co.fenvadex.id250t_reader.activity.MainActivity;
import co.fenvadex.id250t_reader.network.TCPNetManage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import simulated.Phone;
import simulated.SimulatedLogger;

/** What the app's tests share: a ready phone, a logger in range, the app launched as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected SimulatedLogger logger;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void setUpPhone() {
        Phone.setUp();
        // The update page is asked of this machine, where nothing answers unless a test serves it.
        System.setProperty(TCPNetManage.DOMAIN_PROPERTY, "http://127.0.0.1:9");
        logger = new SimulatedLogger("ID250T-0007", "00:25:00:25:00:07");
        logger.logs.add(log(2026, 11, 1, 10, 15, 7.00f, 20.0f, 3));
        logger.logs.add(log(2026, 11, 3, 9, 30, 8.25f, 18.5f, 4));
        logger.powerOn();
    }

    /** A log starting at the given time whose samples step DO by 0.5 and temperature by 0.1. */
    protected static SimulatedLogger.Log log(int y, int m, int d, int h, int interval, float do0, float t0, int n) {
        Calendar start = Calendar.getInstance();
        start.clear();
        // m is 1-based and converted to Calendar's 0-based months. Calling clear first zeroes
        // seconds and milliseconds, so start times are exact.
        start.set(y, m - 1, d, h, 0);
        SimulatedLogger.Log log = new SimulatedLogger.Log(start, interval);
        // For the second log in setUpPhone, this gives DO 8.25, 8.75, 9.25 and 9.75, and
        // temperatures of about 18.5, 18.6, 18.7 and 18.8.
        for (int i = 0; i < n; i++) log.add(do0 + i * 0.5f, t0 + i * 0.1f);
        return log;
    }

    protected MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup takes the activity through create, start and resume, as a real launch would.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        Phone.run(1000);
        return activity;
    }

    /** Every text on the screen, dialogs included, one per line. */
    protected String screen() {
        StringBuilder sb = new StringBuilder();
        for (android.view.View win : Phone.windows(activity)) {
            for (String t : Phone.texts(win)) sb.append(t).append('\n');
        }
        return sb.toString();
    }

    protected void tap(String key) {
        // When the key is not found, the failure message includes the whole screen text, showing
        // what was visible.
        assertEquals("not on screen: " + key + "\n" + screen(), Phone.Step.DONE, Phone.tap(activity, key));
        Phone.run(600);
    }

    protected boolean waitFor(String text, long millis) {
        return Phone.waitFor(() -> screen().contains(text), millis);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String status() {
        // Reads the connection status text that launchConnected waits on.
        return ((TextView) activity.findViewById(R.id.txtSelectBleStatus)).getText().toString();
    }

    /** Launches the app, chooses the logger in 機器選択 and waits for 接続. */
    protected void launchConnected() {
        launch();
        tap("btnSelectBle");
        tap(logger.name);
        // The status must equal 接続 exactly, within 15000 ms.
        assertTrue("not connected", Phone.waitFor(() -> "接続".equals(status()), 15000));
    }
}
