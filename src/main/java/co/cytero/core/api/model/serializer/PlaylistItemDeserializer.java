/*
 * Turns one playlist entry into a PlaylistItem. Only the type "ads" builds an AdsSource, and it
 * reads it from the entry itself. Any other type, or no type at all, gives an item with null ads
 * that carries only the id.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.model.AdsSource;
import co.cytero.core.api.model.PlaylistItem;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import static co.cytero.core.api.model.serializer.PurchasedSubscriptionDeserializer.string;

/**
 * A video entry is {"id": videoUid}; an ad slot is {"type": "ads", "name", "id", ...} with the
 * fields AdsSource(JsonObject) reads.
 */
public class PlaylistItemDeserializer implements JsonDeserializer<PlaylistItem> {

    @Override
    public PlaylistItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        // The match is exact and case-sensitive, so "Ads" counts as a video entry. The whole
        // object goes to AdsSource, not a nested field.
        AdsSource ads = "ads".equals(string(object, "type")) ? new AdsSource(object) : null;
        return new PlaylistItem(string(object, "id"), ads);
    }
}
