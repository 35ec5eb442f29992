/*
 * Reply to a reset request: success is false when the key is missing, and "msg" carries text that
 * may be null.
 */
package co.cytero.core.api.model.response;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordResponse {

	@SerializedName("success")
	private boolean mSuccess;

	@SerializedName("msg")
	private String mMessage;

	public boolean isSuccess() {
		return mSuccess;
	}

	public String getMessage() {
		return mMessage;
	}
}
