package co.cytero.videoapp.repositories.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.cytero.common.cache.CacheRepository;
import co.cytero.core.api.model.EpisodeData;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.api.model.progress.IProgressState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Progress rules for a guest: a 480 s floor, the last 60 s finish an item, a series moves on. */
@RunWith(RobolectricTestRunner.class)
public class HistoryProgressRepositoryTest {
    private final CacheRepository cache = new CacheRepository();
    private HistoryProgressRepository repository;

    @Before
    public void setUp() {
        repository = new HistoryProgressRepository(RuntimeEnvironment.getApplication(), cache);
    }

    private static VideoItem item(String uid, String type, long durationMs) {
        VideoItem item = new VideoItem();
        item.setUid(uid);
        item.setVideoType(type);
        item.setDuration(durationMs);
        item.setUrl("http://127.0.0.1/" + uid + ".m3u8", "hls");
        return item;
    }

    private static VideoItem episode(String uid, int number) {
        VideoItem episode = item(uid, "episode", 600_000);
        episode.setEpisodeData(new EpisodeData("series-id", "s1", number));
        return episode;
    }

    @Test
    public void floorAndFinish() {
        VideoItem shortVideo = item("short", "video", 479_999);
        repository.saveProgress(shortVideo, 100);
        assertNull(repository.getProgressState(shortVideo));

        VideoItem video = item("long", "video", 600_000);
        repository.saveProgress(video, 540);
        IProgressState state = repository.getProgressState(video);
        assertEquals(540, state.getProgressInSec());
        assertFalse(state.isFinished());

        repository.saveProgress(video, 541);
        assertTrue(state.isFinished());
        assertEquals(0, state.getProgressInSec());
    }

    @Test
    public void finishedEpisodeMovesSeriesOn() {
        VideoItem series = item("s1", "series", 0);
        series.setId("series-id");
        cache.putItem(series);
        VideoItem e1 = episode("e1", 1);
        VideoItem e2 = episode("e2", 2);
        cache.putSeriesEpisodes("s1", new VideoItem[][]{{e1, e2}});

        repository.saveProgress(e1, 100);
        assertEquals("e1", repository.getProgressState(series).getId());
        assertEquals(100, repository.getProgressState(series).getProgressInSec());

        repository.saveProgress(e1, 590);
        IProgressState seriesState = repository.getProgressState(series);
        assertEquals("e2", seriesState.getId());
        assertEquals(0, seriesState.getProgressInSec());
        assertTrue(repository.getProgressState(e1).isFinished());

        // The last episode has no next one, so the series entry goes.
        repository.saveProgress(e2, 590);
        assertNull(repository.getProgressState(series));
    }
}
