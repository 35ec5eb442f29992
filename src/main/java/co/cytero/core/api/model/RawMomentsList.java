/*
 * Gson model of a group of moments; when absent, the list stays empty and the marker reads 0.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The moments of a video that share one time marker (seconds).
 */
public class RawMomentsList {

	@SerializedName("timemarker")
	private long mTimemarker;

	@SerializedName("moments")
	private List<Moment> mMoments = new ArrayList<>();

	public long getTimemarker() {
		return mTimemarker;
	}

	public List<Moment> getMoments() {
		return mMoments;
	}
}
