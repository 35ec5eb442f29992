package co.cytero.videoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import co.cytero.core.api.model.VideoItem;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.playback.belsario.CyteroSmartPlayAdapter;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.core.devices.model.DeviceInstance;
import tv.belsario.core.remote.controller.sync.channel.status.StatusSyncChannel;
import tv.belsario.core.remote.controller.sync.channel.status.VideoStatusInfo;
import tv.belsario.core.session.device.DeviceSessionManager;
import tv.belsario.video.session.VideoSessionManager;

public class SecondScreenJobTest extends AppHost {

    // Job 39: smart play hands the loaded video to the stand-in TV; the video session starts it there.
    @Test
    public void smartPlayOnTv() {
        MainActivity a = startSignedIn("https://cytero.example.com/app/channels/ch-videos");
        // What CyteroApplication does when a second-screen key is set (the app's key is empty).
        BelsarioContext sdk = BelsarioContext.getInstance();
        sdk.setUiConfig(LayoutsConfig.getDefaultLayoutForBelsarioFutura());
        sdk.init(a.getApplication(), "test-app-id", new CyteroSmartPlayAdapter());
        DataProvider data = DataProvider.getInstance();
        VideoItem video = data.getCurrentVideo();
        assertEquals("g-ocean", video.getGuid());
        assertFalse(data.isPlayingWithBelsario());
        assertFalse("no TV connected yet", sdk.smartPlay(a, video, 90_000L));

        DeviceInstance tv = DeviceSessionManager.STAND_IN_TV;
        DeviceSessionManager.getInstance().connect(tv);
        assertTrue(sdk.smartPlay(a, video, 90_000L));
        settle();
        settle();

        VideoStatusInfo onTv = ((StatusSyncChannel) tv.controller.getSyncChannel()).getVideoStatusInfo();
        assertEquals("g-ocean", onTv.guid);
        assertEquals(90_000L, onTv.position);
        assertTrue(data.isPlayingWithBelsario());
        VideoSessionManager session = VideoSessionManager.getInstance();
        assertEquals("g-ocean", session.getCurrentVideo().getGUID());
        assertEquals(90_000L, session.getCurrentPosition());
        assertNull(session.getRequestedVideo());

        DeviceSessionManager.getInstance().disconnect();
        assertNull(session.getCurrentVideo());
    }
}
