/*
 * Wraps a "success" flag sent as an int, so any nonzero value, such as 1 or -1, reads as true.
 */
package co.cytero.core.api.model.response;

import com.google.gson.annotations.SerializedName;

public class SuccessResponse {

	@SerializedName("success")
	private int mSuccess;

	public boolean isSuccess() {
		return mSuccess != 0;
	}
	
	public SuccessResponse() {
	}
	
	public SuccessResponse(int success) {
		mSuccess = success;
	}
}
