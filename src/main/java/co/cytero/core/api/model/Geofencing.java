/*
 * Gson model of one allowed region; Consumer holds a list of these.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A region the app may be used in: an ISO country code and, optionally, the states allowed there.
 */
public class Geofencing implements Serializable {

	@SerializedName("country")
	private String mCountry;

	@SerializedName("states")
	private List<String> mStates;

	public String getCountry() {
		return mCountry;
	}

	public List<String> getStates() {
		return mStates;
	}
}
