package co.cytero.videoapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import co.cytero.core.util.AppManager;
import co.cytero.server.ReplacementServer;
import co.cytero.videoapp.data.Session;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the job tests: the replacement server on the app's endpoint
 * (localhost:8080), the main looper run with time for the server's round trips, and the app
 * started from its launcher as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppHost {

    protected ReplacementServer mServer;

    @Before
    public void startServer() throws Exception {
        // Each test is a fresh start of the app's process: the process-wide playback info of an
        // earlier test would otherwise hold back the first page view.
        AppManager.getPlaybackInfoState().clearVideoInfo();
        mServer = ReplacementServer.start(8080);
    }

    @After
    public void stopServer() {
        // ButterKnife re-enables clicks from the looper after each click; that turn must come
        // before the next test.
        settle();
        mServer.stop();
    }

    /** Runs the main looper until the screen settles, letting background requests come back. */
    public static void settle() {
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Creates, starts and resumes the activity of the intent, then settles. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Launches the activity that the app started last; null when it started none. */
    public static <T extends Activity> T next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : launch(intent);
    }

    /**
     * Starts the app from SplashActivity (with an optional deep link) and returns the screen that
     * the splash opens: Welcome or Main.
     */
    public static <T extends Activity> T startApp(String deepLink) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        if (deepLink != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(deepLink));
        }
        launch(intent);
        for (int i = 0; i < 10; i++) {
            T next = next();
            if (next != null) {
                return next;
            }
            settle();
        }
        throw new AssertionError("the splash screen opened nothing");
    }

    /** Starts the app as the replacement server's demo user, whose log-in the splash runs. */
    public static <T extends Activity> T startSignedIn(String deepLink) {
        Session.getInstance().saveAuthorization("demo@example.com", "secret1");
        return startApp(deepLink);
    }
}
