/*
 * Gson model of where a video is hosted. isCytero tests for the app's own host and setCyteroSource
 * marks it.
 */
package co.cytero.core.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Where a video is hosted: its id there ("uid") and the host name ("source"), e.g. "Youtube",
 * "Facebook" or "Cytero". Read by VideoSourceDeserializer.
 */
public class VideoSource implements Serializable {

	public static final String CYTERO = "Cytero";

	@SerializedName("uid")
	private String mUid;

	@SerializedName("source")
	private String mSource;

	public VideoSource(String id) {
		// The source stays null here, so isCytero is false until setCyteroSource runs.
		mUid = id;
	}

	public VideoSource(String id, String source) {
		mUid = id;
		mSource = source;
	}

	/**
	 * Parses a source written as a JSON string, as search hits carry it in "_id".
	 */
	public static VideoSource fromJsonString(Gson gson, String json) {
		return gson.fromJson(json, VideoSource.class);
	}

	public String getUid() {
		return mUid;
	}

	public String getSource() {
		return mSource;
	}

	public boolean isCytero() {
		// Case-insensitive, so "cytero" also matches; a null source never does.
		return CYTERO.equalsIgnoreCase(mSource);
	}

	public void setCyteroSource() {
		mSource = CYTERO;
	}
}
