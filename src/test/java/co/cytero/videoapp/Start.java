/*
 * Rather than asserting anything, run follows the app from its first screen: it builds the
 * activity named by the intent, then on each settled round takes the next started intent from the
 * application shadow and builds that activity too. A round loop stops once five rounds pass with
 * nothing new, or once nothing new starts and the current activity is finishing. show draws each
 * activity's decor view into a bitmap, numbering the files from mShown so they sort in the order
 * the screens appeared. phone and tv share run and differ only in the starting intent and the
 * device qualifiers.
 */
package co.cytero.videoapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import co.cytero.server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: runs the replacement server and one program under Robolectric, starts
 * each activity the app asks for, runs the main looper until the screen settles, prints what is
 * showing and writes a PNG of each screen to target/screens/. Left out of the normal test run:
 * {@code mvn -B test -Dtest=Start#phone} or {@code -Dtest=Start#tv} (README, "Start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /**
     * Activities drawn so far; its size numbers the next PNG, e.g. the second screen seen becomes
     * "2-MainActivity.png".
     */
    private final List<Activity> mShown = new ArrayList<>();

    @Test
    public void phone() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // With -Durl set, the splash starts as an ACTION_VIEW deep link on that address; without
        // it, it starts as a plain launch.
        String url = System.getProperty("url");
        if (url != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        }
        run(intent);
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void tv() throws Exception {
        // The TV build's main activity is started directly, without the phone splash.
        run(new Intent(RuntimeEnvironment.getApplication(), co.cytero.tvapp.ui.MainActivity.class));
    }

    private void run(Intent intent) throws Exception {
        // The server is stopped in finally, so a failing activity build still frees the port.
        ReplacementServer server = ReplacementServer.start(8080);
        try {
            new File("target/screens").mkdirs();
            // An intent with no component falls back to the plain Activity class; asSubclass
            // throws if the named class is not an Activity.
            Activity current = Robolectric.buildActivity(intent.getComponent() == null ? Activity.class
                    : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            show(current);
            // Only quiet rounds count toward five, because a new activity sets quiet to -1 and the
            // increment brings it back to 0. Example: the splash starts Main in round 0, the count
            // restarts, and five rounds with nothing started end the loop.
            for (int quiet = 0; quiet < 5; quiet++) {
                settle();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Nothing new started and the current screen is closing, so there is nothing left
                // to follow.
                if (next == null && current.isFinishing()) {
                    break;
                }
                // An intent without a component is consumed here but not followed.
                if (next != null && next.getComponent() != null) {
                    current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
                    show(current);
                    quiet = -1;
                }
            }
            // The last activity is drawn again after a final settle, so it appears both as first
            // built and as settled.
            settle();
            show(current);
        } finally {
            server.stop();
        }
    }

    private static void settle() throws InterruptedException {
        // Each of the 20 steps advances the looper clock by 50 ms and also sleeps 50 ms of real
        // time, so work from background threads, such as server replies, can post back in time to
        // run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private void show(Activity activity) throws Exception {
        StringBuilder line = new StringBuilder("showing: ").append(activity.getClass().getName());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                line.append(" | ").append(f.getClass().getSimpleName()).append(f.isVisible() ? "" : " (hidden)");
            }
        }
        System.out.println(line);
        View root = activity.getWindow().getDecorView();
        // With the phone qualifiers (w360dp, h640dp at xhdpi, density 2) this gives 720 by 1280
        // pixels.
        int w = root.getResources().getDisplayMetrics().widthPixels;
        int h = root.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out with EXACTLY at the display size gives the decor view a size to
        // draw at, whatever layout pass it had before.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        String name = "target/screens/" + (mShown.size() + 1) + "-" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(name)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The activity is added only after its file is written, so the first screen is numbered 1.
        mShown.add(activity);
        System.out.println("wrote " + name);
    }
}
