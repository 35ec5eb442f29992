/*
 * Robolectric tests for the phone app's paid plans, push notifications, analytics posts and
 * rate-us prompt, each driving real activities through the host's helpers (startSignedIn, until,
 * settle, next, launch) against the host's server mServer. Billing is switched with
 * BillingClient.setTestState: a test that needs a store purchase sets it, and unpaid resets it
 * after every test. Results that arrive asynchronously are awaited with until on a condition, not
 * with fixed waits. Every tap goes through click, which settles the looper before the next
 * assertion runs.
 */
package co.cytero.videoapp;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.messaging.RemoteMessage;
import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import co.cytero.common.utils.Prefs;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.services.CyteroFirebaseMessagingService;
import co.cytero.videoapp.ui.fragment.subscriptions.ManageSubscriptionsFragment;
import co.cytero.videoapp.util.PlaybackState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Service jobs of the phone app (GUIDE §6: 33-37). */
public class ServiceJobsTest extends AppHost {

    @After
    public void unpaid() {
        // Turns billing back to unavailable with no purchase, so the paid state set by subscribe
        // or manageSubscriptions cannot carry into the next test.
        BillingClient.setTestState(false, null);
    }

    private static void click(View v) {
        // performClick returns true only when a click listener ran, so tapping a view that has no
        // listener fails the test instead of passing silently.
        assertTrue(v.performClick());
        // Runs the work the click posted before the caller's next assertion reads the screen.
        settle();
    }

    private static TextView row(SubscriptionsActivity a, int position, int id) {
        // getChildAt counts laid-out children, so position is the on-screen child index, not the
        // adapter position; a row that is not laid out gives null and the lookup throws.
        RecyclerView list = a.findViewById(R.id.subscriptionsRecyclerView);
        return list.getChildAt(position).findViewById(id);
    }

    // Job 33: a paid video opens the plans of its bundles; coupon; confirm is unpaid; a test's own purchase is sent.
    @Test
    public void subscribe() throws Exception {
        // The deep link opens a paid movie for the signed-in user; the play button appears only
        // after the movie loads, hence the wait.
        MainActivity main = startSignedIn("https://cytero.example.com/app/channels/ch-movies/movies/m-harbor");
        until(() -> main.findViewById(R.id.play_button) != null);
        click(main.findViewById(R.id.play_button));
        // Playing a paid movie starts the plans screen, and next turns that started intent into
        // the activity.
        until(() -> shadowOf(main.getApplication()).peekNextStartedActivity() != null);
        SubscriptionsActivity subs = next();
        RecyclerView list = subs.findViewById(R.id.subscriptionsRecyclerView);
        // Before "show all", only the movie's own bundle is listed, so the adapter holds exactly
        // one row.
        until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Premium", row(subs, 0, R.id.title).getText().toString());
        Spanned content = (Spanned) row(subs, 0, R.id.bundle_content).getText();
        // Each underline must cover a single bundle name, so no underlined span may contain a
        // comma; the separators between names stay outside the spans.
        for (UnderlineSpan name : content.getSpans(0, content.length(), UnderlineSpan.class)) {
            String underlined = content.subSequence(content.getSpanStart(name), content.getSpanEnd(name)).toString();
            assertFalse(underlined, underlined.contains(","));
        }
        ((TextView) subs.findViewById(R.id.couponView)).setText("HALF");
        click(subs.findViewById(R.id.applyCouponButton));
        // The coupon reprices row 0 to $9.99, and no toast is shown for it.
        until(() -> "$9.99".equals(row(subs, 0, R.id.price).getText().toString()));
        assertNull(ShadowToast.getTextOfLatestToast());
        click(subs.findViewById(R.id.showAllBundlesButton));
        assertEquals(2, list.getAdapter().getItemCount());
        // The second bundle's view hides its trial; back then returns to the list, so the first
        // row can be opened.
        click(list.getChildAt(1));
        assertEquals(View.GONE, subs.findViewById(R.id.trial).getVisibility());
        subs.onBackPressed();
        settle();
        click(list.getChildAt(0));
        click(subs.findViewById(R.id.confirmButton));
        Dialog unpaid = ShadowDialog.getLatestDialog();
        // With billing unavailable, confirm shows a dialog with this message instead of buying.
        assertEquals("billing unavailable", ((TextView) unpaid.findViewById(android.R.id.message)).getText().toString());

        // From here on the store reports a premium purchase that the server has not recorded.
        BillingClient.setTestState(true, BillingClient.SkuType.SUBS, premiumPurchase());
        unpaid.dismiss();
        settle();
        subs.onBackPressed();
        settle();
        click(((RecyclerView) subs.findViewById(R.id.subscriptionsRecyclerView)).getChildAt(0));
        assertEquals(List.of("b-premium"), mServer.purchasedBundleIds("demo@example.com")); // the missing purchase resent
        // This confirm succeeds: the success toast shows and the screen finishes.
        click(subs.findViewById(R.id.confirmButton));
        assertEquals(subs.getString(R.string.subscription_success), ShadowToast.getTextOfLatestToast());
        assertTrue(subs.isFinishing());
        // The server still holds one b-premium entry, so the confirm did not send the purchase a
        // second time.
        assertEquals(List.of("b-premium"), mServer.purchasedBundleIds("demo@example.com"));
        // Relaunching with the same intent shows the bought plan as "Purchased" in place of a
        // price.
        SubscriptionsActivity again = launch(subs.getIntent());
        assertEquals("Premium", row(again, 0, R.id.title).getText().toString());
        assertEquals("Purchased", row(again, 0, R.id.price).getText().toString());
    }

    // Job 34: bought plans are listed in the settings; one is canceled.
    @Test
    public void manageSubscriptions() throws Exception {
        // A premium purchase exists before start, so the settings list has one plan to show.
        BillingClient.setTestState(true, BillingClient.SkuType.SUBS, premiumPurchase());
        MainActivity main = startSignedIn(null);
        click(main.findViewById(R.id.btn_settings));
        SettingsActivity settings = next();
        click(settings.findViewById(R.id.subscriptions));
        RecyclerView list = settings.findViewById(R.id.subscriptions);
        // The adapter may still be null while the plans load, so it is checked before its count.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View premium = list.getChildAt(0);
        assertEquals("Premium", ((TextView) premium.findViewById(R.id.title)).getText().toString());
        // The status line stays hidden while the plan is active.
        assertEquals(View.GONE, premium.findViewById(R.id.status).getVisibility());
        click(premium.findViewById(R.id.cancel));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The cancel prompt is a framework AlertDialog, not the support one, hence this cast; its
        // positive button confirms the cancel.
        assertTrue(((android.app.AlertDialog) confirm).getButton(Dialog.BUTTON_POSITIVE).performClick());
        until(() -> list.getChildAt(0).findViewById(R.id.status).getVisibility() == View.VISIBLE);
        TextView status = list.getChildAt(0).findViewById(R.id.status);
        assertEquals(View.VISIBLE, status.getVisibility());
        // After the cancel the status reads "Canceled, available until " followed by the end of
        // the paid period.
        assertTrue(status.getText().toString(), status.getText().toString().startsWith("Canceled, available until "));

        // Restored from its saved state (as after a rotation), the screen lists the plans again.
        FragmentManager fm = settings.getSupportFragmentManager();
        Fragment restored = new ManageSubscriptionsFragment();
        // The fragment's state is saved from the container and handed to a fresh
        // ManageSubscriptionsFragment, the same path the system takes when it recreates the
        // screen.
        restored.setInitialSavedState(fm.saveFragmentInstanceState(fm.findFragmentById(R.id.settings_fragment_container)));
        // commitNow creates the view before it returns, so getView below is not null.
        fm.beginTransaction().replace(R.id.settings_fragment_container, restored).commitNow();
        RecyclerView again = restored.getView().findViewById(R.id.subscriptions);
        until(() -> again.getAdapter().getItemCount() == 1);
        // The loading view must be hidden once the restored list is filled, so the restored screen
        // does not stay in its loading state.
        assertEquals(View.GONE, restored.getView().findViewById(R.id.loadingView).getVisibility());
    }

    // Job 36: a pushed message with data shows a notification carrying the data, only when the settings allow it.
    @Test
    public void push() {
        Application app = RuntimeEnvironment.getApplication();
        startSignedIn(null);
        // setupService creates the service and runs its onCreate, as the system would before
        // delivering a message.
        CyteroFirebaseMessagingService service = Robolectric.setupService(CyteroFirebaseMessagingService.class);
        // The data map carries the title and, under "u", a JSON object whose videoId must reach
        // the opened screen.
        RemoteMessage message = new RemoteMessage(Map.of("title", "New episode", "u", "{\"videoId\":\"e-s1e2\"}"), null, null);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        service.onMessageReceived(message);
        // The notifications setting has not been turned on yet, so nothing is posted.
        assertEquals(0, notifications.size());

        Prefs.set(Prefs.Keys.NotificationsEnabled, true);
        service.onMessageReceived(message);
        // ShadowNotificationManager looks notifications up by id, so this reads the one posted
        // with id 0.
        Notification shown = notifications.getNotification(0);
        assertEquals("New episode", shadowOf(shown).getContentText().toString());
        // The content PendingIntent's saved intent shows that tapping opens SplashActivity with
        // the videoId taken from the "u" JSON.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("e-s1e2", open.getStringExtra("videoId"));

        // A later push with other data, the first one still unopened, opens with its own data.
        service.onMessageReceived(new RemoteMessage(Map.of("title", "Next episode", "u", "{\"videoId\":\"e-s1e3\"}"), null, null));
        // The second push is posted under id 0 too, replacing the first. Its intent must carry
        // e-s1e3 and not the extras of the earlier intent for the same component.
        assertEquals("e-s1e3", shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent().getStringExtra("videoId"));
    }

    // Job 36: an opened Pushwoosh push goes to the extension the manifest names, which starts the launcher with its data.
    @Test
    public void pushwooshPush() throws Exception {
        // The app is not started first, so the only started activity recorded is the one openPush
        // starts from the payload's videoId.
        NotificationServiceExtension.openPush(new PushMessage("{\"videoId\":\"e-s1e2\"}"));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("e-s1e2", open.getStringExtra("videoId"));
    }

    // Job 35: the page, video, watch and share posts reach the server with their bodies.
    @Test
    public void analytics() {
        MainActivity main = startSignedIn("https://cytero.example.com/app/channels/ch-videos");
        // Playback must have begun, since the watch timing only runs while a video plays.
        until(() -> main.getPlaybackState().isPlaying());
        for (int i = 0; i < 14; i++) {
            settle(); // over five seconds of watching
        }
        // The share button sits inside the videos view, so it is looked up there.
        click(main.findViewById(R.id.videos).findViewById(R.id.share_video_button));
        main.onBackPressed();
        // Share and watch posts are sent asynchronously, so both are awaited; the page and video
        // posts are then read without a further wait.
        until(() -> !mServer.analyticsPosts("share").isEmpty() && !mServer.analyticsPosts("watch").isEmpty());
        List<String> pages = mServer.analyticsPosts("page");
        assertTrue(pages.toString(), pages.contains("{\"page\":\"channel_videos/ch-videos/v-ocean\"}"));
        // the load and ad posts are sent from separate threads, so they arrive in either order
        List<String> videos = mServer.analyticsPosts("video");
        // startsWith is used because the load body may carry more fields after its type.
        assertTrue(videos.toString(), videos.stream().anyMatch(p -> p.startsWith("{\"videoUid\":\"v-ocean\",\"channelId\":\"ch-videos\",\"type\":\"load\"")));
        String watch = mServer.analyticsPosts("watch").get(0);
        // The watch body is checked by substrings only, so its other fields may vary from run to
        // run.
        assertTrue(watch, watch.contains("\"videoUid\":\"v-ocean\",\"channelId\":\"ch-videos\"") && watch.contains("\"contentDuration\":540"));
        // Exactly one share post arrives, with its fields in this order.
        assertEquals(List.of("{\"channelId\":\"ch-videos\",\"type\":\"Video\",\"videoUid\":\"v-ocean\"}"), mServer.analyticsPosts("share"));
    }

    // Job 37: the rate-us prompt comes when the tenth video ends.
    @Test
    public void rateUs() {
        MainActivity main = startSignedIn("https://cytero.example.com/app/channels/ch-shorts");
        settle();
        // Each of the ten shorts plays in order, and no prompt may appear before the tenth one
        // ends.
        for (int i = 1; i <= 10; i++) {
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals("Short " + i, DataProvider.getInstance().getCurrentVideo().getTitle());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // to the end of the one-minute video
            settle();
        }
        Dialog rate = ShadowDialog.getLatestDialog();
        // The prompt's text includes the app name from resources.
        assertEquals("Enjoying " + main.getString(R.string.app_name) + "? Please rate it.",
                ((TextView) rate.findViewById(android.R.id.message)).getText().toString());
        // By the time the prompt shows, the queue has already moved on to Short 11.
        assertEquals("Short 11", DataProvider.getInstance().getCurrentVideo().getTitle());
        // Short 11 waits behind the open prompt and plays on after "Later".
        until(() -> main.getPlaybackState() == PlaybackState.AUTO_PAUSED);
        // Twenty more seconds pass with the prompt open and the position does not move, so the
        // short stays held.
        long position = main.getPlaybackManager().getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        settle();
        assertEquals(position, main.getPlaybackManager().getCurrentPosition());
        // The rate prompt is a support AlertDialog, and "Later" is its negative button.
        click(((AlertDialog) rate).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(main.getPlaybackState().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        settle();
        // The position is read in milliseconds, so 20 s of further play adds at least 20000.
        assertTrue(main.getPlaybackManager().getCurrentPosition() >= position + 20000);
    }

    private static Purchase premiumPurchase() throws Exception {
        // The developer payload is itself a JSON string, with bundle b-premium and a monthly plan,
        // so it is escaped twice. Its bundleId is the one the server is expected to list after the
        // purchase is sent.
        return new Purchase("{\"productId\":\"premium_monthly\",\"purchaseToken\":\"t1\","
                + "\"developerPayload\":\"{\\\"bundleId\\\":\\\"b-premium\\\",\\\"planType\\\":\\\"MONTHLY\\\"}\"}", "sig");
    }
}
