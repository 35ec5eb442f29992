/*
 * Reply pairing a success flag, false when the key is missing, with a url string.
 */
package co.cytero.core.api.model.response;

import com.google.gson.annotations.SerializedName;

public class GifResponse {

	@SerializedName("success")
	private boolean mSuccess;

	@SerializedName("url")
	private String mUrl;

	public boolean isSuccess() {
		return mSuccess;
	}

	public String getUrl() {
		return mUrl;
	}
}
