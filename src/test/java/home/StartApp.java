/*
 * Runs the app's start-up from a command line. main runs the nested Robolectric test through
 * JUnitCore, prints any failure traces, and exits with 0 on success and 1 otherwise. The test
 * begins with the manifest's launch intent and builds each screen that the previous one starts
 * until none is started. On the intro it taps the button until the intro opens something. The last
 * screen is taken as home: its title and book names are printed and its window is drawn to a PNG.
 */
package home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import device.FreshDevice;
import roman.catholic.bible.App.HomeActivity;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.activity.IntroActivity;
import roman.catholic.bible.App.winekzgce.AppHelper;

/**
 * Starts the app as a user does, on Robolectric: a fresh install, the launcher from the manifest, the
 * screens it opens (the intro's Next tapped to its end) up to home; prints home's title and books and
 * saves home as a PNG (system property "shot", default ../start.png). Run from the build's device folder.
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {
        @Test
        public void start() throws Exception {
            FreshDevice.install();
            Application app = RuntimeEnvironment.getApplication();
            // The intent the system would use from the launcher, so the first screen comes from
            // the manifest rather than a fixed class.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = null;
            while (intent != null) {
                System.out.println("Opens " + intent.getComponent().getShortClassName());
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                // Each screen waits for the same vdarknSatan flag that HomeTest.start waits on, so
                // later screens find the database prepared.
                FreshDevice.await(() -> AppHelper.INSTANCE.getPreferences(app).getBoolean("vdarknSatan", false));
                // At most ten taps, stopping once the intro has started another screen; peek
                // leaves that intent in place for the next line to pop.
                for (int i = 0; i < 10 && screen instanceof IntroActivity && shadowOf(app).peekNextStartedActivity() == null; i++) {
                    System.out.println("Taps " + ((TextView) screen.findViewById(R.id.button)).getText());
                    screen.findViewById(R.id.button).performClick();
                }
                // Null when the screen started nothing, which ends the loop.
                intent = shadowOf(app).getNextStartedActivity();
            }
            // The loop ends on the last screen opened, which is taken to be home.
            HomeActivity home = (HomeActivity) screen;
            GridView grid = home.findViewById(R.id.ffeeblenHusba);
            FreshDevice.await(() -> grid.getCount() > 0);
            List<CharSequence> books = new ArrayList<>();
            for (int i = 0; i < grid.getCount(); i++) {
                books.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.ubtyrpLooked)).getText());
            }
            System.out.println("Title: " + ((TextView) home.getSupportActionBar().getCustomView().findViewById(R.id.wgeneratAkyvm)).getText());
            System.out.println("Books (" + books.size() + "): " + String.join(", ", books));
            View decor = home.getWindow().getDecorView();
            // The NATIVE graphics mode set above is what makes drawing produce real pixels for the
            // PNG.
            Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(shot));
            // The shot system property overrides the path, which is resolved against the working
            // folder.
            File png = new File(System.getProperty("shot", "../start.png"));
            try (FileOutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getCanonicalPath());
        }
    }
}
