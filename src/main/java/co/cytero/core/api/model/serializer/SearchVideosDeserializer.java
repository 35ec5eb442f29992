/*
 * Walks the hits of a search reply and chooses moment parsing or video parsing for each one. It
 * then wraps the parsed items together with the reply's total. The static hits and total helpers
 * are package-visible, so SearchSeriesDeserializer reads the same reply envelope with them. Hits
 * that come back null are left out, while the total is taken from the reply as given.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.ApiFactory;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.api.model.response.SearchVideosResponse;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Reads the search engine's answer {"hits": {"total", "hits": [...]}}. A video hit has the video
 * in "_source" and its source as a JSON string in "_id"; a moment hit has {"videoId", "timemarker",
 * "tag"} in "_source" and its video in "inner_hits".
 */
public class SearchVideosDeserializer implements JsonDeserializer<SearchVideosResponse> {

    @Override
    public SearchVideosResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A new Gson from ApiFactory is made for each reply and handed to the VideoItem factories.
        Gson gson = ApiFactory.createGson();
        ArrayList<VideoItem> items = new ArrayList<>();
        for (JsonObject hit : hits(json)) {
            // A hit counts as a moment whenever it has an "inner_hits" key, even if its value is a
            // JSON null. All other hits are read as videos.
            VideoItem item = hit.has("inner_hits")
                    ? VideoItem.Companion.fromMomentSearchResult(gson, hit)
                    : VideoItem.Companion.fromVideoSearchResult(gson, hit);
            if (item != null) {
                items.add(item);
            }
        }
        return new SearchVideosResponse(items, total(json));
    }

    static ArrayList<JsonObject> hits(JsonElement json) {
        ArrayList<JsonObject> result = new ArrayList<>();
        // The reply must be a JSON object, or this line throws. A missing or non-object "hits"
        // gives an empty list.
        JsonElement hits = json.getAsJsonObject().get("hits");
        if (hits != null && hits.isJsonObject()) {
            JsonElement list = hits.getAsJsonObject().get("hits");
            if (list != null && list.isJsonArray()) {
                for (JsonElement hit : list.getAsJsonArray()) {
                    // Entries that are not objects are skipped silently.
                    if (hit.isJsonObject()) result.add(hit.getAsJsonObject());
                }
            }
        }
        return result;
    }

    /**
     * "total" is a number, or {"value": number} as newer engines write it; 0 when missing.
     */
    static int total(JsonElement json) {
        JsonElement hits = json.getAsJsonObject().get("hits");
        JsonElement total = hits != null && hits.isJsonObject() ? hits.getAsJsonObject().get("total") : null;
        // For example, {"total": 42} and {"total": {"value": 42}} both give 42.
        if (total != null && total.isJsonObject()) total = total.getAsJsonObject().get("value");
        // A string total such as "42" also parses, while a non-numeric one throws
        // NumberFormatException.
        return total != null && total.isJsonPrimitive() ? total.getAsInt() : 0;
    }
}
