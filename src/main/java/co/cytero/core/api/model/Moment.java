/*
 * Gson model of a user's moment. Gson fills the fields itself without calling a constructor; the
 * constructors serve code. The copying one lets a grouped list stamp its shared marker onto each
 * moment.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user's tagged point in a video. The time marker is in seconds.
 */
public class Moment implements Serializable {

	@SerializedName("id")
	private String mId;

	@SerializedName("userId")
	private String mUserId;

	@SerializedName("tag")
	private String mTag;

	@SerializedName("timemarker")
	private long mTimeMarker;

	public Moment(String id, String userId, long timeMarker, String tag) {
		mId = id;
		mUserId = userId;
		mTimeMarker = timeMarker;
		mTag = tag;
	}

	/**
	 * A moment of a RawMomentsList, which gives the time marker once for all its moments.
	 */
	public Moment(Moment moment, long timeMarker) {
		// Only the marker differs; the source moment is left as it was.
		this(moment.mId, moment.mUserId, timeMarker, moment.mTag);
	}

	public String getId() {
		return mId;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getTag() {
		return mTag;
	}

	public long getTimeMarker() {
		return mTimeMarker;
	}
}
