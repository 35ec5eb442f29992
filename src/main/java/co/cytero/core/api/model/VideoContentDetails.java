/*
 * Gson model of a video's content details; the boxed duration is null when the API omits it.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoContentDetails implements Serializable {

	@SerializedName("duration")
	public Integer mDurationInSec;

	/**
	 * Set for downloaded videos only.
	 */
	@SerializedName("url")
	private String mUrl;

	public String getUrl() {
		return mUrl;
	}
}
