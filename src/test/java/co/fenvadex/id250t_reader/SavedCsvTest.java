/*
 * Drives the saved-CSV viewer and the two-file comparison through the UI and checks the results.
 * Before each test, writeFiles puts two logger CSV files with known rows in the app's folder. The
 * tests then open a list, tap files and buttons, and check the chart's LineData, the name field,
 * toasts, started intents and the files on disk. chartRowsOf reads a file back to prove that a
 * refused rename left it untouched.
 */
package co.fenvadex.id250t_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import simulated.Phone;

/** The saved CSV viewer and the comparison of two files (JOBS 9, 10). */
public class SavedCsvTest extends AppTest {
    /**
     * The app's CSV folder, set again before each test; write and chartRowsOf resolve file names
     * against it.
     */
    private File dir;

    @Before
    public void writeFiles() throws Exception {
        dir = new File(Environment.getExternalStorageDirectory(), "id250t");
        // The result of mkdirs is not checked, so a folder left from an earlier test is fine.
        dir.mkdirs();
        // The two files differ in row count (3 and 4) and first DO value (7.00 and 8.25), so each
        // can be recognised on the chart.
        write("D_20261101.csv", "2026-11-01 10:00", 15, 7.00f, 3);
        write("D_20261103.csv", "2026-11-03 09:00", 30, 8.25f, 4);
    }

    private void write(String name, String start, int interval, float do0, int n) throws Exception {
        // Four lines come before the data: a title, the start time and interval, a blank line and
        // the column headings; chartRowsOf subtracts exactly these four.
        StringBuilder sb = new StringBuilder("データロガー転送データ\n計測開始日時," + start + ",計測間隔(分)," + interval
                + "\n\n計測日時,DO値(mg/L),水温値(℃)");
        for (int i = 0; i < n; i++) {
            // Row i keeps the hour from start and uses i*10 as its minutes, with DO do0 + 0.5i and
            // temperature 20 + 0.1i; for D_20261101, row 2 is "2026-11-01 10:20,8.00,20.20". The
            // interval only goes into the header, and n must stay at most 6 for the minutes to
            // stay below 60.
            sb.append(String.format("\n%s:%02d,%.2f,%.2f", start.substring(0, 13), i * 10, do0 + i * 0.5f, 20 + i * 0.1f));
        }
        // Written in MS932, the same charset that chartRowsOf reads back with.
        Files.write(new File(dir, name).toPath(), sb.toString().getBytes(Charset.forName("MS932")));
    }

    /**
     * The viewer and the comparison both draw into this chart view, so tests of either read their
     * data here.
     */
    private LineData chart() {
        return ((LineChart) activity.findViewById(R.id.chartDynamicMultiLineGraph)).getData();
    }

    private String name() {
        return ((EditText) activity.findViewById(R.id.edtCsvName)).getText().toString();
    }

    private void openViewer() {
        launch();
        tap("btnMenuTransfer");
        // Fails with screen() as the message if the first file has not appeared in the list within
        // 5 s.
        assertTrue(screen(), waitFor("D_20261101.csv", 5000));
    }

    private void view(String file) {
        tap(file);
        tap("btnDataView");
        // The wait's result is not checked, so a slow load shows up as a failure in the assertions
        // that follow instead.
        Phone.waitFor(() -> activity.findViewById(R.id.chartDynamicMultiLineGraph).isShown(), 5000);
    }

    @Test
    public void leavingWhileFilesLoadIsQuiet() {
        launch();
        PausedExecutorService tasks = new PausedExecutorService();
        // From here on, AsyncTask work queues in tasks and runs only at runAll, so the back press
        // below comes while the file list is still loading.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        tap("btnMenuTransfer");
        activity.getOnBackPressedDispatcher().onBackPressed();
        Phone.run(600);
        // The held load finishes only now, after the screen has been left; the run after it
        // delivers the results on the main looper.
        tasks.runAll();
        Phone.run(600);
        tap("btnMenuComparison");
        // Lets the comparison list finish loading so that its two files can be chosen.
        tasks.runAll();
        Phone.run(600);
        tap("D_20261101.csv");
        tap("D_20261103.csv");
        tap("btnDataComparison");
        // Leaves again while the comparison's load is still held, and the runAll below then
        // finishes it.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Phone.run(600);
        tasks.runAll();
        Phone.run(600);
        // Passes only if no step threw and this text is on screen once both held loads have
        // finished.
        assertTrue(screen(), screen().contains("ロガーデータ読込"));
    }

    @Test
    public void viewerShowsFileMovesSharesRenamesAndDeletes() {
        openViewer();
        view("D_20261103.csv");
        // The name field shows the file name without its D_ prefix and .csv suffix.
        assertEquals("20261103", name());
        assertEquals(4, chart().getDataSets().get(0).getEntryCount());
        // 9.75 = 8.25 + 3 × 0.5, the fourth row's DO value, so data set 0 holds the DO series of
        // the file shown.
        assertEquals(9.75f, chart().getDataSets().get(0).getEntries().get(3).getY(), 0.001);
        tap("txtNextReadChart");
        // Next moves from D_20261103 to D_20261101, whose 3 rows then fill the chart.
        Phone.waitFor(() -> name().equals("20261101"), 3000);
        assertEquals(3, chart().getDataSets().get(0).getEntryCount());

        tap("btnCsvTransfer");
        // Sharing starts a chooser, and the ACTION_SEND intent it offers is carried inside as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/csv", send.getType());

        ((EditText) activity.findViewById(R.id.edtCsvName)).setText("tank1");
        // The rename makes D_ + typed name + .csv and removes the old file, as the two asserts
        // after the toast check.
        tap("btnCsvSave");
        Phone.waitFor(() -> "ファイル名を変更しました".equals(toast()), 3000);
        assertTrue(new File(dir, "D_tank1.csv").exists());
        assertFalse(new File(dir, "D_20261101.csv").exists());

        assertTrue(waitFor("D_tank1.csv", 3000));
        view("D_tank1.csv");
        tap("btnCsvDel");
        tap("hi_button");
        Phone.waitFor(() -> !new File(dir, "D_tank1.csv").exists(), 3000);
        assertFalse(new File(dir, "D_tank1.csv").exists());

        // The list's own delete removes a file without viewing it first.
        tap("D_20261103.csv");
        tap("btnDelCsvList");
        tap("hi_button");
        Phone.waitFor(() -> !new File(dir, "D_20261103.csv").exists(), 3000);
        assertFalse(new File(dir, "D_20261103.csv").exists());
    }

    @Test
    public void guardsOnViewingAndRenaming() {
        openViewer();
        // The button is disabled with nothing chosen, so no tap reaches it: its guard is clicked directly.
        activity.findViewById(R.id.btnDataView).performClick();
        assertEquals("データを選択してください", toast());
        // With two files chosen, viewing is refused as well, because only one file can be viewed
        // at a time.
        tap("D_20261101.csv");
        tap("D_20261103.csv");
        tap("btnDataView");
        assertEquals("表示は1ファイルのみ選択してください。", toast());
        tap("D_20261101.csv");
        tap("btnDataView");
        // Gives the viewer time to load the file before its buttons are used.
        Phone.run(2000);
        // Saving with the name unchanged from load is refused, and so is saving an empty name.
        tap("btnCsvSave");
        assertEquals("ファイル名を変更してからタップしてください", toast());
        ((EditText) activity.findViewById(R.id.edtCsvName)).setText("");
        tap("btnCsvSave");
        assertEquals("ファイル名が未入力です", toast());
    }

    @Test
    public void renameToExistingNameIsRefused() {
        openViewer();
        view("D_20261101.csv");
        ((EditText) activity.findViewById(R.id.edtCsvName)).setText("20261103");
        tap("btnCsvSave");
        // Both outcomes' toasts share this prefix, so the wait ends either way and the assertion
        // below tells which one came.
        Phone.waitFor(() -> toast() != null && toast().startsWith("ファイル名を変更"), 3000);
        assertEquals("ファイル名を変更できませんでした", toast());
        assertTrue(new File(dir, "D_20261101.csv").exists());
        // D_20261103.csv still has its 4 data rows, so the refused rename did not overwrite it.
        assertEquals(4, chartRowsOf("D_20261103.csv"));
    }

    private int chartRowsOf(String file) {
        try {
            // Counts the lines minus the four header lines that write puts before the data; gives
            // -1 when the file can't be read.
            return Files.readAllLines(new File(dir, file).toPath(), Charset.forName("MS932")).size() - 4;
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void deleteOfFileThatIsGoneIsReported() {
        openViewer();
        view("D_20261101.csv");
        // The file vanishes after it was shown, so the delete must fail and report it.
        new File(dir, "D_20261101.csv").delete();
        tap("btnCsvDel");
        tap("hi_button");
        Phone.waitFor(() -> "CSVを削除できませんでした".equals(toast()), 3000);
        assertEquals("CSVを削除できませんでした", toast());
    }

    @Test
    public void comparisonShowsBothFilesAndStepsTheSecond() {
        launch();
        tap("btnMenuComparison");
        assertTrue(waitFor("D_20261101.csv", 5000));
        tap("D_20261103.csv");
        // Tap order sets the roles: D_20261103 becomes selection 1 and D_20261101 selection 2.
        tap("D_20261101.csv");
        assertTrue(screen().contains("D_20261103.csv(選択1)"));
        assertTrue(screen().contains("D_20261101.csv(選択2)"));
        tap("btnDataComparison");
        Phone.waitFor(() -> activity.findViewById(R.id.chartDynamicMultiLineGraph).isShown(), 5000);
        LineData data = chart();
        // Data set 0 has D_20261103's 4 rows, and set 1 starts at x 0 with 7.00, the first DO
        // value of D_20261101.
        assertEquals(4, data.getDataSetCount());
        assertEquals(4, data.getDataSets().get(0).getEntryCount());
        assertEquals(7.0f, data.getDataSets().get(1).getEntries().get(0).getY(), 0.001);
        assertEquals(0f, data.getDataSets().get(1).getEntries().get(0).getX(), 0.001);
        // Stepping shifts only the second file: its first entry moves from x 0 to 1 while set 0
        // stays at 0.
        tap("btnStepUpChart");
        assertEquals(1f, chart().getDataSets().get(1).getEntries().get(0).getX(), 0.001);
        assertEquals(0f, chart().getDataSets().get(0).getEntries().get(0).getX(), 0.001);
        tap("btnBackChart");
        assertTrue(activity.findViewById(R.id.listFileList).isShown());
    }
}
