/*
 * Works through the log list read from the simulated logger, which holds two logs: index 0 is the
 * older one with 3 samples and index 1 the newer one with 4. Reading the chosen log draws a
 * two-line chart and saves a CSV. The tests check the chart values and the CSV rows, and that
 * deleting logs sends one DD per chosen log. They also cover selection guards, a refused WN, which
 * is retried four times, and an unanswered RD, which fails after four tries. A cancelled transfer
 * returns to the list, and the chart is redrawn after recreation.
 */
package co.fenvadex.id250t_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import simulated.Phone;

/** Reading a log from the logger into a chart and CSV, and deleting logs on it (JOBS 7, 8). */
public class ReadLoggerTest extends AppTest {
    /**
     * The list labels read as start time, interval and point count, and are tapped as text to
     * select a log.
     */
    private static final String NEWER = "2026-11-03 09:00 30分 4点";
    private static final String OLDER = "2026-11-01 10:00 15分 3点";

    private void openList() {
        launchConnected();
        tap("btnMenuRead250");
        assertTrue(screen(), waitFor(OLDER, 5000));
    }

    private boolean shown(int id) {
        return activity.findViewById(id).isShown();
    }

    /** Taps 読込 and waits for the chart or the failure. */
    private void read() {
        tap("btnAddEditData");
        // Waits for either outcome, so tests that expect a failure do not sit out the full 30
        // seconds.
        Phone.waitFor(() -> shown(R.id.chartDynamicMultiLineGraph) || screen().contains("転送失敗"), 30000);
    }

    @Test
    public void readLogShowsChartAndWritesCsv() throws Exception {
        openList();
        // The newer log has to be listed above the older one.
        assertTrue("newest first", screen().indexOf(NEWER) < screen().indexOf(OLDER));
        tap(NEWER);
        read();
        assertTrue(shown(R.id.chartDynamicMultiLineGraph));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgOk).getVisibility());
        LineChart chart = activity.findViewById(R.id.chartDynamicMultiLineGraph);
        List<LineDataSet> sets = chart.getData().getDataSets();
        assertEquals(YAxis.AxisDependency.LEFT, sets.get(0).axis);
        assertEquals(9.75f, sets.get(0).getEntries().get(3).getY(), 0.001);
        assertEquals(18.8f, sets.get(1).getEntries().get(3).getY(), 0.001);
        // The default CSV name is the log's start date without separators.
        assertEquals("20261103", ((EditText) activity.findViewById(R.id.edtCsvName)).getText().toString());

        tap("btnCsvSave");
        Phone.waitFor(() -> "CSV出力しました".equals(toast()), 5000);
        File csv = new File(Environment.getExternalStorageDirectory(), "id250t/D_20261103.csv");
        List<String> lines = Files.readAllLines(csv.toPath(), Charset.forName("MS932"));
        assertEquals("計測開始日時,2026-11-03 09:00,計測間隔(分),30", lines.get(1));
        assertEquals("計測日時,DO値(mg/L),水温値(℃)", lines.get(3));
        assertEquals("2026-11-03 09:00,8.25,18.50", lines.get(4));
        assertEquals("2026-11-03 10:30,9.75,18.80", lines.get(7));
        assertEquals(8, lines.size());
        // Saving the CSV returns the screen to the list.
        assertTrue("back on the list", waitFor(OLDER, 3000));
    }

    @Test
    public void chosenLogsAreDeletedOnTheLogger() {
        openList();
        tap(OLDER);
        // Both logs are selected, and deleting them must send one DD each and remove both rows.
        tap(NEWER);
        tap("btnDelEditData");
        tap("hi_button");
        // The newer log sits at index 1, so its emptying is the signal to check both logs.
        Phone.waitFor(() -> logger.logs.get(1).samples.isEmpty(), 10000);
        assertTrue(logger.logs.get(0).samples.isEmpty() && logger.logs.get(1).samples.isEmpty());
        assertFalse(screen().contains(OLDER) || screen().contains(NEWER));
        assertEquals(2, Collections.frequency(logger.received, "DD"));
    }

    @Test
    public void guardsOnReading() {
        openList();
        // The button is disabled with nothing chosen, so no tap reaches it: its guard is clicked directly.
        activity.findViewById(R.id.btnAddEditData).performClick();
        assertEquals("データを選択してください", toast());
        tap(OLDER);
        tap(NEWER);
        tap("btnAddEditData");
        // Two chosen logs are refused for reading, and tapping OLDER again deselects it so one
        // remains for the disconnect check.
        assertEquals("読込は1ファイルのみ選択してください。", toast());
        tap(OLDER);
        logger.powerOff();
        Phone.run(1500);
        tap("btnAddEditData");
        assertEquals("機器との通信が切断されています", toast());
    }

    @Test
    public void refusedChoiceIsRetriedThenGivenUp() {
        // Every WN is refused: it is sent four times, then given up, and the read never reaches
        // RD.
        logger.refuse.add("WN");
        openList();
        tap(NEWER);
        read();
        Phone.waitFor(() -> "選択情報を設定できませんでした".equals(toast()), 10000);
        assertEquals("選択情報を設定できませんでした", toast());
        assertEquals(4, Collections.frequency(logger.received, "WN"));
        assertFalse(logger.received.contains("RD"));
    }

    @Test
    public void refusedChoiceForDeleteClearsLabelAndSelection() {
        logger.refuse.add("WN");
        openList();
        tap(OLDER);
        tap("btnDelEditData");
        tap("hi_button");
        assertTrue(Phone.waitFor(() -> "選択情報を設定できませんでした".equals(toast()), 10000));
        // After the refusal the deleting label must be gone. A fresh delete of NEWER then leaves
        // OLDER with its 3 samples, which shows that the refused selection was cleared.
        assertFalse(screen().contains("削除中です"));
        logger.refuse.clear();
        tap(NEWER);
        tap("btnDelEditData");
        tap("hi_button");
        assertTrue(Phone.waitFor(() -> logger.logs.get(1).samples.isEmpty(), 10000));
        assertEquals("the refused choice is not deleted with it", 3, logger.logs.get(0).samples.size());
    }

    @Test
    public void transferThatStopsAnsweringFails() {
        // RD gets no answer, so it is sent four times before the transfer fails with the
        // no-response error.
        logger.mute.add("RD");
        openList();
        tap(NEWER);
        read();
        assertTrue(screen().contains("転送失敗"));
        assertTrue(screen().contains("無応答通信エラー"));
        assertEquals(4, Collections.frequency(logger.received, "RD"));
    }

    @Test
    public void cancelStopsTransferAndRotateRedrawsChart() {
        logger.mute.add("RD");
        openList();
        tap(NEWER);
        tap("btnAddEditData");
        // The cancel button is shown only while a transfer runs.
        assertTrue(shown(R.id.btnReaderCancel));
        tap("btnReaderCancel");
        // Either the stop message or the list is accepted, since the screen may already be back on
        // the list when it is read.
        assertTrue(screen().contains("転送手動停止") || waitFor(OLDER, 1000));
        assertTrue(shown(R.id.listDataList));

        logger.mute.clear();
        read();
        tap("btnTrnChart");
        // The chart view is recreated with the activity, and three seconds of phone time let it
        // redraw both data sets and show the CSV button again.
        controller.recreate();
        activity = controller.get();
        Phone.run(3000);
        assertTrue(shown(R.id.chartDynamicMultiLineGraph));
        LineChart chart = activity.findViewById(R.id.chartDynamicMultiLineGraph);
        assertEquals(2, chart.getData().getDataSetCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCsvSave).getVisibility());
    }
}
