/*
 * Drives the app through its content screens as a user would: each test starts a signed-in
 * MainActivity, often from a deep link built on LINK, then clicks, types and waits through the
 * helpers at the bottom until the expected text appears. Checks read the screen through texts and
 * find, the current video through the DataProvider singleton, and the server's state over HTTP at
 * localhost:8080 through get and expand. sharedText takes each chooser off Robolectric's queue of
 * started activities, so every share must be read once and in order. RxJava's global error handler
 * is swapped in around steps whose late answers must not fail.
 */
package co.cytero.videoapp;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import android.arch.core.internal.SafeIterableMap;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.plugins.RxJavaPlugins;

import co.cytero.core.api.model.EpisodeData;
import co.cytero.core.api.model.VideoItem;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.ui.activity.movie.MovieActivityViewModel;
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment;
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelDetailsFragment;
import co.cytero.videoapp.ui.liveevent.info.LiveEventInfoFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20-27 of the guide: search, channel details, movies grid, movie/series info, video info, rating, moments, sharing. */
public class ContentJobsTest extends AppHost {

    /**
     * Deep links append a channel id and optionally a kind and an item id, as in LINK +
     * "ch-movies/movies/m-voyage"; the share checks expect the same shape back from the short
     * links.
     */
    private static final String LINK = "https://cytero.example.com/app/channels/";

    // Job 20: a query and a tab give the matching items.
    @Test
    public void search() {
        MainActivity a = startSignedIn(null);
        click(a.findViewById(R.id.btn_search_open));
        click(a.findViewById(R.id.search_tab_videos));
        type(a.findViewById(R.id.search_text), "city");
        // Results arrive only after the debounce and a round trip, so each query is followed by a
        // wait; the first match also becomes the current video, which is why an empty result
        // leaves none.
        until(() -> texts(a.findViewById(R.id.videos)).contains("City Lights"));
        assertEquals("City Lights", DataProvider.getInstance().getCurrentVideo().getTitle());
        type(a.findViewById(R.id.search_text), "qwxz");
        // The empty-state view lives inside the list and counts only once shown.
        until(() -> a.findViewById(R.id.videos).findViewById(android.R.id.empty).isShown());
        assertEquals(null, DataProvider.getInstance().getCurrentVideo());
        // The moments tab matches moment text rather than video titles: "whales" finds a moment of
        // v-ocean, so that video becomes current.
        click(a.findViewById(R.id.search_tab_moments));
        type(a.findViewById(R.id.search_text), "whales");
        until(() -> DataProvider.getInstance().getCurrentVideo() != null);
        assertEquals("v-ocean", DataProvider.getInstance().getCurrentVideo().getUid());
    }

    // Job 21: a directory row or a deep link opens the channel's details; an item there opens its info.
    @Test
    public void channelDetails() {
        MainActivity a = startSignedIn(null);
        clickText(a.findViewById(R.id.fragment_container), "Movies");
        until(() -> texts(a.findViewById(R.id.fragment)).contains("Harbor Nights"));
        String shown = texts(a.findViewById(R.id.fragment));
        assertTrue(shown, shown.contains("Movies") && shown.contains("The Long Voyage") && shown.contains("Harbor Nights"));
        clickText(a.findViewById(R.id.fragment), "Harbor Nights");
        assertTrue(texts(info(a)).contains("A detective walks the docks"));

        // A deep link to a channel opens its details without choosing a video, so the current
        // video stays null.
        MainActivity linked = startSignedIn(LINK + "ch-series");
        until(() -> texts(linked.findViewById(R.id.fragment)).contains("The Lighthouse"));
        assertEquals(null, DataProvider.getInstance().getCurrentVideo());

        // Left before its channel arrives, the screen ignores the answer (it threw on the views unbound).
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Errors RxJava cannot deliver to a subscriber go to this handler; collecting them turns a
        // late callback's exception into an assertion failure instead of a crash on another
        // thread.
        RxJavaPlugins.setErrorHandler(thrown::add);
        // commitNow shows the ch-shorts screen at once and starts its load; the queued replacement
        // then removes it before the load answers, and executePendingTransactions runs that
        // replacement right away.
        linked.getSupportFragmentManager().beginTransaction().replace(R.id.fragment, ChannelDetailsFragment.newInstance("ch-shorts")).commitNow();
        linked.getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new Fragment()).addToBackStack(null).commit();
        linked.getSupportFragmentManager().executePendingTransactions();
        settle();
        // Resetting before the assertion keeps the collecting handler from staying in place for
        // later tests when the check fails.
        RxJavaPlugins.reset();
        assertEquals(List.of(), thrown);
    }

    // Job 22: the movies and series tabs of search show a grid; a movie there opens its info.
    @Test
    public void moviesGrid() {
        MainActivity a = startSignedIn(null);
        click(a.findViewById(R.id.btn_search_open));
        // With no tab clicked the grid shows movies: "o" matches both movie titles, while a video
        // such as Ocean Currents stays out.
        type(a.findViewById(R.id.search_text), "o");
        String grid = texts(a.findViewById(R.id.search));
        assertTrue(grid, grid.contains("The Long Voyage") && grid.contains("Harbor Nights") && !grid.contains("Ocean"));
        click(a.findViewById(R.id.search_tab_series));
        assertTrue(texts(a.findViewById(R.id.search)).contains("The Lighthouse"));
        click(a.findViewById(R.id.search_tab_movies));
        // A new view of the same grid (as after the back stack) shows the movies again.
        Fragment results = a.getSupportFragmentManager().findFragmentById(R.id.search);
        // Detaching destroys the fragment's view but keeps the fragment; attaching builds a new
        // view, which must show the loaded movies again rather than start empty.
        a.getSupportFragmentManager().beginTransaction().detach(results).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(results).commitNow();
        settle();
        clickText(a.findViewById(R.id.search), "The Long Voyage");
        assertTrue(texts(info(a)).contains("2021"));
    }

    // Job 23: movie info (details, extras, play, resume) and series info (episodes).
    @Test
    public void movieAndSeriesInfo() throws Exception {
        MainActivity a = startSignedIn(LINK + "ch-movies/movies/m-voyage");
        View info = info(a);
        String shown = texts(info);
        assertTrue(shown, shown.contains("The Long Voyage") && shown.contains("Adventure") && shown.contains("The Long Voyage: Trailer"));
        TextView play = info.findViewById(R.id.play_button);
        assertEquals(a.getString(R.string.play_movie), play.getText().toString());
        click(play);
        assertEquals("m-voyage", DataProvider.getInstance().getCurrentVideo().getUid());
        // Advancing the main looper's clock by 60 s lets playback run long enough to leave a saved
        // position, so after going back the play button offers to resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        settle();
        a.onBackPressed();
        settle();
        assertEquals(a.getString(R.string.resume), play.getText().toString());
        // Left and opened again twice, the screen follows its movie once.
        for (int i = 0; i < 2; i++) {
            // Each pass takes the activity through pause, stop, restart, start and resume, the
            // path of leaving and reopening the app.
            controller(a).pause().stop().restart().start().resume();
            settle();
        }
        MovieActivityViewModel model = ViewModelProviders.of(MovieInfoFragment.findFragment(a)).get(MovieActivityViewModel.class);
        // Reads LiveData's private observer map by reflection; exactly one entry on isLoading
        // means the two restarts added no further observers.
        Field observers = LiveData.class.getDeclaredField("mObservers");
        observers.setAccessible(true);
        assertEquals(1, ((SafeIterableMap<?, ?>) observers.get(model.isLoading())).size());

        a = startSignedIn(LINK + "ch-series/series/s-lighthouse");
        info = info(a);
        shown = texts(info);
        assertTrue(shown, shown.contains("The Lighthouse") && shown.contains("Arrival") && shown.contains("The Storm"));
        assertEquals(a.getString(R.string.play_series), ((TextView) info.findViewById(R.id.play_button)).getText().toString());
        // Episode rows are labelled with their number and title; clicking one plays that episode.
        clickText(info, "E2. The Storm");
        assertEquals("e-s1e2", DataProvider.getInstance().getCurrentVideo().getUid());
    }

    // Job 24: the info button of a playing video opens its info.
    @Test
    public void videoInfo() {
        MainActivity a = startSignedIn(LINK + "ch-videos/videos/v-ocean");
        click(view(a.findViewById(R.id.videos), R.id.info_icon));
        InfoActivity info = next();
        String shown = texts(info.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Ocean Currents") && shown.contains("great currents carry warmth"));

        // An episode whose series the server can't give and a movie it can't give: the info opens, no crash.
        VideoItem episode = new VideoItem();
        episode.setUid("e-gone");
        episode.setVideoType("episode");
        episode.setEpisodeData(new EpisodeData("1", "s-gone", 1));
        VideoItem movie = new VideoItem();
        movie.setUid("m-gone");
        movie.setVideoType("movie");
        List<Throwable> undelivered = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(undelivered::add);
        for (VideoItem item : new VideoItem[] {episode, movie}) {
            DataProvider.getInstance().mCacheRepository.putItem(item);
            launch(new Intent(a, InfoActivity.class).putExtra("VIDEO_ITEM_UID", item.getUid()).putExtra("CHANNEL_ID", "ch-videos"));
        }
        RxJavaPlugins.reset();
        // An empty list means every failed lookup was handled where it was made; anything that
        // reached RxJava's global handler would be listed here.
        assertEquals(Collections.emptyList(), undelivered);
    }

    // Job 25: like, then unlike a video; signed out, a like asks to sign in.
    @Test
    public void rateVideo() throws Exception {
        MainActivity a = startSignedIn(LINK + "ch-live/live/l-now");
        // The like button belongs to the live-event info screen, so the test waits for the
        // fragment and checks its type, naming the fragment found if it differs.
        until(() -> a.getSupportFragmentManager().findFragmentById(R.id.fragment) != null);
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(String.valueOf(f), f instanceof LiveEventInfoFragment);
        CompoundButton like = a.findViewById(R.id.view_liveevent_info_like_btn);
        press(like);
        // The rating is read back from the server for user u-demo: a like stores isLike true, and
        // the unlike removes the record so the lookup reports _found 0.
        assertTrue(get("/api/rate/video/l-now/u-demo").contains("\"isLike\":true"));
        press(like);
        assertTrue(get("/api/rate/video/l-now/u-demo").contains("\"_found\":0"));

        // Clearing the session signs the user out; startApp then opens the same link without
        // signing in.
        Session.getInstance().clearSession();
        MainActivity guest = startApp(LINK + "ch-live/live/l-now");
        until(() -> guest.findViewById(R.id.view_liveevent_info_like_btn) != null);
        like = guest.findViewById(R.id.view_liveevent_info_like_btn);
        press(like);
        assertFalse(like.isChecked());
        // A guest's like leaves the button unchecked and instead starts WelcomeActivity, read from
        // the guest activity's queue of started activities.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 26: the wheel shows the video's moments; add one; share one; make and share its GIF.
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void moments() throws Exception {
        // The config qualifiers give a 640 by 360 dp landscape screen, the layout under which the
        // moments wheel and its share button are shown.
        MainActivity a = startSignedIn(LINK + "ch-videos/videos/v-ocean");
        until(() -> texts(a.findViewById(R.id.moments_wheel)).contains("Whales at the surface"));
        String wheel = texts(a.findViewById(R.id.moments_wheel));
        assertTrue(wheel, wheel.contains("The warm current") && wheel.contains("Whales at the surface"));
        // two moments: the wheel's centre line still holds one to share
        click(a.findViewById(R.id.videos).findViewById(R.id.share_moment));
        // This first share dialog is dismissed unused; the point is only that it opens while the
        // wheel holds two moments.
        dialog(a).dismiss();
        settle();

        click(a.findViewById(R.id.btn_add_moment));
        View add = dialog(a).getView();
        // Save stays disabled until a tag is typed; the hashtag button appends its tag, so the
        // server stores "Dolphins #omg".
        assertFalse(add.findViewById(R.id.btn_save_moment).isEnabled());
        type(add.findViewById(R.id.tag), "Dolphins");
        click(add.findViewById(R.id.hashtag_omg));
        click(add.findViewById(R.id.btn_save_moment));
        assertTrue(get("/api/moments/v-ocean").contains("Dolphins #omg"));

        click(a.findViewById(R.id.videos).findViewById(R.id.share_moment));
        View share = dialog(a).getView();
        click(share.findViewById(R.id.share_moment));
        // The short link must expand to the moment's long link, whose id ends in digits with or
        // without a hyphen after the m.
        String moment = expand(sharedText(a));
        assertTrue(moment, moment.matches(".*/app/channels/ch-videos/videos/v-ocean/moments/m-?\\d+"));
        click(share.findViewById(R.id.create_gif));
        click(share.findViewById(R.id.create_gif));
        // The earlier moment chooser was already taken off the queue, so this reads the chooser
        // opened by the GIF clicks; (?s) lets . cross line breaks in the shared text.
        String gif = sharedText(a);
        assertTrue(gif, gif.matches("(?s).*http://localhost:8080/gifs/v-ocean_\\d+\\.gif.*"));
    }

    // Job 27: a video, a channel, a movie and a live event are shared with the server's short link.
    @Test
    public void share() throws Exception {
        MainActivity a = startSignedIn(LINK + "ch-videos/videos/v-ocean");
        click(view(a.findViewById(R.id.videos), R.id.share_video_button));
        assertEquals("https://cytero.example.com/app/channels/ch-videos/videos/v-ocean", expand(sharedText(a)));

        a = startSignedIn(null);
        // The channel directory row is clicked by its title, and the share button appears only
        // once the channel details have loaded.
        clickText(a.findViewById(R.id.fragment_container), "Series");
        click(view(a.findViewById(R.id.fragment), R.id.share));
        assertEquals("https://cytero.example.com/app/channels/ch-series", expand(sharedText(a)));

        a = startSignedIn(LINK + "ch-movies/movies/m-voyage");
        click(info(a).findViewById(R.id.share_button));
        assertEquals("https://cytero.example.com/app/channels/ch-movies/movies/m-voyage", expand(sharedText(a)));

        a = startSignedIn(LINK + "ch-live/live/l-concert");
        click(view(a.getWindow().getDecorView(), R.id.btn_share));
        assertEquals("https://cytero.example.com/app/channels/ch-live/live/l-concert", expand(sharedText(a)));
    }

    // ---- the user's hands and eyes ----

    private static void click(View v) {
        // Failing here gives a clear assertion instead of a NullPointerException from
        // performClick.
        assertNotNull(v);
        v.performClick();
        settle();
    }

    private static void press(CompoundButton b) {
        // The button is held pressed during the click, as under a finger, and released afterwards.
        b.setPressed(true);
        b.performClick();
        b.setPressed(false);
        settle();
    }

    /** Types the text; waits out the search field's debounce. */
    private static void type(EditText field, String text) {
        field.setText(text);
        for (int i = 0; i < 4; i++) {
            settle();
        }
    }

    /** Clicks the clickable view that holds the shown text (a grid item's thumbnail). */
    private static void clickText(View root, String text) {
        // Waits for the text, then climbs from its TextView: at each level a clickable thumb_image
        // under the parent wins, otherwise the parent itself, until a view with a click listener
        // is found; a grid title thus clicks its card's thumbnail.
        until(() -> find(root, text) != null);
        View v = find(root, text);
        assertNotNull(text + " not shown in " + texts(root), v);
        while (!v.hasOnClickListeners()) {
            View thumb = ((View) v.getParent()).findViewById(R.id.thumb_image);
            v = thumb != null && thumb.hasOnClickListeners() ? thumb : (View) v.getParent();
        }
        click(v);
    }

    /** The view under the root, once the round trips that make it are done. */
    private static View view(View root, int id) {
        until(() -> root.findViewById(id) != null);
        return root.findViewById(id);
    }

    /** The movie info screen, once its round trips are done. */
    private static View info(MainActivity a) {
        until(() -> MovieInfoFragment.findFragment(a) != null);
        return MovieInfoFragment.findFragment(a).getView();
    }

    private static View find(View v, String text) {
        // A hidden view hides its whole subtree, so the search stops there; children are searched
        // depth-first and the first match in child order wins.
        if (!v.isShown()) {
            return null;
        }
        // contentEquals compares characters only, so styled text matches its plain string.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // Shown TextViews, buttons and edit fields included, add their text plus '|' in
        // depth-first order; two visible labels Movies and Harbor Nights give "Movies|Harbor
        // Nights|". A null or hidden view adds nothing.
        if (v != null && v.isShown()) {
            if (v instanceof TextView) {
                sb.append(((TextView) v).getText()).append('|');
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static DialogFragment dialog(MainActivity a) {
        // Only fragments of the activity's own manager are scanned, in its order, and the first
        // added DialogFragment is taken.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded()) {
                return (DialogFragment) f;
            }
        }
        throw new AssertionError("no dialog shown");
    }

    /** The text of the share chooser the app opened last. */
    private static String sharedText(MainActivity a) {
        // getNextStartedActivity removes the intent from the shadow's queue, so two calls return
        // two different starts, or null once the queue is empty.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing shared", chooser);
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and that inner intent carries
        // the shared text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The long link behind the short link at the end of the shared text, by the server's redirect. */
    private static String expand(String shared) throws Exception {
        String link = shared.substring(shared.lastIndexOf('\n') + 1);
        assertTrue(link, link.startsWith("http://localhost:8080/s/"));
        HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
        // Otherwise HttpURLConnection would follow the 302 itself, and the redirect's Location
        // header would be lost.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL("http://localhost:8080" + path).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
