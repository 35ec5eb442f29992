/*
 * Parses sample JSON for videos, channels, consumer layout, search hits, purchases, plans and
 * watch progress with the same Gson configuration the app's API uses. The assertions pin which
 * fields are derived or defaulted: guid and source from "_id", ads source per platform, the menu
 * order, and the moment and series mapping in search. Search responses need their own Gson with
 * the two search deserializers registered, built inside that test. ReceiptRequest is also checked
 * for value equality.
 */
package co.cytero.core.api.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import co.cytero.core.api.ApiFactory;
import co.cytero.core.api.model.progress.HistoryProgress;
import co.cytero.core.api.model.request.GatewayData;
import co.cytero.core.api.model.request.ReceiptRequest;
import co.cytero.core.api.model.response.GetHistoryProgressResponse;
import co.cytero.core.api.model.response.PurchasedBundlesResponse;
import co.cytero.core.api.model.response.SearchSeriesResponse;
import co.cytero.core.api.model.response.SearchVideosResponse;
import co.cytero.core.api.model.serializer.SearchSeriesDeserializer;
import co.cytero.core.api.model.serializer.SearchVideosDeserializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The JSON shapes the app reads, parsed as the app parses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelParsingTest {
    /**
     * Built through ApiFactory.createGson so any type adapters the app registers apply here
     * exactly as in production.
     */
    private final Gson gson = ApiFactory.createGson();

    @Test
    public void videoWithSourceDetailsAndEpisode() {
        // "_id" as an object supplies both the guid (its uid) and the source. "offsets" [30, 0] is
        // read as floats, so the expected list holds 30f and 0f.
        VideoItem video = gson.fromJson("""
                {"uid": "v1", "type": "episode", "title": "Pilot", "_id": {"uid": "yt1", "source": "Youtube"},
                 "contentDetails": {"duration": 125}, "metadata": {"thumb": "t.png", "creationDate": "2020-01-02T03:04:05.000Z"},
                 "series": {"id": "show", "seriesUid": "s1", "episode": 3}, "ads": {"override": {"offsets": [30, 0]}}}
                """, VideoItem.class);
        assertEquals("yt1", video.getGuid());
        assertEquals("Youtube", video.getSource().getSource());
        assertFalse(video.isAdsCompatible()); // a YouTube video that is not downloaded
        assertEquals(125, (int) video.getMContentDetails().mDurationInSec);
        assertEquals("t.png", video.getThumb());
        assertNotNull(video.getCreationDate());
        assertEquals("s1", video.getSeriesUid());
        assertEquals(3, (int) video.getEpisodeData().getEpisode());
        assertEquals(Arrays.asList(30f, 0f), video.getItemAdsConfig().getAdsOverride().getOffsets());

        // "_id" written as a JSON string, and as a plain id
        VideoItem cytero = gson.fromJson("{\"uid\": \"v2\", \"_id\": \"{\\\"uid\\\": \\\"c9\\\", \\\"source\\\": \\\"Cytero\\\"}\"}", VideoItem.class);
        // A string "_id" holding escaped JSON is parsed again into uid and source. A plain string
        // such as "p1" is taken as the guid itself.
        assertTrue(cytero.getSource().isCytero());
        assertEquals("c9", cytero.getGuid());
        assertEquals("p1", gson.fromJson("{\"_id\": \"p1\"}", VideoItem.class).getGuid());

        // a live event not ended, with its start missing or in another layout, has not started
        assertFalse(gson.fromJson("{\"ended\": false}", VideoItem.class).getLiveStarted());
        // Both starts lie in the year 2000, so they are long past; the only difference is the
        // ".00" fraction. Without it the start is not read and the event counts as not started.
        assertFalse(gson.fromJson("{\"ended\": false, \"start\": \"2000-01-01T10:00:00Z\"}", VideoItem.class).getLiveStarted());
        assertTrue(gson.fromJson("{\"ended\": false, \"start\": \"2000-01-01T10:00:00.00Z\"}", VideoItem.class).getLiveStarted());
    }

    @Test
    public void channelAdsPickThisPlatformsSource() {
        // The ads source is chosen from the "android" entry, so "spotx" wins over the "androidtv"
        // entry. showSeries, absent from searchOptions, reads as true.
        Channel channel = gson.fromJson("""
                {"channelId": "news", "name": "News", "contentType": "videos", "searchOptions": {"showMovies": false},
                 "ads": {"enabled": true, "offsets": [0, 30.5], "frequency": [1, 3],
                         "source": {"android": {"name": "spotx", "id": "123"}, "androidtv": {"name": "doubleclick", "id": "dc"}}}}
                """, Channel.class);
        AdsConfig ads = channel.getAdsConfig();
        assertTrue(ads.isEnabled());
        assertEquals("spotx", ads.getSource().getSource());
        assertEquals(Arrays.asList(0f, 30.5f), ads.getOffsets());
        assertEquals(Arrays.asList(1, 3), ads.getFrequency());
        assertFalse(channel.searchOptions.getShowMovies());
        assertTrue(channel.searchOptions.getShowSeries());

        // With only an "androidtv" source there is nothing for this platform. isEnabled is false
        // despite "enabled": true, and offsets fall back to a single 0.
        AdsConfig tvOnly = gson.fromJson("{\"enabled\": true, \"source\": {\"androidtv\": {\"name\": \"spotx\", \"id\": \"1\"}}}", AdsConfig.class);
        assertFalse(tvOnly.isEnabled());
        assertEquals(Arrays.asList(0f), tvOnly.getOffsets());
    }

    @Test
    public void consumerMenuAndGeofencing() {
        // Four menu entries go in but getLeftMenu holds three, so the "webpage" entry is dropped.
        // The Discover tabs come back sorted by "order": "a" (order 1) is first though listed
        // second. The third item, an overlay-toggle whose only tab uses the "epg" template,
        // reports its type as "epg".
        Consumer consumer = gson.fromJson("""
                {"geofencing": [{"country": "US", "states": ["NY", "NJ"]}],
                 "layout": {"leftMenu": [
                   {"id": "dir", "order": 1, "label": "Channels", "type": "directory", "channels": ["news"]},
                   {"id": "disc", "order": 2, "label": "Discover", "type": "overlay-toggle", "tabs": [
                     {"id": "b", "label": "B", "template": "grid", "order": 2}, {"id": "a", "label": "A", "template": "grid", "order": 1}]},
                   {"id": "tv", "order": 3, "label": "TV", "type": "overlay-toggle", "tabs": [{"id": "e", "label": "Live", "template": "epg"}]},
                   {"id": "web", "order": 4, "label": "Web", "type": "webpage"}]}}
                """, Consumer.class);
        assertEquals("US", consumer.getGeofencing().get(0).getCountry());
        assertEquals(Arrays.asList("NY", "NJ"), consumer.getGeofencing().get(0).getStates());
        assertEquals(3, consumer.getLeftMenu().getItems().size());
        assertEquals("dir", consumer.findDirectoryItem().getId());
        assertEquals("news", consumer.findDirectoryItem().getChannels()[0]);
        assertEquals("a", consumer.findDiscoverItem().getTabs().get(0).getId());
        assertEquals("epg", consumer.getLeftMenu().getItems().get(2).getType());
    }

    @Test
    public void searchHitsForVideosMomentsAndSeries() {
        // Search results need SearchVideosDeserializer and SearchSeriesDeserializer, which
        // ApiFactory's Gson is not used for here. The two deserializers read "hits.total" as an
        // object with "value" for videos and as a plain number for series.
        Gson search = new GsonBuilder()
                .registerTypeAdapter(SearchVideosResponse.class, new SearchVideosDeserializer())
                .registerTypeAdapter(SearchSeriesResponse.class, new SearchSeriesDeserializer())
                .create();
        SearchVideosResponse videos = search.fromJson("""
                {"hits": {"total": {"value": 2}, "hits": [
                  {"_id": "{\\"uid\\": \\"abc\\", \\"source\\": \\"Cytero\\"}", "_source": {"uid": "v1", "title": "Found", "type": "video"}},
                  {"_id": "m1", "_source": {"videoId": {"uid": "yt2", "source": "Youtube"}, "timemarker": 42, "tag": "Goal"},
                   "inner_hits": {"cytero.videos": {"hits": {"hits": [{"_source": {"uid": "v2", "title": "Match", "type": "video"}}]}}}}]}}
                """, SearchVideosResponse.class);
        assertEquals(2, videos.getTotal());
        assertEquals("abc", videos.getItems().get(0).getGuid());
        // A moment hit mixes sources. Its uid comes from the first inner_hits video, its guid from
        // "_source.videoId", and timemarker 42 seconds becomes 42000 ms.
        VideoItem moment = videos.getItems().get(1);
        assertTrue(moment.isMoment());
        assertEquals("v2", moment.getUid());
        assertEquals("yt2", moment.getGuid());
        assertEquals(42000, moment.getTimeMarkerMs());
        // A moment whose inner_hits list is empty has no video to attach to, so
        // fromMomentSearchResult returns null.
        assertNull(VideoItem.Companion.fromMomentSearchResult(search, JsonParser.parseString("""
                {"_source": {"timemarker": 5, "tag": "Goal"}, "inner_hits": {"cytero.videos": {"hits": {"hits": []}}}}
                """).getAsJsonObject()));

        SearchSeriesResponse series = search.fromJson("""
                {"hits": {"total": 1, "hits": [{"_id": "s1", "_source": {"seriesUid": "su1", "seriesTitle": "Show",
                  "mpaa": "PG", "genres": ["Drama"], "seasons": [{"title": "Season 1"}]}}]}}
                """, SearchSeriesResponse.class);
        // For series hits the item's uid is taken from "seriesUid" (su1), not from the hit "_id"
        // (s1).
        VideoItem show = series.getItems().get(0);
        assertEquals("su1", show.getUid());
        assertTrue(show.isSeries());
        assertEquals("Season 1", show.getMovieData().getSeasons()[0].getTitle());
    }

    @Test
    public void purchasesPlansAndProgress() {
        PurchasedBundlesResponse bundles = gson.fromJson("""
                {"items": [{"purchaseId": "p1", "status": "canceled", "recurring": true, "availableTo": "2030-01-01T00:00:00.000Z",
                            "bundle": {"id": "gold", "title": "Gold", "channels": ["news"], "planType": "MONTHLY", "price": "4.99"}},
                           {"purchaseId": "p2"}]}
                """, PurchasedBundlesResponse.class);
        // The second entry has no bundle and is left out of the parsed list, so only one
        // subscription remains.
        assertEquals(1, bundles.getItems().size());
        PurchasedSubscription gold = bundles.getItems().get(0);
        assertEquals("gold", gold.getId());
        assertEquals("p1", gold.getPurchaseId());
        assertTrue(gold.isRecurring());
        assertEquals("canceled", gold.getPurchaseStatus());
        assertNotNull(gold.getPurchaseAvailableTo());
        assertEquals(Arrays.asList("news"), gold.getChannels());

        List<Subscription> plans = gson.fromJson("[{\"id\": \"b1\", \"productId\": \"sku1\", \"title\": \"Year\", \"paymentFrequency\": \"year\"}]",
                new TypeToken<List<Subscription>>() { }.getType());
        // paymentFrequency "year" maps to the PLAN_ANNUAL plan type.
        assertEquals(Subscription.getPLAN_ANNUAL(), plans.get(0).getPlanType());

        GatewayData receipt = new GatewayData(new JsonObject(), "sig");
        ReceiptRequest monthly = new ReceiptRequest("gold", "MONTHLY", null, receipt);
        ReceiptRequest annual = new ReceiptRequest("gold", "ANNUAL", null, receipt);
        assertNotEquals(monthly, annual);
        // Requests that differ only in plan are unequal, while identical ones collapse in a
        // HashSet. Three requests therefore give a set of 2.
        assertEquals(2, new HashSet<>(Arrays.asList(monthly, annual, new ReceiptRequest("gold", "ANNUAL", null, receipt))).size());

        HistoryProgress progress = gson.fromJson("""
                {"movies": [{"id": "m1", "progressInSec": 60}], "series": [{"id": "ep2", "progressInSec": 5, "seriesId": "show"}]}
                """, GetHistoryProgressResponse.class);
        assertEquals(60, progress.getMovies().get(0).getProgressInSec());
        // A series progress entry exposes its "seriesId" through getSearchId, while getId stays
        // the episode id.
        assertEquals("show", progress.getSeries().get(0).getSearchId());
        assertEquals("ep2", progress.getSeries().get(0).getId());
    }
}
