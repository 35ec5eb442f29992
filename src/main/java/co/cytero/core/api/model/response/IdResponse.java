/*
 * Reply holding one id string, which is null when the JSON lacks it.
 */
package co.cytero.core.api.model.response;

import com.google.gson.annotations.SerializedName;

public class IdResponse {

	@SerializedName("id")
	private String mId;

	public String getId() {
		return mId;
	}
}
