/*
 * Reads the JSON as MovieData through the context, which lets any registered MovieData reader
 * apply. It then converts the result with VideoItem.fromSeries and narrows it to SeriesVideoItem.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.model.MovieData;
import co.cytero.core.api.model.SeriesVideoItem;
import co.cytero.core.api.model.VideoItem;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * A series in a channel's list has the shape of MovieData; it becomes a SeriesVideoItem through
 * VideoItem.fromSeries.
 */
public class SeriesVideoItemDeserializer implements JsonDeserializer<SeriesVideoItem> {

    @Override
    public SeriesVideoItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        MovieData movieData = context.deserialize(json, MovieData.class);
        // Any other returned type throws ClassCastException, and a null result passes through as
        // null.
        return (SeriesVideoItem) VideoItem.fromSeries(movieData);
    }
}
