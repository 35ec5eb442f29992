/*
 * Gson model of a user's profile; every field but the id has a setter. getDisplayName builds the
 * shown name from the trimmed name parts.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {

	@SerializedName("id")
	private String mId;

	@SerializedName("email")
	private String mEmail;

	@SerializedName("firstName")
	private String mFirstName;

	@SerializedName("lastName")
	private String mLastName;

	/**
	 * "yyyyMMdd", e.g. "19900131".
	 */
	@SerializedName("dateOfBirth")
	private String mDateOfBirth;

	@SerializedName("gender")
	private String mGender;

	public String getId() {
		return mId;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public String getDateOfBirth() {
		return mDateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		mDateOfBirth = dateOfBirth;
	}

	public String getGender() {
		return mGender;
	}

	/**
	 * Stored as given; no set of allowed values is checked here.
	 */
	public void setGender(String gender) {
		mGender = gender;
	}

	/**
	 * First and last name joined by a space; empty when neither is set.
	 */
	public String getDisplayName() {
		String first = mFirstName == null ? "" : mFirstName.trim();
		String last = mLastName == null ? "" : mLastName.trim();
		// Trimming the joined string drops the space when one part is empty: " Ann " and null give
		// "Ann"; "Ann" and "Lee" give "Ann Lee".
		return (first + " " + last).trim();
	}
}
