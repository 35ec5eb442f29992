/*
 * Reply holding a single url field, which is null when the JSON omits it.
 */
package co.cytero.core.api.model.response;

import com.google.gson.annotations.SerializedName;

public class ShortenUrlResponse {

	@SerializedName("url")
	private String mUrl;

	public String getUrl() {
		return mUrl;
	}
}
