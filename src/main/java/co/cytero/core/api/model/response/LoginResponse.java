/*
 * Holds a login reply: a success flag, message, user and code. The no-argument constructor serves
 * JSON mapping, while the four-argument one builds replies directly in code.
 */
package co.cytero.core.api.model.response;

import co.cytero.core.api.model.User;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
	/**
	 * A code value in the same string space as the "code" field.
	 */
	public static final String PASSWORD_EXPIRED = "pwdExpired";
	
	@SerializedName("success")
	private boolean mSuccess;

	@SerializedName("msg")
	private String mMessage;

	@SerializedName("user")
	private User mUser;

	@SerializedName("code")
	private String code;
	
	public boolean isSuccess() {
		return mSuccess;
	}

	public String getMessage() {
		return mMessage;
	}

	public User getUser() {
		return mUser;
	}
	
	public String getCode() {
		return code;
	}
	
	public LoginResponse() {
	}
	
	public LoginResponse(boolean success, String message, User user, String code) {
		mSuccess = success;
		mMessage = message;
		mUser = user;
		this.code = code;
	}

}
