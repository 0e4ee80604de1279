package simulated;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import co.fenvadex.id250t_reader.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * The app's start (mvn -Pstart test): Robolectric is the host. It makes the phone ready, puts a
 * simulated logger with three logs in range and launches MainActivity as the launcher does. Each
 * entry of -Dstart.taps (comma-separated: a view id name or a shown text) is tapped in turn. After
 * the launch and after each tap it prints the texts on the screen and the latest toast, and it
 * writes a PNG of the last screen to target/start.png (-Dstart.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Phone.setUp();
        SimulatedLogger logger = new SimulatedLogger("ID250T-0001", "00:25:00:25:00:01");
        Calendar day = Calendar.getInstance();
        day.set(Calendar.SECOND, 0);
        for (int l = 0; l < 3; l++) {
            day.add(Calendar.DAY_OF_MONTH, -1);
            SimulatedLogger.Log log = new SimulatedLogger.Log((Calendar) day.clone(), 10 * (l + 1));
            for (int i = 0; i < 48; i++) {
                log.add(7.5f + (float) Math.sin(i / 6.0 + l), 18f + (float) Math.cos(i / 8.0) * 2);
            }
            logger.logs.add(log);
        }
        logger.points = 48;
        logger.powerOn();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Phone.run(2000);
        show(activity, "start");
        String taps = System.getProperty("start.taps", "");
        for (String key : taps.split(",")) {
            if (key.trim().isEmpty()) continue;
            boolean tapped = Phone.tap(activity, key.trim());
            Phone.run(3000);
            show(activity, (tapped ? "tap " : "not shown: ") + key.trim());
        }
        File png = new File(System.getProperty("start.png", "target/start.png"));
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View win : Phone.windows(activity)) {
            // Dialogs are drawn centred over the activity, as a phone shows them.
            int save = canvas.save();
            canvas.translate((screen.getWidth() - win.getWidth()) / 2f, (screen.getHeight() - win.getHeight()) / 2f);
            win.draw(canvas);
            canvas.restoreToCount(save);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
    }

    private static void show(Activity activity, String step) {
        System.out.println("==== " + ShadowSystem.currentTimeMillis() + " " + step + (activity.isFinishing() ? " (app ended)" : ""));
        for (View win : Phone.windows(activity)) {
            for (String text : Phone.texts(win)) System.out.println("  " + text.replace("\n", " / "));
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
    }
}
