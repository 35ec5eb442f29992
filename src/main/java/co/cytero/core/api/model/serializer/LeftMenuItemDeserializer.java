/*
 * Builds a LeftMenuItem from one menu entry in three steps. First come the scalar fields, read
 * with the shared null-tolerant string helper. Next the channel ids are handed over as the raw
 * JSON array. Last, each tab is read as a Category through the context, which lets a registered
 * Category reader apply.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.LeftMenuItem;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import static co.cytero.core.api.model.serializer.PurchasedSubscriptionDeserializer.string;

/**
 * Reads {"id", "order", "label", "type", "channels": [ids], "tabs": [categories]}.
 */
public class LeftMenuItemDeserializer implements JsonDeserializer<LeftMenuItem> {

    @Override
    public LeftMenuItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        JsonElement order = object.get("order");
        // A missing or null order becomes 0. A text order such as "2" still parses to 2, but
        // non-numeric text throws NumberFormatException.
        LeftMenuItem item = new LeftMenuItem(string(object, "id"),
                order == null || order.isJsonNull() ? 0 : order.getAsInt(),
                string(object, "label"),
                string(object, "type"));
        JsonElement channels = object.get("channels");
        // A "channels" value that is not an array is skipped without error.
        if (channels != null && channels.isJsonArray()) {
            item.setChannels(channels.getAsJsonArray());
        }
        JsonElement tabs = object.get("tabs");
        if (tabs != null && tabs.isJsonArray()) {
            for (JsonElement tab : tabs.getAsJsonArray()) {
                // Tabs are added in array order. A JSON null tab comes back from the context as
                // null and is passed to addTab as such.
                item.addTab(context.deserialize(tab, Category.class));
            }
        }
        return item;
    }
}
