/*
 * Base class for the job tests. Before each test it clears the process-wide playback info and data
 * provider and starts a new replacement server. After each test it settles, closes every launched
 * activity and stops the server. Activities are launched through Robolectric ActivityControllers
 * kept in sLaunched. The app's own startActivity calls are only queued by the shadow until next()
 * launches them, which is how startApp follows the splash to Welcome or Main. settle pumps the
 * main looper with real sleeps between turns, so responses arriving from the server's threads are
 * handled before tests assert.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import co.cytero.core.util.AppManager;
import co.cytero.server.ReplacementServer;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.data.Session;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the job tests: the replacement server on the app's endpoint
 * (localhost:8080), the main looper run with time for the server's round trips, and the app
 * started from its launcher as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppHost {

    /**
     * Set to a new server for each test, so tests can ask it what it received.
     */
    protected ReplacementServer mServer;

    /** The activities launched and not closed yet, oldest first. */
    private static final List<ActivityController<?>> sLaunched = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Each test is a fresh start of the app's process: the process-wide playback info and
        // data provider (queue, channel, repositories) of an earlier test would otherwise stay.
        AppManager.getPlaybackInfoState().clearVideoInfo();
        // The data provider is a static singleton; setting its private instance field to null
        // through reflection makes the next getInstance build a new one.
        Field provider = DataProvider.class.getDeclaredField("mInstance");
        provider.setAccessible(true);
        provider.set(null, null);
        // Started for each test and stopped in stopServer, so no server state carries over between
        // tests.
        mServer = ReplacementServer.start(8080);
    }

    @After
    public void stopServer() {
        // ButterKnife re-enables clicks from the looper after each click; that turn must come
        // before the next test.
        settle();
        // Closing every activity empties sLaunched, so the next test's controller lookups see only
        // its own screens.
        closeAll();
        mServer.stop();
    }

    /** Destroys every activity launched so far, newest first, as a user leaving the app. */
    public static void closeAll() {
        // Walking backwards lets each controller be removed as it is closed, newest first, leaving
        // the list empty.
        for (int i = sLaunched.size() - 1; i >= 0; i--) {
            sLaunched.remove(i).close();
        }
        settle();
    }

    /** Runs the main looper until the screen settles, letting background requests come back. */
    public static void settle() {
        // Twelve rounds each advance looper time by 50 ms and sleep 40 ms of real time, about 600
        // ms and 480 ms in all. idleFor moves only the looper's clock, so the sleeps give the
        // server's threads real time to answer.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Settles until the condition holds (bounded: the server's round trips take a few settles). */
    public static void until(BooleanSupplier condition) {
        // At most 20 settles, about 12 s of looper time. The final assertion makes a condition
        // that never holds fail the test instead of looping forever.
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Creates, starts and resumes the activity of the intent, then settles. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // The activity class comes from the intent's explicit component, so an intent without
            // one cannot be launched here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start, post-create, resume and making it
            // visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            sLaunched.add(controller);
            settle();
            return (T) controller.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The controller of an activity launched here, to take it through its lifecycle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(T activity) {
        // Activities are matched by identity, not equality.
        for (ActivityController<?> c : sLaunched) {
            if (c.get() == activity) {
                return (ActivityController<T>) c;
            }
        }
        throw new AssertionError("not launched here: " + activity);
    }

    /** Launches the activity that the app started last; null when it started none. */
    public static <T extends Activity> T next() {
        // This takes the next intent the app started from the application's queue, removing it.
        // Intents without a component, such as links handed to other apps, give null instead of
        // being launched.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : launch(intent);
    }

    /**
     * Starts the app from SplashActivity (with an optional deep link) and returns the screen that
     * the splash opens: Welcome or Main. The screens of an earlier start are closed first.
     */
    public static <T extends Activity> T startApp(String deepLink) {
        // Earlier screens are closed first, so the splash starts alone.
        closeAll();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        if (deepLink != null) {
            // A deep link arrives as an ACTION_VIEW intent whose data is the link.
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(deepLink));
        }
        launch(intent);
        // The splash may open its next screen only after some looper turns, so it retries up to
        // ten times with a settle between tries.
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
        // The credentials are saved before the splash starts, so its log-in uses them.
        Session.getInstance().saveAuthorization("demo@example.com", "secret1");
        return startApp(deepLink);
    }
}
