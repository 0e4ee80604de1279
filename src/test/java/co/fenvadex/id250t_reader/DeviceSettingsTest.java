/*
 * Drives the logger settings screen against the simulated logger's state fields: measuring flag,
 * battery, point count, interval, clock offset, and the lists of received, refused and muted
 * commands. Each test reaches the screen through open(), which waits until the first read from the
 * logger has filled the current value. The tests then edit the interval and its unit, save, reload
 * and sync the clock. They check the values the logger ends up holding and the commands it
 * received, including retries after refusal and guards for bad input or a lost link.
 */
package co.fenvadex.id250t_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.Calendar;
import java.util.Collections;

import simulated.Phone;

/** The logger's settings screen (JOBS 11). */
public class DeviceSettingsTest extends AppTest {

    /**
     * Every view is read through a TextView cast, which also covers EditText and Button because
     * both extend it.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void open() {
        launchConnected();
        tap("btnMenu250Util");
        // The current value 8.25 appearing marks the end of the screen's first read from the
        // logger, and the screen dump becomes the failure message.
        assertTrue(screen(), Phone.waitFor(() -> text(R.id.txtNowData).equals("8.25"), 20000));
    }

    /**
     * The field is set directly instead of through key events, and setText still runs any input
     * filters and text watchers, which is what the capping checks rely on.
     */
    private void setSpan(String span) {
        ((EditText) activity.findViewById(R.id.edtSokuteiKankaku)).setText(span);
    }

    @Test
    public void showsStateAndSavesInterval() {
        logger.measuring = false;
        logger.battery = 2;
        logger.points = 120;
        open();
        assertEquals("停止中", text(R.id.txtHeaderKeisokuwork));
        assertEquals("21.5", text(R.id.txtSuion));
        assertEquals("120", text(R.id.txtNowPoint));
        assertEquals("10", text(R.id.edtSokuteiKankaku));
        assertEquals("分", text(R.id.btnSokuteiKankakuTani));
        assertEquals("記録期間:13.9日", text(R.id.txtSokuteiKikan));

        tap("btnSokuteiKankakuTani");
        tap("radHour");
        setSpan("2");
        // The record period scales with the interval: 10 minutes gives 13.9 days, and 2 hours (120
        // minutes, twelve times as long) gives 166.7 days, twelve times as long.
        assertEquals("記録期間:166.7日", text(R.id.txtSokuteiKikan));
        tap("btn250UtilSave");
        // The logger stores minutes, so 2 in the hour unit arrives as 120. The assert after the
        // wait reports the real value if the wait timed out.
        Phone.waitFor(() -> logger.intervalMin == 120, 5000);
        assertEquals(120, logger.intervalMin);
        assertEquals("設定しました", text(R.id.txtSaveComp));

        logger.measuring = true;
        // Reload reads the logger again, so the measuring flag flips the header and the saved 120
        // minutes comes back as 2 hours.
        tap("btnReload");
        Phone.run(2000);
        assertEquals("測定中", text(R.id.txtHeaderKeisokuwork));
        assertEquals("2", text(R.id.edtSokuteiKankaku));
        assertEquals("時間", text(R.id.btnSokuteiKankakuTani));
        // 設定 is disabled while measuring: a tap sends no WS.
        int ws = Collections.frequency(logger.received, "WS");
        // Phone.tap reports DISABLED instead of clicking, and counting WS before and after proves
        // that nothing was sent.
        assertEquals(Phone.Step.DISABLED, Phone.tap(activity, "btn250UtilSave"));
        Phone.run(2000);
        assertEquals(ws, Collections.frequency(logger.received, "WS"));
    }

    @Test
    public void clockSyncSetsLoggerToPhoneTime() {
        // The logger clock starts three days behind, and sync must bring it within two minutes of
        // the phone.
        logger.clockOffset = -3L * 24 * 3600 * 1000;
        open();
        Calendar phone = Calendar.getInstance();
        phone.setTimeInMillis(System.currentTimeMillis());
        tap("btnSync250");
        // The wait needs at least two RI commands and a small offset, and the assert after it
        // prints the offset if the wait ran out.
        Phone.waitFor(() -> Collections.frequency(logger.received, "RI") >= 2 && Math.abs(logger.clockOffset) < 120000, 10000);
        assertTrue("offset " + logger.clockOffset, Math.abs(logger.clockOffset) < 120000);
        Phone.run(1000);
        // The shown sync time must equal the logger's clock passed through the app's own date
        // converter.
        assertEquals(GenericFunction.cvtCalToStrDate(logger.clock()), text(R.id.txtSyncTime));
    }

    @Test
    public void refusedSaveIsRetriedThenReported() {
        logger.measuring = false;
        // Every WS is refused, so the save is tried four times in all, then reported, and the
        // interval stays at its old 10 minutes.
        logger.refuse.add("WS");
        open();
        setSpan("20");
        tap("btn250UtilSave");
        Phone.waitFor(() -> "機器設定を登録できませんでした".equals(toast()), 10000);
        assertEquals("機器設定を登録できませんでした", toast());
        assertEquals(4, Collections.frequency(logger.received, "WS"));
        assertEquals(10, logger.intervalMin);
    }

    @Test
    public void unitCapsAndInputGuards() {
        logger.measuring = false;
        open();
        setSpan("1200");
        // 1200 minutes is capped to 999, and switching the unit to days caps the same field to 45.
        assertEquals("999", text(R.id.edtSokuteiKankaku));
        tap("btnSokuteiKankakuTani");
        tap("radDay");
        assertEquals("45", text(R.id.edtSokuteiKankaku));
        setSpan("0");
        tap("btn250UtilSave");
        assertEquals("測定期間が設定されていません", toast());
        // Once the link has dropped, even a valid interval is stopped with the disconnected
        // message instead of being sent.
        logger.powerOff();
        Phone.run(1500);
        setSpan("5");
        tap("btn250UtilSave");
        assertEquals("機器との通信が切断されています", toast());
    }

    @Test
    public void leavingWithUnsavedEditAsksFirst() {
        logger.measuring = false;
        open();
        setSpan("30");
        // Leaving with an unsaved edit asks first, and confirming returns to the menu, recognised
        // by its device-choice label.
        tap("btn250UtilBack");
        assertTrue(screen().contains("設定していませんがこのままメニューに戻りますか？"));
        tap("hi_button");
        assertTrue(screen(), waitFor("機器選択", 2000));
    }
}
