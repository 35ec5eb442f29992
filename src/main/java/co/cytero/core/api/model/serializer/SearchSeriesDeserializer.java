/*
 * Reads a search reply into a SearchSeriesResponse. It reuses the hits and total helpers of
 * SearchVideosDeserializer, so both kinds of search share one way of reading the reply envelope.
 * Each hit becomes a VideoItem through the series factory.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.ApiFactory;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.api.model.response.SearchSeriesResponse;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Reads series hits: "_source" holds {"seriesUid", "seriesTitle", "seriesDescription", "mpaa",
 * "poster", "seriesBackground", "genres", "extras", "creators", "directors", "cast", "seasons"}.
 */
public class SearchSeriesDeserializer implements JsonDeserializer<SearchSeriesResponse> {

    @Override
    public SearchSeriesResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A new Gson from ApiFactory is made for each reply and passed to the factory for nested
        // reads; the context is not used for them.
        Gson gson = ApiFactory.createGson();
        ArrayList<VideoItem> items = new ArrayList<>();
        for (JsonObject hit : SearchVideosDeserializer.hits(json)) {
            VideoItem item = VideoItem.Companion.fromSeriesSearchResult(gson, hit);
            // Hits that the factory returns null for are dropped, so the item list can be shorter
            // than the hits, while the total still counts them all.
            if (item != null) {
                items.add(item);
            }
        }
        return new SearchSeriesResponse(items, SearchVideosDeserializer.total(json));
    }
}
