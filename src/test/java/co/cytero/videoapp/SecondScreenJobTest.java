/*
 * Connects the app to a TV through the remote button's picker, plays feed videos there and reads
 * what the TV reports through its status sync channel. openRemoteButton clicks the button in the
 * portrait action bar and returns the dialog it opened, playFromFeed clicks the shade of a feed
 * row, and onTv reads the TV's current video status, null until one is sent. The device and video
 * session managers are singletons shared between tests, so each test disconnects the TV before it
 * ends.
 */
package co.cytero.videoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.playback.PlaybackManager;
import tv.belsario.core.remote.controller.sync.channel.status.StatusSyncChannel;
import tv.belsario.core.remote.controller.sync.channel.status.VideoStatusInfo;
import tv.belsario.core.session.device.DeviceSessionManager;
import tv.belsario.model.VideoInfo;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.video.session.VideoSessionManager;

public class SecondScreenJobTest extends AppHost {

    private static AlertDialog openRemoteButton(MainActivity a) {
        // performClick returns true only when a click listener ran, so the assertion fails on a
        // button without one.
        assertTrue(a.findViewById(R.id.ab_port).findViewById(R.id.btn_belsario).performClick());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void playFromFeed(MainActivity a, int index) {
        RecyclerView list = a.findViewById(R.id.list);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so only rows
        // on screen can be played this way.
        assertTrue(list.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.shade).performClick());
        settle();
    }

    private static VideoStatusInfo onTv() {
        return ((StatusSyncChannel) DeviceSessionManager.STAND_IN_TV.controller.getSyncChannel()).getVideoStatusInfo();
    }

    // Job 39: with the stand-in TV picked, a video from the feed plays on the TV at its position, not on
    // the phone; disconnecting brings it back to the phone there.
    @Test
    public void smartPlayOnTv() {
        MainActivity a = startSignedIn("https://cytero.example.com/app/channels/ch-videos");
        PlaybackManager playback = a.getPlaybackManager();
        until(() -> playback.getLocalPlayer().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90)); // Ocean Currents watched 90 s
        shadowOf(openRemoteButton(a)).clickOnItem(0);
        settle();
        assertEquals("Stand-in TV", DeviceSessionManager.getInstance().getConnectedDevice().friendlyName);

        playFromFeed(a, 1);
        playFromFeed(a, 0); // resumes where the phone left it, on the TV
        until(() -> onTv() != null && "g-ocean".equals(onTv().guid));
        long position = onTv().position;
        // After 90 s of looper time on the first video, the TV must start between 90 000 and 100
        // 000 ms; the upper bound allows for the time spent connecting and switching.
        assertTrue("at " + position, position >= 90_000 && position < 100_000);
        assertTrue(DataProvider.getInstance().isPlayingWithBelsario());
        assertFalse(playback.getLocalPlayer().isPlaying());

        openRemoteButton(a).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Disconnecting starts MainActivity through the application context, so the intent is
        // taken from the application's shadow rather than the activity's.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The host hands the intent to the running MainActivity (singleTask), as the system would.
        ReflectionHelpers.callInstanceMethod(a, "onNewIntent", ClassParameter.from(Intent.class, back));
        until(() -> playback.getLocalPlayer().isPlaying());
        assertEquals("v-ocean", DataProvider.getInstance().getCurrentVideo().getUid());
        assertTrue("at " + playback.getCurrentPosition(), playback.getCurrentPosition() >= position);
        assertFalse(DataProvider.getInstance().isPlayingWithBelsario());
    }

    // Job 39: a start on the TV that a newer one replaces before it runs is answered once, as at its scheduling.
    @Test
    public void replacedStartAnsweredOnce() {
        MainActivity a = startSignedIn("https://cytero.example.com/app/channels/ch-videos");
        shadowOf(openRemoteButton(a)).clickOnItem(0);
        settle();
        playFromFeed(a, 1);
        until(() -> onTv() != null);
        // Each list collects every answer its start gets, a Boolean on success or the error on
        // failure; a single true in each proves each start was answered once and succeeded.
        List<Object> first = new ArrayList<>(), second = new ArrayList<>();
        startOnTv("g-ocean", first);
        until(() -> !first.isEmpty()); // scheduled, to run after the 2 s stop delay
        startOnTv("g-peaks", second);
        until(() -> !second.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the newer start runs
        assertEquals(List.of(true), first);
        assertEquals(List.of(true), second);
        // Disconnecting here leaves the shared session managers without a TV for the tests that
        // follow.
        openRemoteButton(a).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // disconnects the TV again
        settle();
    }

    private static void startOnTv(String guid, List<Object> answers) {
        VideoInfo video = new VideoInfo();
        video.setGUID(guid);
        VideoSessionManager.getInstance().setRequestedVideo(video, 0);
        VideoSessionManager.getInstance().startVideo(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean started) {
                answers.add(started);
            }

            @Override
            public void onFailure(BelsarioError error) {
                answers.add(error);
            }
        });
    }
}
