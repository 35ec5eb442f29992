/*
 * Turns a JSON array of purchases into a Java array. Non-object elements are skipped, and so is
 * any purchase whose per-item read gives null, which keeps one bundle-less entry from failing the
 * list.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.model.PurchasedSubscription;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Reads each purchase with PurchasedSubscriptionDeserializer and leaves out those it can't read.
 */
public class PurchasedSubscriptionsArrayDeserializer implements JsonDeserializer<PurchasedSubscription[]> {

    @Override
    public PurchasedSubscription[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ArrayList<PurchasedSubscription> result = new ArrayList<>();
        // Input that is not an array gives an empty array, never null.
        if (json.isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray()) {
                if (!element.isJsonObject()) continue;
                // A null result means PurchasedSubscriptionDeserializer found no bundle object.
                PurchasedSubscription subscription = context.deserialize(element, PurchasedSubscription.class);
                if (subscription != null) {
                    result.add(subscription);
                }
            }
        }
        // For example, [{with bundle}, 5, {without bundle}] gives a one-element array.
        return result.toArray(new PurchasedSubscription[0]);
    }
}
