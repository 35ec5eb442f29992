/*
 * Gson model of an API error; a missing code reads as 0 and a missing message as null.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * An error body of the API. Code 121 means the video is blocked in the user's region.
 */
public class CyteroError {

	@SerializedName("code")
	private int mCode;

	@SerializedName("message")
	private String mMessage;

	public int getCode() {
		return mCode;
	}

	public String getMessage() {
		return mMessage;
	}
}
