/*
 * Drives the TV app's screens through Robolectric against the mock server held in mServer, one
 * test per job, using the until and settle helpers from AppHost. The launcher's controller stays
 * in mMain. Screens it opens (player, code entry) are built from the intent it started, and the
 * launcher is paused and stopped while they are in front, then restarted and resumed. Views are
 * located by their shown text or type through depth-first tree walks rather than by adapter
 * positions.
 */
package co.cytero.tvapp;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import co.cytero.tvapp.ui.MainActivity;
import co.cytero.tvapp.ui.UserCodeActivity;
import co.cytero.tvapp.ui.VideoExampleActivity;
import co.cytero.tvapp.ui.WebViewActivity;
import co.cytero.videoapp.AppHost;
import co.cytero.videoapp.R;

import io.reactivex.plugins.RxJavaPlugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The TV app's jobs (GUIDE §6: 40-47), each from the TV launcher as the app starts it. */
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TvJobsTest extends AppHost {

    /**
     * Controllers are kept, not just the activities, so the tests can drive pause, stop, restart
     * and resume as the system would.
     */
    private ActivityController<MainActivity> mMain;
    private ActivityController<VideoExampleActivity> mPlayer;
    private ActivityController<UserCodeActivity> mCode;

    /** Starts the launcher, kept at hand to pause while a screen it opens is in front. */
    private MainActivity start() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return mMain.get();
    }

    /** The texts shown (visible TextViews) under a view, in layout order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A hidden view hides its whole subtree, so nothing under it is collected. TextViews with
        // empty text are skipped as well.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /**
     * performClick returns false when no click listener handled the click, so the assert catches a
     * click on a view that does nothing.
     */
    private static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        settle();
    }

    // Job 40: the launcher shows a row per directory channel, each with its items.
    @Test
    public void browseRows() {
        MainActivity a = start();
        // Waits for at least 17 texts because rows load asynchronously. The exact list then pins
        // both the row order and the items inside each row.
        until(() -> texts(a.getWindow().getDecorView()).size() >= 17);
        assertEquals(List.of("Search", "Settings", "Nature & Cities", "Ocean Currents", "City Lights", "Mountain Peaks",
                "Kitchen Basics", "Birds of the Coast", "Movies", "The Long Voyage", "Harbor Nights", "Series", "The Lighthouse",
                "Live Events", "Harbor Regatta Final", "Summer Concert", "Harbor Live Now"), texts(a.getWindow().getDecorView()));
    }

    // Job 41: sign-in with the server's code; "new code" waits; once the code is entered the screen closes signed in,
    // also after the user stepped away from it and came back.
    @Test
    public void signInWithCode() {
        MainActivity a = start();
        click(a, R.id.tv_btn_settings);
        assertEquals("Not signed in", text(a, R.id.tv_settings_account));
        UserCodeActivity code = openCode(a);
        // The server stores the code in the case it issued it; the screen shows it upper-cased.
        String issued = mServer.loginCodeFor(Utils.getDeviceId());
        assertEquals(issued.toUpperCase(), text(code, R.id.tvActivationCode));
        click(code, R.id.btnNewCode);
        assertEquals(View.VISIBLE, code.findViewById(R.id.tvHasToWaitForNewCode).getVisibility());
        // Pressing "new code" too soon only shows the wait notice. The server still holds the same
        // code for this device.
        assertEquals(issued, mServer.loginCodeFor(Utils.getDeviceId()));
        mCode.pause().stop().restart().resume(); // the user steps away (home) and comes back
        enterCode(a, code);
        assertEquals("Logged in as demo@example.com", text(a, R.id.tv_settings_account));
        assertEquals("Sign out", text(a, R.id.tv_settings_sign));
    }

    /** Presses "Sign in" in the settings; returns the code screen, the launcher paused behind it. */
    private UserCodeActivity openCode(MainActivity a) {
        click(a, R.id.tv_settings_sign);
        // Sign-in opens its screen through startActivity, so the test waits until the application
        // has recorded that start.
        until(() -> shadowOf(a.getApplication()).peekNextStartedActivity() != null);
        mCode = Robolectric.buildActivity(UserCodeActivity.class, shadowOf(a.getApplication()).getNextStartedActivity()).setup();
        settle();
        mMain.pause().stop();
        return mCode.get();
    }

    /** The demo user enters the shown code on the web; the screen's next check closes it. */
    private void enterCode(MainActivity a, UserCodeActivity code) {
        assertTrue(mServer.enterLoginCode(text(code, R.id.tvActivationCode), "demo@example.com"));
        // Advancing the main looper's clock by 30 seconds lets the code screen's periodic check
        // run and notice the entered code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        until(code::isFinishing);
        // Robolectric does not route the result between separately built controllers. The code
        // screen's result code is handed to the launcher by hand, matched to the intent it started
        // for a result.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, shadowOf(code).getResultCode(), null);
        mMain.restart().resume();
        settle();
    }

    // Job 42: details of a movie (poster, cast, duration; "Play movie", "Resume" once partly watched) and a series.
    @Test
    public void details() {
        MainActivity a = start();
        openCard(a, "The Long Voyage");
        until(() -> a.findViewById(R.id.btn_start) != null);
        View d = a.findViewById(R.id.tv_name).getRootView();
        // containsAll is used, not an exact list, so any other texts on the details screen do not
        // matter.
        assertTrue(texts(d).containsAll(List.of("The Long Voyage", "2021", "90 min", "PG", "Adventure | Drama", "Sam Reed, Lea Marin", "Ana Torres")));
        assertNotNull(((ImageView) d.findViewById(R.id.poster_iv)).getDrawable());
        assertEquals("Play movie", text(a, R.id.btn_start));
        play(a);
        // Five minutes of playback give the movie a saved position, which turns "Play movie" into
        // "Resume".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        back();
        assertEquals("Resume", text(a, R.id.btn_start));
        a.onBackPressed();
        openCard(a, "The Lighthouse");
        until(() -> a.findViewById(R.id.btn_start) != null);
        assertTrue(texts(a.findViewById(R.id.tv_name).getRootView()).containsAll(List.of("The Lighthouse", "Tom Hale, Ruth Moss")));
        assertEquals("Play series", text(a, R.id.btn_start));
    }

    // Job 43: playback shows an ad first, then title and progress; rewind/fast-forward; at the end the next item.
    @Test
    public void playback() {
        MainActivity a = start();
        openCard(a, "Kitchen Basics");
        VideoExampleActivity p = play(a);
        View screen = p.findViewById(R.id.tv_video_fragment);
        // The ad impression is posted to the "video" analytics endpoint with this exact JSON,
        // which shows the ad played before the content.
        until(() -> mServer.analyticsPosts("video").contains("{\"videoUid\":\"v-kitchen\",\"channelId\":\"ch-videos\",\"type\":\"adImpression\"}"));
        shows(screen, "Kitchen Basics", "11:00", "Pause", "Rewind", "Fast forward");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        long at = seconds(screen);
        // After 60 seconds of clock time the position must have reached at least 60 s.
        assertTrue(at >= 60);
        tap(find(screen, "Fast forward"));
        // Fast forward adds 10 seconds and Rewind takes them back, within 1 second of tolerance
        // for clock drift between reads.
        assertEquals(at + 10, seconds(screen), 1);
        tap(find(screen, "Rewind"));
        assertEquals(at, seconds(screen), 1);
        // The video is 11 minutes long, so another 11 minutes passes its end, and the player moves
        // on to the next item, "Birds of the Coast".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        shows(screen, "Birds of the Coast", "15:00");
        back();
        a.onBackPressed();
        openCard(a, "The Lighthouse");
        screen = play(a).findViewById(R.id.tv_video_fragment);
        shows(screen, "E1. Arrival");
        // 26 minutes take the series past the first episode, so the second one is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(26));
        shows(screen, "E2. The Storm");
    }

    // Job 44: a query shows a row per type it matches (videos, movies, series), a result opens its details, a query that
    // matches nothing shows no row; a newer query cancels the older request quietly.
    @Test
    public void search() {
        MainActivity a = start();
        click(a, R.id.tv_btn_search);
        List<Throwable> undelivered = new CopyOnWriteArrayList<>();
        // Errors that RxJava cannot deliver (for example from a cancelled request) go to this list
        // instead of crashing. An empty list at the end shows the superseded query failed quietly.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        query(a, "light");
        until(() -> find(a.getWindow().getDecorView(), "The Lighthouse") != null);
        assertEquals(List.of("light", "Videos", "City Lights", "New Light", "Series", "The Lighthouse"), texts(a.findViewById(R.id.tv_main_container)));
        openCard(a, "The Lighthouse");
        until(() -> a.findViewById(R.id.btn_start) != null);
        assertEquals("The Lighthouse", text(a, R.id.tv_name));
        assertEquals("Play series", text(a, R.id.btn_start));
        a.onBackPressed();
        settle();
        query(a, "nothing");
        until(() -> texts(a.findViewById(R.id.tv_main_container)).equals(List.of("nothing")));
        // The handler is reset before the assert so a failure here does not leave it installed for
        // other tests.
        RxJavaPlugins.reset();
        assertEquals(List.of(), undelivered);
    }

    /** Types the query into the search box and presses the search key. */
    private static void query(MainActivity a, String text) {
        EditText query = (EditText) find(a.findViewById(R.id.tv_main_container), EditText.class);
        query.setText(text);
        // The search key is simulated through onEditorAction, the same path the on-screen keyboard
        // takes.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    // Job 45: the settings show who is signed in; "Sign out" logs out.
    @Test
    public void settingsLogOut() {
        MainActivity a = start();
        click(a, R.id.tv_btn_settings);
        enterCode(a, openCode(a));
        assertEquals("Logged in as demo@example.com", text(a, R.id.tv_settings_account));
        click(a, R.id.tv_settings_sign);
        // Sign-out finishes asynchronously, so the test waits for the account text to change
        // before reading the whole settings list.
        until(() -> text(a, R.id.tv_settings_account).equals("Not signed in"));
        assertEquals(List.of("Settings", "Not signed in", "Sign in", "Terms of use", "Privacy policy"),
                texts(a.findViewById(R.id.tv_main_container)));
    }

    // Job 46: a live event not started shows its countdown and pre-order (sign-in on the TV); an ended one says so.
    @Test
    public void liveEventInactive() {
        MainActivity a = start();
        openCard(a, "Summer Concert");
        // The pattern accepts 1 day 23:50 to 23:59, so the event must start just under two days
        // ahead, with up to ten minutes of slack for the time the test takes.
        until(() -> text(a, R.id.subtitle).matches("1 day 23:5\\d:\\d\\d"));
        assertTrue(texts(a.findViewById(R.id.tv_main_container)).containsAll(List.of("Event starts in", "Summer Concert", "Pre-order")));
        click(a, R.id.pre_order_button);
        until(() -> shadowOf(a.getApplication()).peekNextStartedActivity() != null);
        // Pre-order on the TV leads to sign-in, so the started activity must be the code screen.
        assertEquals(UserCodeActivity.class.getName(), shadowOf(a.getApplication()).getNextStartedActivity().getComponent().getClassName());
        a.onBackPressed();
        openCard(a, "Harbor Regatta Final");
        // An ended event shows only the notice and its title, with no countdown or pre-order.
        assertEquals(List.of("This event has ended", "Harbor Regatta Final"), texts(a.findViewById(R.id.tv_main_container)));
    }

    // Job 47: the settings' terms and privacy open their web pages.
    @Test
    public void webPage() {
        MainActivity a = start();
        click(a, R.id.tv_btn_settings);
        int[] links = {R.id.tv_settings_terms, R.id.tv_settings_privacy};
        String[] urls = {"https://cytero.example.com/terms", "https://cytero.example.com/privacy"};
        for (int i = 0; i < 2; i++) {
            click(a, links[i]);
            WebViewActivity w = next();
            assertEquals(urls[i], shadowOf((WebView) find(w.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        }
    }

    /**
     * Depth-first, returning the first view of the type, or null if none. Unlike the text search
     * below, it ignores visibility.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Presses the details' play button; returns the player screen, the launcher paused behind it. */
    private VideoExampleActivity play(MainActivity a) {
        until(() -> a.findViewById(R.id.btn_start) != null);
        click(a, R.id.btn_start);
        // The launcher is paused and stopped before the player is built, as it would be once the
        // player covers it.
        mMain.pause().stop();
        mPlayer = Robolectric.buildActivity(VideoExampleActivity.class, shadowOf(a.getApplication()).getNextStartedActivity()).setup();
        settle();
        return mPlayer.get();
    }

    /** Leaves the player (back): it closes and the launcher comes to the front again. */
    private void back() {
        mPlayer.get().onBackPressed();
        // After back, the player is torn down completely and the launcher restarted, mirroring the
        // order the system uses.
        mPlayer.pause().stop().destroy();
        mMain.restart().resume();
        settle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The player's current time, in seconds. */
    private static long seconds(View screen) {
        // Reads the time as minutes:seconds, so for example "1:05" gives 1*60+5 = 65.
        String[] t = ((TextView) screen.findViewById(R.id.current_time)).getText().toString().split(":");
        return Long.parseLong(t[0]) * 60 + Long.parseLong(t[1]);
    }

    /** Waits until the player's controls show these texts; a tap on the screen shows them when hidden. */
    private static void shows(View screen, String... shown) {
        until(() -> {
            // The controls hide after a while. When nothing under the screen is visible, tapping
            // its first child brings them back before checking.
            if (texts(screen).isEmpty()) tap(((ViewGroup) screen).getChildAt(0));
            return texts(screen).containsAll(List.of(shown));
        });
    }

    private static void tap(View v) {
        assertTrue(v.performClick());
        settle();
    }

    /** Clicks the card with this title once the rows have loaded it. */
    private static void openCard(MainActivity a, String title) {
        until(() -> find(a.getWindow().getDecorView(), title) != null);
        View card = find(a.getWindow().getDecorView(), title);
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        assertTrue(card.performClick());
        settle();
    }

    private static TextView find(View v, String text) {
        // Only views actually shown count, so a same-titled view in a hidden or offscreen part is
        // not picked.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
