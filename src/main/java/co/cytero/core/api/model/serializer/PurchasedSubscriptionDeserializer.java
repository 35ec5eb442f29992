/*
 * Flattens a purchase and its nested bundle into one PurchasedSubscription. Bundle fields come
 * from the inner object and purchase fields from the outer one. The static string helper is
 * imported by the other deserializers in this package, so all of them read optional text the same
 * way.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.model.PurchasedSubscription;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * Reads a purchase: {"purchaseId", "status", "recurring", "availableTo", "bundle": {"id", "title",
 * "channels", "planType", "price", "annualPrice"}}. A purchase without a bundle gives null.
 */
public class PurchasedSubscriptionDeserializer implements JsonDeserializer<PurchasedSubscription> {

    @Override
    public PurchasedSubscription deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject purchase = json.getAsJsonObject();
        JsonElement bundleJson = purchase.get("bundle");
        // Returning null here lets PurchasedSubscriptionsArrayDeserializer drop this purchase
        // instead of failing the whole list.
        if (bundleJson == null || !bundleJson.isJsonObject()) {
            return null;
        }
        JsonObject bundle = bundleJson.getAsJsonObject();
        // A missing "channels" key gives a null list, not an empty one.
        List<String> channels = context.deserialize(bundle.get("channels"), new TypeToken<List<String>>() { }.getType());
        // Parsed by whatever Date handling the Gson instance has; a missing key gives null.
        Date availableTo = context.deserialize(purchase.get("availableTo"), Date.class);
        // Read with the same null checks, so a missing or null "recurring" means false.
        JsonElement recurring = purchase.get("recurring");
        return new PurchasedSubscription(
                string(bundle, "id"),
                string(bundle, "title"),
                channels,
                string(bundle, "planType"),
                string(bundle, "price"),
                string(bundle, "annualPrice"),
                string(purchase, "purchaseId"),
                recurring != null && !recurring.isJsonNull() && recurring.getAsBoolean(),
                string(purchase, "status"),
                availableTo);
    }

    /**
     * Null for a missing key or a JSON null.
     */
    static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // getAsString turns numbers and booleans into text; for example, a price of 4.99 gives
        // "4.99". An object value throws instead.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
