/*
 * Builds an AdsConfig from one JSON object. The context reads "source" and the two number lists;
 * defaults then fill in missing lists, and enabled is computed last from the flag, the source and
 * the frequency. The lists and the source are passed on even when the result is disabled.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.model.AdsConfig;
import co.cytero.core.api.model.AdsSource;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads {"enabled", "offsets": [seconds], "frequency": [videos], "source": per platform}. Offsets
 * default to a pre-roll ([0]) and frequency to [1]; ads stay off without a source for this
 * platform or with an empty frequency.
 */
public class AdsConfigDeserializer implements JsonDeserializer<AdsConfig> {

    @Override
    public AdsConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A config that is not a JSON object throws here; it does not give a disabled config.
        JsonObject object = json.getAsJsonObject();
        JsonElement enabledJson = object.get("enabled");
        AdsSource source = context.deserialize(object.get("source"), AdsSource.class);
        // The TypeToken keeps the element type, so Gson builds Float entries. A missing or null
        // key gives null.
        List<Float> offsets = context.deserialize(object.get("offsets"), new TypeToken<ArrayList<Float>>() { }.getType());
        List<Integer> frequency = context.deserialize(object.get("frequency"), new TypeToken<ArrayList<Integer>>() { }.getType());
        // Only a missing list gets the default; an explicit [] stays empty.
        if (offsets == null) {
            offsets = new ArrayList<>();
            offsets.add(0f);
        }
        if (frequency == null) {
            frequency = new ArrayList<>();
            frequency.add(1);
        }
        // For example, {"enabled": true, "source": {...}, "frequency": []} gives false, and a
        // missing or null "enabled" also gives false.
        boolean enabled = enabledJson != null && !enabledJson.isJsonNull() && enabledJson.getAsBoolean()
                && source != null && !frequency.isEmpty();
        return new AdsConfig(enabled, offsets, frequency, source);
    }
}
