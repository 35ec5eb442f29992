/*
 * Picks this platform's entry out of a per-platform map. The platform key is fixed at
 * construction, so one Gson instance with this reader registered reads sources for a single
 * platform only.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.model.AdsSource;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * An ads source is given per platform: {"android": {...}, "androidtv": {...}}, each read by
 * AdsSource(JsonObject). Gives null when this platform has none.
 */
public class AdsSourceDeserializer implements JsonDeserializer<AdsSource> {

    private final String mPlatform;

    public AdsSourceDeserializer(String platform) {
        mPlatform = platform;
    }

    @Override
    public AdsSource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A string or array gives null instead of throwing. A null source keeps enabled false in
        // AdsConfigDeserializer.
        if (!json.isJsonObject()) {
            return null;
        }
        JsonElement source = json.getAsJsonObject().get(mPlatform);
        // For example, with platform "androidtv" and only an "android" key present, the result is
        // null.
        return source != null && source.isJsonObject() ? new AdsSource(source.getAsJsonObject()) : null;
    }
}
