/*
 * Builds a Subscription in a fixed order. First it settles the plan type, then it checks that id,
 * productId and title are present, and only then passes every field to the constructor. Channels
 * are read through the context as a String array, and a missing key gives a null array.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.model.Subscription;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import static co.cytero.core.api.model.serializer.PurchasedSubscriptionDeserializer.string;

/**
 * Reads a plan: {"id", "productId", "title", "description", "price", "annualPrice",
 * "trialDuration", "trialDurationUnit", "planType", "paymentFrequency", "channels"}. Without a
 * "planType" the plan type follows the payment frequency ("month", "year", "single").
 */
public class SubscriptionDeserializer implements JsonDeserializer<Subscription> {

    @Override
    public Subscription deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        String frequency = string(object, "paymentFrequency");
        String planType = string(object, "planType");
        // An explicit planType always wins, even when it disagrees with paymentFrequency.
        if (planType == null) {
            // For example, a frequency equal to FREQ_ANNUAL gives PLAN_ANNUAL, while a missing or
            // unrecognised frequency reaches the else branch and gives PLAN_MONTHLY.
            if (Subscription.getFREQ_ANNUAL().equals(frequency)) {
                planType = Subscription.getPLAN_ANNUAL();
            } else if (Subscription.getFREQ_ONE_TIME().equals(frequency)) {
                planType = Subscription.getPLAN_ONE_TIME();
            } else {
                planType = Subscription.getPLAN_MONTHLY();
            }
        }
        // A missing or null trialDuration gives a trial length of 0, and a text value such as "7"
        // parses to 7.
        JsonElement trial = object.get("trialDuration");
        String id = string(object, "id");
        String productId = string(object, "productId");
        String title = string(object, "title");
        // Throwing here fails the whole parse, unlike a bundle-less purchase, which only gives
        // null. The message carries the full JSON of the plan.
        if (id == null || productId == null || title == null) {
            throw new JsonParseException("A plan needs id, productId and title: " + json);
        }
        return new Subscription(id, productId, title,
                string(object, "description"),
                string(object, "price"),
                string(object, "annualPrice"),
                trial == null || trial.isJsonNull() ? 0 : trial.getAsInt(),
                string(object, "trialDurationUnit"),
                planType,
                frequency,
                context.deserialize(object.get("channels"), String[].class));
    }
}
