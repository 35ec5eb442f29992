/*
 * Holds the "items" array of purchases. getItems wraps it in a fixed-size list view backed by the
 * array, or returns null when the array is absent.
 */
package co.cytero.core.api.model.response;

import co.cytero.core.api.model.PurchasedSubscription;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class PurchasedBundlesResponse {

	@SerializedName("items")
	private PurchasedSubscription[] mItems;

	public List<PurchasedSubscription> getItems() {
		return mItems == null ? null : Arrays.asList(mItems);
	}
}
