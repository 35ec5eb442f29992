/*
 * Browse and playback jobs through MainActivity, mostly started signed in with a deep link into a
 * channel, so the feed loads and playback starts. Helpers find views by id or shown text, and they
 * click through clickable parents. tap sends a down and up pair at a fraction of a view's inner
 * width, so seek bars and radio buttons react as to a finger. current finds views inside the feed
 * row of the video that DataProvider reports as current. Positions and times are checked within
 * ranges, because playback moves on while the looper settles.
 */
package co.cytero.videoapp;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;


import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedList;
import java.util.List;

import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.LeftMenuItem;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment;
import co.cytero.videoapp.ui.dialog.PlayerSettingsDialog;
import co.cytero.videoapp.ui.fragment.LeftMenuFragment;
import co.cytero.videoapp.ui.fragment.directory.DirectoryFragment;
import co.cytero.videoapp.ui.fragment.discover.DiscoverFragment;
import co.cytero.videoapp.ui.fragment.epg.EpgFragment;
import co.cytero.videoapp.ui.userinfo.view.UserInfoFragment;
import co.cytero.videoapp.util.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Browse and playback jobs (GUIDE §6: 13-17) through MainActivity as the app starts it. */
public class BrowseJobsTest extends AppHost {

    /**
     * Channel deep-link prefix; tests append a channel id, and for a movie also its path.
     */
    private static final String LINK = "https://cytero.example.com/app/channels/";

    private static Fragment shown(MainActivity a, int containerId) {
        return a.getSupportFragmentManager().findFragmentById(containerId);
    }

    private static MainActivity playing(String link) {
        MainActivity a = startSignedIn(link);
        // Playback starts asynchronously after the deep link, so this polls until the player
        // reports playing.
        until(() -> a.getPlaybackState().isPlaying());
        return a;
    }

    private static void click(View v) {
        // Asserting the return value makes a click on a view with no listener fail here, not at a
        // later assertion.
        assertTrue(v.performClick());
        settle();
    }

    // Job 13: the side menu opens the directory, discover and EPG screens, the profile, and signs out.
    @Test
    public void sideMenu() {
        MainActivity a = startSignedIn(null);
        assertTrue(shown(a, R.id.fragment_container) instanceof DirectoryFragment);
        ViewGroup items = a.findViewById(R.id.left_menu_items_container);
        String[] labels = {"Channels", "Discover", "TV Guide"};
        Class<?>[] screens = {DirectoryFragment.class, DiscoverFragment.class, EpgFragment.class};
        // The loop runs from TV Guide back to Channels, so the directory screen is shown again
        // when it ends; menu labels sit at even child indices.
        for (int i = 2; i >= 0; i--) {
            // The menu is reopened each round, because picking an item hides it, as the GONE check
            // below confirms.
            click(a.findViewById(R.id.ab_port).findViewById(R.id.btn_menu));
            assertEquals(View.VISIBLE, a.findViewById(R.id.left_menu).getVisibility());
            assertEquals(labels[i], ((TextView) items.getChildAt(2 * i)).getText().toString());
            click(items.getChildAt(2 * i));
            assertTrue(screens[i].isInstance(shown(a, R.id.fragment_container)));
            assertEquals(View.GONE, a.findViewById(R.id.left_menu).getVisibility());
        }
        TextView email = a.findViewById(R.id.email);
        assertEquals("demo@example.com", email.getText().toString());
        click(email);
        assertTrue(shown(a, R.id.fragment) instanceof UserInfoFragment);
        click(a.findViewById(R.id.btn_sign_up_out));
        // Signing out asks for confirmation first; the positive button confirms it, and then the
        // menu shows the guest state.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(Session.getInstance().isLoggedIn());
        assertEquals("Guest", email.getText().toString());
        assertEquals("Sign in", ((TextView) a.findViewById(R.id.btn_sign_up_out)).getText().toString());

        // An epg item has a button for each tab: selecting by tab or by a later item's type highlights its own button.
        LeftMenuFragment menu = (LeftMenuFragment) shown(a, R.id.left_menu);
        // An EPG item with two tabs is built by hand to check selection without the server's menu.
        LeftMenuItem epg = new LeftMenuItem("tv", 1, "TV", LeftMenuItem.TYPE_EPG);
        epg.addTab(new Gson().fromJson("{id: 'news', label: 'News', order: 1}", Category.class));
        epg.addTab(new Gson().fromJson("{id: 'sport', label: 'Sport', order: 2}", Category.class));
        menu.setCustomItems(new LinkedList<>(List.of(epg, new LeftMenuItem("all", 2, "All", LeftMenuItem.TYPE_DIRECTORY))));
        // Setting the items selects the first tab's button by default.
        assertEquals("News", selected(items));
        menu.selectItem(LeftMenuItem.TYPE_EPG, "sport");
        assertEquals("Sport", selected(items));
        menu.selectItem(LeftMenuItem.TYPE_DIRECTORY);
        assertEquals("All", selected(items));
        // An empty list removes every button from the container.
        menu.setCustomItems(new LinkedList<>());
        assertEquals(0, items.getChildCount());
    }

    /** The text of the side menu button shown as selected. */
    private static String selected(ViewGroup items) {
        for (int i = 0; i < items.getChildCount(); i++) {
            View b = items.getChildAt(i);
            // The selected button is the TextView whose background GradientDrawable has the
            // left_menu_selected color; the first such child in order is returned.
            if (b instanceof TextView && ((GradientDrawable) b.getBackground()).getColor().getDefaultColor() == b.getContext().getColor(R.color.left_menu_selected)) {
                return ((TextView) b).getText().toString();
            }
        }
        return null;
    }

    private static String title(RecyclerView list, int position) {
        // The holder exists only for a position that is laid out, so callers scroll to it first.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.video_title)).getText().toString();
    }

    // Job 14: a channel's videos fill the feed; nearing the end of the first page loads the next.
    @Test
    public void videoFeed() {
        MainActivity a = startSignedIn(LINK + "ch-shorts");
        RecyclerView list = a.findViewById(R.id.list);
        // The first page holds 20 videos.
        until(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("Short 1", title(list, 0));
        // The list scrolls one row at a time, up to twelve times, stopping as soon as the count
        // moves past the first page.
        for (int i = 0; i < 12 && list.getAdapter().getItemCount() == 20; i++) {
            list.scrollBy(0, list.getChildAt(0).getHeight());
            settle();
        }
        // The second page brings five more, 25 in all.
        until(() -> list.getAdapter().getItemCount() == 25);
        list.scrollToPosition(24);
        settle();
        assertEquals("Short 25", title(list, 24));
    }

    /** Taps the view at the fraction of its width, as a finger would. */
    private static void tap(View v, float fraction) {
        long t = SystemClock.uptimeMillis();
        // x lies within the padded area, for example width 300 with padding 10 on each side and
        // fraction 0.5 gives 10 + 0.5 × 280 = 150.
        float x = v.getPaddingLeft() + fraction * (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight());
        // Both events share down time t, and the up event is stamped 50 ms later at the same
        // point, half-way down the view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
        settle();
    }

    private static View current(MainActivity a, int id) {
        RecyclerView list = a.findViewById(R.id.list);
        // The row is found by the index DataProvider reports as current, so it must be laid out
        // for the holder to exist.
        return list.findViewHolderForAdapterPosition(DataProvider.getInstance().getCurrentVideoIndex()).itemView.findViewById(id);
    }

    // Job 15: a video plays from its play-url; pause, play, seek on the timeline; at the end the next one plays.
    @Test
    public void playVideo() {
        MainActivity a = playing(LINK + "ch-videos");
        DataProvider data = DataProvider.getInstance();
        assertEquals("http://localhost:8080/hls/v-ocean/master.m3u8", data.getCurrentVideo().getUrl());
        TextView time = (TextView) current(a, R.id.video_time);
        // The time reads the first seconds of a nine-minute video, for example 0:03 / 9:00.
        assertTrue(time.getText().toString(), time.getText().toString().matches("0:0\\d / 9:00"));
        click(current(a, R.id.toggle_playback));
        assertFalse(a.getPlaybackState().isPlaying());
        click(current(a, R.id.toggle_playback));
        assertTrue(a.getPlaybackState().isPlaying());
        // A tap at half of the 9:00 timeline seeks to about 4:30, that is 270000 ms; the range of
        // 260000 to 280000 allows for playback while settling.
        tap(current(a, R.id.video_timeline), 0.5f);
        long position = a.getPlaybackManager().getCurrentPosition();
        assertTrue("at " + position, position > 260000 && position < 280000);
        assertTrue(time.getText().toString(), time.getText().toString().matches("4:[23]\\d / 9:00"));
        click(current(a, R.id.forward_15));
        long forward = a.getPlaybackManager().getCurrentPosition();
        // Forward adds about 15 s; the upper bound of 20 s allows for the time played while the
        // click settles.
        assertTrue("at " + forward, forward > position + 14000 && forward < position + 20000);
        // Tapping the end of the timeline finishes the video, so the feed moves to index 1 and
        // plays it.
        tap(current(a, R.id.video_timeline), 1f);
        until(() -> data.getCurrentVideoIndex() == 1 && a.getPlaybackState().isPlaying());
        assertEquals("City Lights", ((TextView) current(a, R.id.video_title)).getText().toString());
        assertEquals("http://localhost:8080/hls/v-city/master.m3u8", data.getCurrentVideo().getUrl());
    }

    private static View option(View dialog, int blockId, String text) {
        // Each settings block has its own RadioGroup; a missing label fails with the list of
        // labels that were offered.
        RadioGroup group = dialog.findViewById(blockId).findViewById(R.id.group);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView b = (TextView) group.getChildAt(i);
            if (b.getText().toString().equals(text)) {
                return b;
            }
            all.append(b.getText()).append(',');
        }
        throw new AssertionError(text + " not in " + all);
    }

    // Job 16: player settings cap the quality at an HLS level, turn captions on and comments off.
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void playerSettings() {
        MainActivity a = playing(LINK + "ch-videos");
        View bar = a.findViewById(R.id.ab_land);
        click(bar.findViewById(R.id.btn_player_settings));
        Fragment dialog = a.getSupportFragmentManager().findFragmentByTag("action_bar_land_fragment_tag")
                .getChildFragmentManager().getFragments().get(0);
        View v = dialog.getView();
        // Auto and 360p are only checked to be offered; option throws if either is missing.
        option(v, R.id.quality_block, "Auto");
        option(v, R.id.quality_block, "360p");
        tap(option(v, R.id.quality_block, "720p"), 0.5f);
        // Choosing 720p caps the player's selected quality at 720.
        assertEquals(720, (int) a.getPlaybackManager().getSelectedQuality());
        ConstraintLayout.LayoutParams gradient = (ConstraintLayout.LayoutParams) current(a, R.id.controls_gradient).getLayoutParams();
        assertEquals(R.id.video_container, gradient.bottomToBottom);
        tap(option(v, R.id.cc_block, "English"), 0.5f);
        // Subtitles show only after the English track loads, so the check polls until the caption
        // text appears.
        until(() -> "Ocean Currents".equals(((TextView) current(a, R.id.subtitles)).getText().toString()));
        assertTrue(AppSettings.isMomentsEnabled());
        tap(option(v, R.id.comments_block, "OFF"), 0.5f);
        assertFalse(AppSettings.isMomentsEnabled());
        // Closed by the back key, the dialog stops following the subtitles.
        ((DialogFragment) dialog).getDialog().onBackPressed();
        settle();
        assertEquals(0, ((PlayerSettingsDialog) dialog).getCompositeDisposable().size());
    }

    /** Clicks the clickable view that shows the text. */
    private static void clickText(View v, String text) {
        until(() -> withText(v, text) != null);
        View found = withText(v, text);
        // The text usually sits inside a clickable row, so the search climbs to the nearest
        // ancestor that has a click listener.
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        click(found);
    }

    private static View withText(View v, String text) {
        // Depth-first, in child order, over shown TextViews only, so hidden copies of the same
        // text are skipped.
        if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // Job 17: a movie left half-way resumes there; a finished episode moves its series on to the next one.
    @Test
    public void watchHistory() {
        // The deep link opens a movie's info page directly.
        MainActivity a = startSignedIn(LINK + "ch-movies/movies/m-voyage");
        until(() -> MovieInfoFragment.findFragment(a) != null);
        TextView play = MovieInfoFragment.findFragment(a).getView().findViewById(R.id.play_button);
        click(play);
        until(() -> a.getPlaybackState().isPlaying());
        tap(current(a, R.id.video_timeline), 0.5f);
        a.onBackPressed();
        settle();
        assertEquals("Resume", play.getText().toString());
        click(play);
        until(() -> a.getPlaybackState().isPlaying());
        long position = a.getPlaybackManager().getCurrentPosition();
        // The half-way tap is restored as a position of 2640000 to 2760000 ms, about 45 minutes,
        // half of a movie of about 90 minutes.
        assertTrue("at " + position, position > 2640000 && position < 2760000);

        // Two back presses leave the player and the movie page.
        for (int i = 0; i < 2; i++) {
            a.onBackPressed();
            settle();
        }
        clickText(a.findViewById(R.id.fragment_container), "Series");
        clickText(a.findViewById(R.id.fragment), "The Lighthouse");
        until(() -> MovieInfoFragment.findFragment(a) != null);
        play = MovieInfoFragment.findFragment(a).getView().findViewById(R.id.play_button);
        assertEquals("Play series", play.getText().toString());
        click(play);
        until(() -> a.getPlaybackState().isPlaying());
        // "Play series" starts at the series' first episode.
        assertEquals("e-s1e1", DataProvider.getInstance().getCurrentVideo().getUid());
        // Tapping the end finishes the first episode, so after Resume the series plays its second
        // one.
        tap(current(a, R.id.video_timeline), 1f);
        a.onBackPressed();
        settle();
        assertEquals("Resume", play.getText().toString());
        click(play);
        until(() -> a.getPlaybackState().isPlaying());
        assertEquals("e-s1e2", DataProvider.getInstance().getCurrentVideo().getUid());
    }
}
