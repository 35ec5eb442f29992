/*
 * Accepts three shapes of a video id and always yields a VideoSource or throws. A plain string
 * takes the one-argument constructor. Text that opens with a brace is parsed again and then read
 * like an object.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.model.VideoSource;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

import static co.cytero.core.api.model.serializer.PurchasedSubscriptionDeserializer.string;

/**
 * Reads a video's "_id": an object {"uid", "source"}, that object written as a JSON string, or a
 * plain id string (then the source is unknown).
 */
public class VideoSourceDeserializer implements JsonDeserializer<VideoSource> {

    @Override
    public VideoSource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            String text = json.getAsString();
            // Only leading whitespace is ignored by the check, so text like "  {...}" is parsed as
            // JSON, while "abc", or the number 123 read as "123", becomes a plain id.
            if (!text.trim().startsWith("{")) {
                return new VideoSource(text);
            }
            // Malformed text after the brace throws a JsonSyntaxException here.
            json = new JsonParser().parse(text);
        }
        // An array input throws here. The text "{}" gives a VideoSource with null uid and null
        // source.
        JsonObject object = json.getAsJsonObject();
        return new VideoSource(string(object, "uid"), string(object, "source"));
    }
}
