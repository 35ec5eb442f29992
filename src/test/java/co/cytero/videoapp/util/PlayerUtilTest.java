package co.cytero.videoapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import co.cytero.videoapp.playback.closedcaptions.ClosedCaptionsManager;
import co.cytero.videoapp.playback.closedcaptions.CyteroTrackSelector;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The quality list the player settings offer, and the level a saved height picks. */
public class PlayerUtilTest {

    private static Format level(int height, int bitrate) {
        return new Format(height + "@" + bitrate, bitrate, height * 16 / 9, height, null);
    }

    private final Format p1080 = level(1080, 5_000_000);
    private final Format p720 = level(720, 3_000_000);
    private final Format p480 = level(480, 1_000_000);
    private final Format p360 = level(360, 8_000_000);

    @Test
    public void qualitiesAreOnePerHeightTallestFirstWithFallingBitrates() {
        CyteroTrackSelector selector = new CyteroTrackSelector(new ClosedCaptionsManager());
        assertNull(PlayerUtil.getQuality(selector));
        assertNull(PlayerUtil.getQuality(null));

        selector.setTrackGroups(
                new TrackGroupArray(new TrackGroup(p480, level(720, 6_000_000), p1080, p360,
                        level(1080, 4_000_000), p720, level(720, 2_500_000))),
                new TrackGroupArray(new TrackGroup(new Format("en", Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, "en"))));

        // 720 takes its first bitrate below 1080's pick; 360 has none below 480's, so its lowest.
        assertEquals(Arrays.asList(p1080, p720, p480, p360), PlayerUtil.getQuality(selector));
    }

    @Test
    public void findQualityTakesTheHeightElseTheNextLowerElseTheLast() {
        List<Format> qualities = Arrays.asList(p1080, p720, p480, p360);
        assertEquals(p720, PlayerUtil.findQuality(720, qualities));
        assertEquals(p480, PlayerUtil.findQuality(600, qualities));
        assertEquals(p360, PlayerUtil.findQuality(100, qualities));
        assertEquals(p360, PlayerUtil.findQuality(null, qualities));
        assertNull(PlayerUtil.findQuality(720, null));
    }
}
