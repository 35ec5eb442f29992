/*
 * Runs DataRepository's channel paging against a local MockWebServer under Robolectric, with a
 * real Retrofit API, an in-memory Room database, and the same CacheRepository and
 * LoadingItemsState the tests inspect. The dispatcher records each request's page and pageSize. It
 * answers page 0 with 20 items and hasMore true and any later page with 5 items and hasMore false,
 * or with no items list when noItems is set. Tests drive loadMoreChannelItemsIfNeeded and
 * onChannelItemsLoaded, then check the requests made, the cache contents and the per-channel
 * loading state.
 */
package co.cytero.common.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.arch.persistence.room.Room;

import co.cytero.common.cache.CacheRepository;
import co.cytero.core.analytics.AnalyticsListener;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.api.model.response.IVideosResponse;
import co.cytero.core.db.CyteroDatabase;
import co.cytero.videoapp.api.CyteroApi;
import co.cytero.videoapp.repositories.BaseDPLog;

import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** A channel's items load in pages of 20, while the server has more, one request at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelPagingTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher runs on server threads while tests read on their own, so the list must be
     * thread-safe.
     */
    private final List<String> pages = new CopyOnWriteArrayList<>();
    private final LoadingItemsState state = new LoadingItemsState(new BaseDPLog());
    private final CacheRepository cache = new CacheRepository();
    private final Channel channel = new Channel("c1", "Videos", null);
    private CyteroDatabase database;
    private DataRepository repository;
    /**
     * Volatile, because the test thread writes it and the server thread reads it.
     */
    private volatile boolean noItems;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String page = request.getRequestUrl().queryParameter("page");
                pages.add(page + "/" + request.getRequestUrl().queryParameter("pageSize"));
                if (noItems) return new MockResponse().setBody("{\"hasMore\":true}");
                // Uids follow p{page}_{i}: p0_0 to p0_19, then p1_0 to p1_4; hasMore is true only
                // for page 0.
                int count = "0".equals(page) ? 20 : 5;
                StringBuilder items = new StringBuilder();
                for (int i = 0; i < count; i++) items.append(i == 0 ? "" : ",").append("{\"uid\":\"p").append(page).append('_').append(i).append("\"}");
                return new MockResponse().setBody("{\"items\":[" + items + "],\"hasMore\":" + "0".equals(page) + "}");
            }
        });
        // Port 0 lets the system pick a free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        CyteroApi api = new Retrofit.Builder().baseUrl(server.url("/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build().create(CyteroApi.class);
        // Main-thread queries are allowed because the Robolectric test thread counts as the main
        // thread.
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), CyteroDatabase.class).allowMainThreadQueries().build();
        // The cache and state passed here are the same objects the assertions read.
        repository = new DataRepository(cache, () -> "demo", api, database, () -> null, new BaseDPLog(),
                Schedulers.trampoline(), state, () -> null, new AnalyticsListener(), TimeUnit.SECONDS, true);
    }

    @After
    public void tearDown() throws Exception {
        // Closes the database and frees the server's port and threads between tests.
        database.close();
        server.shutdown();
    }

    @Test
    public void pagesUntilNoMore() {
        TestObserver<ArrayList<VideoItem>> items = repository.onChannelItemsLoaded(channel).test();
        // Subscribing with an empty cache loads the first page; each finished page emits again.
        items.awaitCount(2);
        items.assertValueAt(0, List::isEmpty);
        assertEquals(20, items.values().get(1).size());
        // A page with hasMore true returns the channel to IDLE, which lets another load start.
        assertEquals(LoadingItemsState.State.IDLE, state.getState("c1"));

        repository.loadMoreChannelItemsIfNeeded(channel);
        items.awaitCount(3);
        // 20 from the first page plus 5 from the second make 25; hasMore false then gives
        // ALL_DATA_LOADED.
        assertEquals(25, cache.getChannelsItems("c1").size());
        assertEquals(LoadingItemsState.State.ALL_DATA_LOADED, state.getState("c1"));

        repository.loadMoreChannelItemsIfNeeded(channel);
        // The third call makes no request, so only pages 0 and 1 were asked for, both with size
        // 20.
        assertEquals(Arrays.asList("0/20", "1/20"), pages);
        // Stored as p1_4 but found as P1_4, and loaded items carry their channel.
        assertEquals(channel, cache.getItemByUid("P1_4").getChannel());
    }

    @Test
    public void noSecondLoadWhileLoading() throws Exception {
        state.onLoadingStart("c1");
        repository.loadMoreChannelItemsIfNeeded(channel);
        // While the state is loading, no request goes out.
        assertEquals(0, server.getRequestCount());

        state.onLoadingError("c1", new RuntimeException());
        repository.loadMoreChannelItemsIfNeeded(channel);
        // After an error a load may start again, and with nothing cached it begins at page 0;
        // takeRequest waits because the call runs on an io thread.
        assertEquals("0", server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl().queryParameter("page"));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void answerWithoutItemsEndsTheLoad() {
        // The server now answers {"hasMore":true}, with no items list at all.
        noItems = true;
        TestObserver<String> changed = TestObserver.create();
        state.onItemChanged("c1").subscribe(changed);
        repository.loadMoreChannelItemsIfNeeded(channel);
        // Waits for the state change, since the load finishes on another thread.
        changed.awaitCount(1);
        assertEquals(LoadingItemsState.State.IDLE, state.getState("c1"));
    }

    @Test
    public void loadingStateNotifiesOnlyItsItem() {
        TestObserver<String> changed = TestObserver.create();
        state.onItemChanged("c1").subscribe(changed);
        // DEF is the state before any load for that key.
        assertEquals(LoadingItemsState.State.DEF, state.getState("c1"));
        state.onLoadingDone("c2", page(true));
        state.onLoadingError("c1", new RuntimeException());
        // Neither c2's completion nor c1's error notifies a c1 subscriber.
        changed.assertNoValues();
        state.onLoadingDone("c1", page(false));
        changed.assertValue("c1");
        // c2 finished a page with hasMore true, so it is IDLE.
        assertEquals(LoadingItemsState.State.IDLE, state.getState("c2"));
    }

    /**
     * A page with no items and a fixed hasMore, enough to drive state changes without the server.
     */
    private static IVideosResponse<VideoItem> page(boolean hasMore) {
        return new IVideosResponse<VideoItem>() {
            @Override
            public ArrayList<VideoItem> receivedItems() {
                return new ArrayList<>();
            }

            @Override
            public boolean hasMore() {
                return hasMore;
            }
        };
    }
}
