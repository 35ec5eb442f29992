/*
 * Opens the app from deep links into live events, the programme guide and discover, and checks
 * what the screens show and what playback, ads and casting do. Local helpers read and click by
 * text: text waits for a view id and returns its text, texts flattens visible text, find locates a
 * TextView by exact text, and click climbs to its nearest clickable ancestor. Playback is checked
 * through MainActivity's PlaybackManager, server state through mServer, and ad states through the
 * AdsManager held by DataProvider.
 */
package co.cytero.videoapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import co.cytero.videoapp.ads.AdsManager;
import co.cytero.videoapp.ads.AdsState;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.playback.PlaybackManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live, EPG, discover, ads and cast jobs of the phone app, started from deep links. */
public class LiveJobsTest extends AppHost {

    private static final String LINK = "https://cytero.example.com/app/channels/";

    private static String text(Activity a, int id) {
        // Waits for the view because deep-linked screens appear only after their round trips; the
        // view found must be a TextView.
        until(() -> a.findViewById(id) != null);
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Every shown text under the view. */
    private static String texts(View v) {
        // Only each view's own visibility is checked, so a GONE or INVISIBLE view drops its
        // subtree while an unattached visible one still counts; each text is followed by '|', so a
        // row "002" then "Surf Cup" gives "002|Surf Cup|".
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static View find(View v, String text) {
        // Hidden views are searched too, depth-first, and the first TextView whose characters
        // equal the text is returned.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the nearest clickable view around the shown text. */
    private static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    // Job 28: a live event not started shows its countdown and pre-orders through the plans; an ended one says so.
    @Test
    public void liveEventNotStartedAndEnded() {
        Activity main = startSignedIn(LINK + "ch-live/live/l-concert");
        assertEquals("Event starts in", text(main, R.id.event_state));
        // the server starts it two days from now, in UTC
        assertTrue(text(main, R.id.subtitle), text(main, R.id.subtitle).matches("1 day 23:5\\d:\\d\\d"));
        main.findViewById(R.id.pre_order_button).performClick();
        settle();
        Intent plans = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscriptionsActivity.class.getName(), plans.getComponent().getClassName());
        // The plans screen receives the event's bundle b-live; the extras' string form is searched
        // rather than a named key.
        assertTrue(plans.getExtras().toString(), plans.getExtras().toString().contains("b-live"));

        main = startSignedIn(LINK + "ch-live/live/l-final");
        assertEquals(main.getString(R.string.event_ended), text(main, R.id.event_state));
        // An ended event offers no pre-order, so the button must not be VISIBLE.
        assertTrue(main.findViewById(R.id.pre_order_button).getVisibility() != View.VISIBLE);
    }

    // Job 30: a message sent to a live event's chat comes back from the chat service; a new visit loads the history.
    @Test
    public void liveChat() {
        // These remote config defaults turn chat on for Android and supply the keys the chat
        // client uses.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("demo",
                "{chat_configuration: {android: {enabled: true, publish_key: 'pub-demo', subscribe_key: 'sub-demo'}}}"));
        Activity main = startSignedIn(LINK + "ch-live/live/l-now");
        main.findViewById(R.id.btn_play).performClick();
        settle();
        EditText editor = main.findViewById(R.id.messageEditor);
        assertTrue(editor.isShown());
        editor.setText("Hello harbor");
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The server counts messages on the event's chat channel; exactly one confirms a single
        // publish, and the recycler must then show it back.
        until(() -> mServer.chatMessageCount("powr.demo.l-now") == 1);
        until(() -> texts(main.findViewById(R.id.chatRecycler)).contains("Hello harbor"));
        assertEquals("", editor.getText().toString());

        // A fresh activity on the same link must load the earlier message from the chat history.
        Activity again = startSignedIn(LINK + "ch-live/live/l-now");
        again.findViewById(R.id.btn_play).performClick();
        until(() -> texts(again.findViewById(R.id.chatRecycler)).contains("Hello harbor"));
    }

    // Job 29: a live event on air shows its info and plays from there.
    @Test
    public void liveEventInfo() {
        Activity main = startSignedIn(LINK + "ch-live/live/l-now");
        assertEquals("Now", text(main, R.id.liveevent_status));
        assertEquals("Harbor Live Now", text(main, R.id.view_liveevent_info_title));
        assertTrue(texts(main.findViewById(R.id.view_liveevent_info_about_item)).contains("The harbor webcam, live."));
        main.findViewById(R.id.btn_play).performClick();
        until(() -> ((MainActivity) main).getPlaybackManager().getLocalPlayer().isPlaying());
        assertEquals("Harbor Live Now", text(main, R.id.video_title));
        // A live stream shows LIVE where a video shows its time.
        assertEquals("LIVE", text(main, R.id.video_time));
    }

    // Job 31: the EPG shows a row of programs per live channel; picking a channel plays it.
    @Test
    public void epg() {
        MainActivity main = startSignedIn("https://cytero.example.com/app/epg/epg-main");
        // Waiting for "002|" means the second channel's row has rendered; the regex then requires
        // each row to show one of its own channel's programmes after its number, in order.
        until(() -> texts(main.findViewById(R.id.channels)).contains("002|"));
        String guide = texts(main.findViewById(R.id.channels));
        // the programs on show depend on the time of day: each row shows its own channel's
        assertTrue(guide, guide.matches("(?s).*001\\|(Morning News|Weather|Harbor Report|Evening News)\\|.*"
                + "002\\|(Sailing Today|Surf Cup|Rowing Classics)\\|.*"));
        assertTrue(Arrays.asList("Morning News", "Weather", "Harbor Report", "Evening News").contains(text(main, R.id.now_title)));
        // Clicking the channel number makes it current: the now-playing title switches to one of
        // 002's programmes and the player starts.
        click(main, "002");
        assertTrue(text(main, R.id.now_title), Arrays.asList("Sailing Today", "Surf Cup", "Rowing Classics").contains(text(main, R.id.now_title)));
        until(() -> main.getPlaybackManager().getLocalPlayer().isPlaying());
    }

    // Job 32: discover shows a row per channel of each tab; an item opens in the feed.
    @Test
    public void discover() {
        Activity main = startSignedIn(null);
        // Discover is reached from the side menu; its tabs are clicked by label, and each changes
        // which rows are shown.
        main.findViewById(R.id.btn_menu).performClick();
        settle();
        click(main, "Discover");
        until(() -> texts(main.findViewById(R.id.rows)).contains("Summer Concert|"));
        String rows = texts(main.findViewById(R.id.rows));
        assertTrue(rows, rows.contains("Nature & Cities|") && rows.contains("Summer Concert|"));
        click(main, "Films");
        until(() -> texts(main.findViewById(R.id.rows)).contains("The Long Voyage|"));
        rows = texts(main.findViewById(R.id.rows));
        assertTrue(rows, rows.contains("Movies|") && rows.contains("The Long Voyage|") && !rows.contains("Summer Concert|"));
        click(main, "Featured");
        ((View) find(main.findViewById(R.id.rows), "City Lights").getParent()).findViewById(R.id.thumbnail).performClick();
        until(() -> ((MainActivity) main).getPlaybackManager().getLocalPlayer().isPlaying());
        assertEquals("City Lights", DataProvider.getInstance().getCurrentVideo().getTitle());
    }

    // Job 18: a video with ads pauses for the ad break and resumes; a paid one plays without ads.
    @Test
    public void ads() throws Exception {
        List<AdsState> states = new ArrayList<>();
        // Subscribing before the activity starts catches every ad state of the first video.
        DataProvider.getInstance().mAdsManager.onAdsStateChanged().subscribe(states::add);
        MainActivity main = startSignedIn(LINK + "ch-videos/videos/v-ocean");
        until(() -> main.getPlaybackManager().getLocalPlayer().isPlaying());
        assertTrue(states.toString(), states.containsAll(Arrays.asList(AdsState.LOADING, AdsState.CONTENT_PAUSE_REQUESTED, AdsState.CONTENT_RESUME_REQUESTED)));
        // The first pause request must come before the last resume request, so content resumed
        // after the ad break.
        assertTrue(states.indexOf(AdsState.CONTENT_PAUSE_REQUESTED) < states.lastIndexOf(AdsState.CONTENT_RESUME_REQUESTED));
        // paused after the ad request, before the ad has loaded: the ad stays paused until the resume
        AdsManager early = new AdsManager();
        List<AdsState> earlyStates = new ArrayList<>();
        early.onAdsStateChanged().subscribe(earlyStates::add);
        early.setVideosGroupAdsConfig(((AdsManager) DataProvider.getInstance().mAdsManager).getActiveConfig(), false);
        assertTrue(early.onVideoPrepared(DataProvider.getInstance().getCurrentVideo(), DataProvider.getInstance().getChannel(),
                main.getPlaybackManager().getLocalPlayer(), new FrameLayout(main)));
        early.onActivityPause();
        settle();
        assertEquals(AdsState.CONTENT_PAUSE_REQUESTED, earlyStates.get(earlyStates.size() - 1));
        early.onActivityResume();
        settle();
        assertEquals(AdsState.CONTENT_RESUME_REQUESTED, earlyStates.get(earlyStates.size() - 1));

        // The billing client reports an active monthly subscription whose payload names bundle
        // b-premium; the server must then list that bundle for the signed-in account.
        BillingClient.setTestState(true, BillingClient.SkuType.SUBS, new Purchase("{productId: 'premium_monthly', purchaseToken: 't1',"
                + " developerPayload: '{bundleId: \\'b-premium\\', planType: \\'MONTHLY\\'}'}", "sig"));
        // Clearing the states isolates the paid movie, so any pause request from here on would
        // come from its ads.
        states.clear();
        MainActivity paid = startSignedIn(LINK + "ch-movies/movies/m-harbor");
        until(() -> text(paid, R.id.play_button).equals(paid.getString(R.string.play_movie)));
        assertEquals(Collections.singletonList("b-premium"), mServer.purchasedBundleIds("demo@example.com"));
        click(paid, paid.getString(R.string.play_movie));
        until(() -> paid.getPlaybackManager().getLocalPlayer().isPlaying());
        assertEquals("Harbor Nights", DataProvider.getInstance().getCurrentVideo().getTitle());
        assertTrue(states.toString(), !states.contains(AdsState.CONTENT_PAUSE_REQUESTED));
    }

    // Job 19: the cast receiver picked hands the video to the cast device at the same position; it comes back when the session ends.
    @Test
    public void cast() {
        MainActivity main = startSignedIn(LINK + "ch-videos/videos/v-birds");
        PlaybackManager playback = main.getPlaybackManager();
        until(() -> playback.getLocalPlayer().isPlaying());
        // The local position is taken before casting so the cast device can be checked not to
        // start earlier.
        long before = playback.getCurrentPosition();
        // with the second screen on, its button's picker lists the cast receiver too
        main.findViewById(R.id.btn_belsario).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle();
        RemoteMediaClient remote = CastContext.getSharedInstance(main).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        assertTrue(texts(main.findViewById(R.id.videos)).contains("Stand-in receiver"));
        // Casting stops local playback: playback is no longer local and the local player is not
        // playing.
        assertTrue(!playback.isPlayingLocally() && !playback.getLocalPlayer().isPlaying());
        assertTrue(remote.getApproximateStreamPosition() >= before);
        long cast = remote.getApproximateStreamPosition();
        main.findViewById(R.id.btn_belsario).performClick();
        // Pressing the button again while connected shows a dialog whose positive button ends the
        // session; playback must then resume locally at or past the cast position.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> playback.isPlayingLocally() && playback.getLocalPlayer().isPlaying());
        assertTrue(playback.getCurrentPosition() >= cast);
    }
}
