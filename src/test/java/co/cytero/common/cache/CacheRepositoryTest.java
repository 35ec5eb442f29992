/*
 * Checks the key rules and the moments stream of the in-memory cache, with a fresh CacheRepository
 * for each test, since JUnit creates a new instance per test method. Items and channels are found
 * by uid in any letter case, while series episodes and channel item lists need the exact key.
 * Channel lists grow by appending, and moments are published per video to their subscribers.
 */
package co.cytero.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.Moment;
import co.cytero.core.api.model.VideoItem;

import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Which keys the cache files items under. */
public class CacheRepositoryTest {
    private final CacheRepository cache = new CacheRepository();

    /**
     * Only the uid is set, which is enough because these lookups key on it.
     */
    private static VideoItem item(String uid) {
        VideoItem item = new VideoItem();
        item.setUid(uid);
        return item;
    }

    @Test
    public void itemsAndChannelsIgnoreCase_episodesAndListsDoNot() {
        VideoItem video = item("Vid1");
        cache.putItem(video);
        Channel channel = new Channel("Ch1", "Channel", null);
        cache.putItem(channel);
        VideoItem[][] episodes = {{item("e1")}};
        cache.putSeriesEpisodes("Series1", episodes);

        // assertSame shows lookup returns the stored object; "Vid1" is found with "VID1", but
        // "Series1" is not found with "series1".
        assertSame(video, cache.getItemByUid("VID1"));
        assertSame(channel, cache.getChannelByUid("ch1"));
        assertSame(episodes, cache.getSeriesEpisodes("Series1"));
        assertNull(cache.getSeriesEpisodes("series1"));
    }

    @Test
    public void channelItemsAppendAndAreFoundByUid() {
        cache.addChannelsItems("c1", new ArrayList<>(Arrays.asList(item("a"), item("b"))));
        cache.addChannelsItems("c1", new ArrayList<>(Arrays.asList(item("c"))));

        // Two items, then one more, give 3, so a second add appends instead of replacing.
        assertEquals(3, cache.getChannelsItems("c1").size());
        // Appended items also become findable by uid, in any case: "C" finds "c".
        assertEquals("c", cache.getItemByUid("C").getUid());
        // The list key is exact, so "C1" finds nothing.
        assertNull(cache.getChannelsItems("C1"));
    }

    @Test
    public void newSubscriberGetsCachedMoments() {
        List<Moment> cached = Arrays.asList(new Moment("m10", "u", 10, "#a"));
        cache.putMoments("v1", cached);
        // The cached list is delivered to a subscriber that arrives after putMoments.
        cache.onMoments("v1").test().assertValue(cached);
    }

    @Test
    public void newMomentGoesAfterEqualMarkers() {
        // Subscribing before anything is cached yields no value at first, which the count of 2
        // below relies on.
        TestObserver<List<Moment>> moments = cache.onMoments("v1").test();
        cache.putMoments("v1", Arrays.asList(new Moment("m10", "u", 10, "#a"), new Moment("m20", "u", 20, "#b"), new Moment("m30", "u", 30, "#c")));
        // Its marker 20 equals m20, so it goes after it: m10, m20, new, m30, giving index 2 and
        // size 4.
        cache.insertNewMoment("v1", new Moment("new", "u", 20, "#d"));
        cache.insertNewMoment("v2", new Moment("other", "u", 5, "#e"));

        List<Moment> last = moments.values().get(moments.valueCount() - 1);
        assertEquals("new", last.get(2).getId());
        assertEquals(4, last.size());
        // Two values, from putMoments and insertNewMoment on v1; the insert for v2 reaches no v1
        // subscriber.
        assertEquals(2, moments.valueCount());
    }
}
