/*
 * Drives MainActivity under Robolectric through the -Dstart.taps entries, with a simulated logger
 * and local mail and update servers, printing each screen and writing the last one to a PNG;
 * Robolectric takes the phone's place, so nothing printed here proves how a real device behaves.
 */
package simulated;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import co.fenvadex.id250t_reader.activity.MainActivity;
import co.fenvadex.id250t_reader.mail.SendGmailManage;
import co.fenvadex.id250t_reader.network.TCPNetManage;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The app's start (mvn -Pstart test): Robolectric is the host. It makes the phone ready, puts a
 * simulated logger with three logs in range and launches MainActivity as the launcher does. The
 * entries of -Dstart.taps (comma-separated) are done in turn: "name=text" types text into the shown
 * field whose id name is name, "+N" lets N seconds pass, "@back" presses the back key, anything
 * else (a view id name or a shown text) is tapped; a disabled view takes no tap or typing. After the
 * launch and after each entry it prints the texts on the screen, a new toast and what the app
 * started, turns the phone when the app asks for the other orientation, and it writes a PNG of the
 * last screen to target/start.png (-Dstart.png). Unless id250t.smtp.host is given, mail goes to a local SMTP server that takes any
 * account, and each mail it received is printed at the end. -Dstart.update=N serves the update
 * page for version N/10 from this machine; without it (or id250t.network.domain) the update page
 * is asked of a local port where nothing answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static Toast shownToast;

    @Test
    public void start() throws Exception {
        Phone.setUp();
        GreenMail smtp = System.getProperty(SendGmailManage.HOST_PROPERTY) != null ? null
                : Phone.mailServer(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        String update = System.getProperty("start.update");
        HttpServer page = update != null ? Phone.updatePage("<!--ID-250T:" + update + "-->") : null;
        if (page == null && System.getProperty(TCPNetManage.DOMAIN_PROPERTY) == null) {
            System.setProperty(TCPNetManage.DOMAIN_PROPERTY, "http://127.0.0.1:9");
        }
        SimulatedLogger logger = new SimulatedLogger("ID250T-0001", "00:25:00:25:00:01");
        // Fixed days, so that the saved files' names (D_20261101.csv to D_20261103.csv) can be tapped.
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2026, Calendar.NOVEMBER, 4, 10, 0);
        for (int l = 0; l < 3; l++) {
            day.add(Calendar.DAY_OF_MONTH, -1);
            SimulatedLogger.Log log = new SimulatedLogger.Log((Calendar) day.clone(), 10 * (l + 1));
            for (int i = 0; i < 48; i++) {
                log.add(7.5f + (float) Math.sin(i / 6.0 + l), 18f + (float) Math.cos(i / 8.0) * 2);
            }
            logger.logs.add(log);
        }
        logger.points = 48;
        // Its clock runs a day behind until 時刻同期 sets it. -Dstart.measuring=false has it stopped,
        // as its own switch does: only a stopped logger takes a new interval.
        logger.clockOffset = -24L * 3600 * 1000;
        logger.measuring = Boolean.parseBoolean(System.getProperty("start.measuring", "true"));
        logger.powerOn();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        Phone.run(2000);
        show(controller, "start");
        String taps = System.getProperty("start.taps", "");
        for (String key : taps.split(",")) {
            key = key.trim();
            if (key.isEmpty()) continue;
            int eq = key.indexOf('=');
            String step;
            if (key.startsWith("+")) {
                Phone.run(Long.parseLong(key.substring(1)) * 1000);
                step = "after " + key.substring(1) + " s";
            } else if (key.equals("@back")) {
                Phone.back(controller.get());
                Phone.run(3000);
                step = "back";
            } else {
                // Only eq > 0 makes a typing step, so an entry that starts with '=' is tapped
                // whole.
                Phone.Step done = eq > 0 ? Phone.type(controller.get(), key.substring(0, eq), key.substring(eq + 1))
                        : Phone.tap(controller.get(), key);
                Phone.run(3000);
                step = (done == Phone.Step.DONE ? (eq > 0 ? "type " : "tap ")
                        : done == Phone.Step.DISABLED ? "disabled: " : "not shown: ") + key;
            }
            show(controller, step);
        }
        Activity activity = controller.get();
        File png = new File(System.getProperty("start.png", "target/start.png"));
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View win : Phone.windows(activity)) {
            // Dialogs are drawn centred over the activity, as a phone shows them.
            int save = canvas.save();
            // For a 720-pixel-wide screen and a 600-pixel-wide window, the window is shifted 60
            // pixels to the right.
            canvas.translate((screen.getWidth() - win.getWidth()) / 2f, (screen.getHeight() - win.getHeight()) / 2f);
            win.draw(canvas);
            canvas.restoreToCount(save);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
        if (page != null) page.stop(0);
        if (smtp == null) return;
        for (MimeMessage mail : smtp.getReceivedMessages()) {
            System.out.println("==== mail from " + Arrays.toString(mail.getFrom()) + " to " + Arrays.toString(mail.getAllRecipients()));
            System.out.println("  subject: " + mail.getSubject());
            Multipart parts = (Multipart) mail.getContent();
            for (int i = 0; i < parts.getCount(); i++) {
                Part part = parts.getBodyPart(i);
                if (part.getFileName() != null) {
                    System.out.println("  attachment: " + MimeUtility.decodeText(part.getFileName()));
                } else {
                    for (String line : part.getContent().toString().split("\n")) System.out.println("  " + line);
                }
            }
        }
        smtp.stop();
    }

    /**
     * Prints the screen after a step. When the app has asked for another orientation than the
     * screen has, the phone is then turned as a phone does (the activity recreated) and the turned
     * screen printed too.
     */
    private static void show(ActivityController<MainActivity> controller, String step) throws ClassNotFoundException {
        Activity activity = controller.get();
        print(activity, step);
        int want = activity.getRequestedOrientation();
        int has = activity.getResources().getConfiguration().orientation;
        boolean land = want == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        int turnTo = land ? Configuration.ORIENTATION_LANDSCAPE
                : want == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_PORTRAIT : has;
        if (activity.isFinishing() || turnTo == has) return;
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        controller.configurationChange().visible();
        Phone.run(3000);
        print(controller.get(), "turned to " + (land ? "landscape" : "portrait"));
    }

    private static void print(Activity activity, String step) throws ClassNotFoundException {
        System.out.println("==== " + ShadowSystem.currentTimeMillis() + " " + step + (activity.isFinishing() ? " (app ended)" : ""));
        for (View win : Phone.windows(activity)) {
            for (String text : Phone.texts(win)) System.out.println("  " + text.replace("\n", " / "));
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != shownToast) System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        // Kept across calls so that one toast is printed once, however many screens are printed
        // while it stays the latest.
        shownToast = toast;
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) return;
        // What the app starts is printed (a chooser's offer in its place); a screen of the app's own
        // is opened and printed, then closed as with back.
        Intent offer = next.getParcelableExtra(Intent.EXTRA_INTENT);
        if (offer != null) next = offer;
        System.out.println("  [started] " + next.toUri(0) + (next.getExtras() != null ? " " + next.getExtras() : ""));
        // An intent with no component, or one for another package, is only printed and never
        // opened.
        if (next.getComponent() == null || !next.getComponent().getPackageName().equals(activity.getPackageName())) return;
        ActivityController<? extends Activity> own = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        for (String text : Phone.texts(own.get().getWindow().getDecorView())) System.out.println("    " + text.replace("\n", " / "));
        own.pause().stop().destroy();
    }
}
