/*
 * Runs timed monitoring against a local SMTP server whose user matches the sender set in the app's
 * dialogs. openAndSetUp connects, opens the monitoring screen and fills the sender and one
 * recipient through their dialog windows. The tests then start the cycle and read the delivered
 * messages, checking the report's CSV and chart attachments and the alert mail. They also cover
 * input guards, recipient history, dialogs surviving recreation, a lock file that holds the cycle
 * back and a server that refuses delivery. The server is started before each test and stopped
 * after it.
 */
package co.fenvadex.id250t_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.fenvadex.id250t_reader.system.PreferenceManage;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import simulated.Phone;

/** Timed monitoring with report and alert mail through a local SMTP server (JOBS 12). */
public class MonitoringMailTest extends AppTest {
    private GreenMail smtp;

    @Before
    public void startSmtp() {
        // The user's address and password match what openAndSetUp types into the sender dialog, so
        // the app can log in.
        smtp = Phone.mailServer(GreenMailConfiguration.aConfig().withUser("sender@gmail.com", "sender@gmail.com", "pw"));
    }

    @After
    public void stopSmtp() {
        smtp.stop();
    }

    private void edit(int id, String text) {
        // Dialogs live in their own windows, so every window is searched, and only a field that is
        // shown is filled, leaving a hidden view with the same id untouched.
        for (android.view.View win : Phone.windows(activity)) {
            EditText e = win.findViewById(id);
            if (e != null && e.isShown()) e.setText(text);
        }
    }

    /** Opens 監視メール and sets the sender and one recipient through their dialogs. */
    private void openAndSetUp() {
        launchConnected();
        tap("btnMenuLogMail");
        // The placeholder recipient text marks the screen as ready, and tapping that text later
        // opens the recipient dialog.
        assertTrue(screen(), waitFor("example@email.jp", 5000));
        tap("btnFromMailUtil");
        edit(R.id.edtSendFromMail, "sender@gmail.com");
        edit(R.id.edtSendFromMailPass, "pw");
        tap("save_button");
        tap("example@email.jp");
        edit(R.id.edtSendToMail, "to@example.com");
        tap("save_button");
        assertTrue(screen(), screen().contains("to@example.com"));
    }

    @Test
    public void startedCycleMailsReportWithCsvAndChart() throws Exception {
        logger.points = 4;
        openAndSetUp();
        tap("btnCycleStart");
        // Up to a minute of phone time for the first report cycle to deliver.
        assertTrue(screen(), Phone.waitFor(() -> smtp.getReceivedMessages().length > 0, 60000));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("to@example.com", mail.getAllRecipients()[0].toString());
        Multipart parts = (Multipart) mail.getContent();
        String csv = null;
        boolean png = false;
        for (int i = 0; i < parts.getCount(); i++) {
            BodyPart part = parts.getBodyPart(i);
            // Attachment names may be MIME-encoded, so they are decoded before the suffix test,
            // and parts with no name count as an empty name.
            String name = part.getFileName() == null ? "" : jakarta.mail.internet.MimeUtility.decodeText(part.getFileName());
            if (name.endsWith(".csv")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                part.getDataHandler().writeTo(out);
                // The CSV bytes are decoded as MS932, the same charset that ReadLoggerTest reads
                // the saved file with.
                csv = out.toString(Charset.forName("MS932").name());
            }
            png |= name.endsWith(".png");
        }
        // 10:30 with 9.75 and 18.80 is the fourth sample of the newer log, the same row that
        // ReadLoggerTest finds in the saved CSV.
        assertTrue(GreenMailUtil.getBody(mail), csv != null && csv.contains("2026-11-03 10:30,9.75,18.80"));
        assertTrue(png);
        // While the cycle runs the start button reads stop, and a second tap stops it again.
        assertTrue(screen().contains("停　止"));
        tap("btnCycleStart");
        assertTrue(screen().contains("開　始"));
    }

    @Test
    public void doOverLimitMailsAlert() throws Exception {
        // A current DO of 9.1 lies above the 9.0 upper limit set below, so the alert check must
        // fire.
        logger.doNow = 9.1f;
        openAndSetUp();
        tap("txtDoAlertOver");
        edit(R.id.edtBorderData, "9.0");
        tap("positive_button");
        // The limit is shown with two decimals once the dialog closes.
        assertTrue(screen().contains("9.00"));
        edit(R.id.edtKeihouKankaku, "0.1");
        tap("btnCycleStart");
        assertTrue(Phone.waitFor(() -> smtp.getReceivedMessages().length > 0, 60000));
        // The phone's time runs 25 times faster than real time here: the app's real-time waits (the
        // mail thread, its one-second poll after a report) then end well inside its 5-minute cycle limit.
        assertTrue(Phone.waitFor(() -> smtp.getReceivedMessages().length > 1, 8 * 60000, 250));
        // The first message is the report and the second is the alert, recognised by its subject.
        MimeMessage alert = smtp.getReceivedMessages()[1];
        assertEquals("ID-250T Reader 警報通知", alert.getSubject());
        assertTrue(GreenMailUtil.getBody(alert), GreenMailUtil.getBody(alert).length() > 0);
    }

    @Test
    public void rejectedSettingsAreNotApplied() {
        openAndSetUp();
        // A zero interval is rejected on apply, and 0.005 is rejected on start with the same
        // message.
        edit(R.id.edtSokuteiKankaku, "0");
        tap("btnInputEnable");
        assertEquals("監視時間が設定されていません", toast());
        // Intervals that round to no whole minute are not set either.
        edit(R.id.edtSokuteiKankaku, "0.005");
        tap("btnCycleStart");
        assertEquals("監視時間が設定されていません", toast());
        edit(R.id.edtSokuteiKankaku, "1");
        // With a valid interval in place, a zero alert interval is the next thing rejected.
        edit(R.id.edtKeihouKankaku, "0.0");
        tap("btnCycleStart");
        assertEquals("警報確認時間が設定されていません", toast());
        edit(R.id.edtKeihouKankaku, "0.1");
        tap("txtDoAlertOver");
        edit(R.id.edtBorderData, "5.0");
        tap("positive_button");
        tap("txtDoAlertUnder");
        edit(R.id.edtBorderData, "6.0");
        tap("positive_button");
        tap("btnCycleStart");
        // An upper limit of 5.0 below a lower limit of 6.0 is rejected, and the cycle stays
        // stopped.
        assertEquals("警報上下限値を見直してください", toast());
        assertTrue(screen().contains("開　始"));
        tap("btnFromMailUtil");
        // Only a Gmail address is accepted as sender, so this one is refused on save.
        edit(R.id.edtSendFromMail, "sender@example.com");
        edit(R.id.edtSendFromMailPass, "pw");
        tap("save_button");
        assertEquals("Gmailのアドレスを入力してください", toast());
    }

    @Test
    public void recipientHistoryFillsAddedRowAndIsCleared() {
        openAndSetUp();
        tap("btnInputEnable");
        assertEquals("設定を適用しました。", toast());
        // Adding a row puts an empty second row at index 1, and its history button offers the
        // address saved earlier.
        tap("txtAddMailList");
        ListView list = activity.findViewById(R.id.listSendToMail);
        list.getChildAt(1).findViewById(R.id.txtSendMailHist).performClick();
        // 600 ms of phone time lets the history dialog appear before the screen is read.
        Phone.run(600);
        assertTrue(screen().contains("メール送信先履歴"));
        tap("to@example.com");
        assertEquals("to@example.com", ((TextView) list.getChildAt(1).findViewById(R.id.txtSendToMail)).getText().toString());

        // After the history is cleared, even the first row's history button only reports that
        // there is none.
        tap("txtDelMailLog");
        tap("hi_button");
        list.getChildAt(0).findViewById(R.id.txtSendMailHist).performClick();
        Phone.run(600);
        assertEquals("送信履歴がありません。", toast());
    }

    /**
     * Recreation replaces the activity, so the field is refreshed before any lookup, and a second
     * of phone time lets restored dialogs reappear.
     */
    private void recreate() {
        controller.recreate();
        activity = controller.get();
        Phone.run(1000);
    }

    @Test
    public void recipientDialogsKeepTheirRowWhenRecreated() {
        openAndSetUp();
        tap("btnInputEnable");
        // The recipient dialog is opened for row 0 and then recreated, so the save must still
        // replace that row's address.
        tap("to@example.com");
        recreate();
        edit(R.id.edtSendToMail, "new@example.com");
        tap("save_button");
        ListView list = activity.findViewById(R.id.listSendToMail);
        assertEquals("new@example.com", ((TextView) list.getChildAt(0).findViewById(R.id.txtSendToMail)).getText().toString());

        list.getChildAt(0).findViewById(R.id.txtSendMailHist).performClick();
        Phone.run(600);
        // The history dialog is recreated as well; it is the topmost window, so its title and
        // entries are read from the last window.
        recreate();
        List<android.view.View> wins = Phone.windows(activity);
        List<String> history = Phone.texts(wins.get(wins.size() - 1));
        assertTrue(history.toString(), history.contains("メール送信先履歴(過去50件)") && history.contains("to@example.com"));
    }

    @Test
    public void leavingWithUnsavedEditAsksFirst() {
        openAndSetUp();
        tap("btnLogMailBack");
        assertTrue(screen(), screen().contains("入力した設定を適用しますか？"));
        tap("hi_button");
        assertTrue(screen(), waitFor("機器選択", 3000));
        // Confirming the apply prompt stores the recipient in preferences under the mail list key.
        assertEquals("to@example.com", new PreferenceManage().getMailList(activity, "Key.ToMailAdress").get(0).mail_adress);
    }

    @Test
    public void otherReadersLockHoldsTheCycleBack() throws Exception {
        // Another reader's lock file on external storage holds the cycle back: 30 seconds pass
        // with no mail and a waiting label, and deleting the file lets the report go out.
        File lock = new File(Environment.getExternalStorageDirectory(), "iijimable_lock/iijimable.lock");
        lock.getParentFile().mkdirs();
        Files.write(lock.toPath(), "IP-240T".getBytes(StandardCharsets.US_ASCII));
        openAndSetUp();
        tap("btnCycleStart");
        Phone.run(30000);
        assertEquals(0, smtp.getReceivedMessages().length);
        assertTrue(screen().contains("(通信待機中)"));
        lock.delete();
        assertTrue(Phone.waitFor(() -> smtp.getReceivedMessages().length > 0, 60000));
    }

    @Test
    public void refusingMailServerIsReported() {
        // The server is stopped before any send, so delivery fails and must be reported by a
        // toast.
        smtp.stop();
        openAndSetUp();
        tap("btnCycleStart");
        assertTrue(Phone.waitFor(() -> "メール送信失敗".equals(toast()), 60000));
    }
}
