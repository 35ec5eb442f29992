/*
 * Holds one progress record mapped by Gson. The id doubles as the search key, so setId also
 * changes what getSearchId returns.
 */
package co.cytero.core.api.model.progress;

import com.google.gson.annotations.SerializedName;

/**
 * Progress of a movie, episode, video or live item, found by its uid ("id").
 */
public class ProgressState implements IProgressState {

	@SerializedName("id")
	private String mId;

	/**
	 * Whole seconds, held as a long.
	 */
	@SerializedName("progressInSec")
	private long mProgressInSec;

	@SerializedName("finished")
	private boolean mFinished;

	/**
	 * The finished flag is not set here, so it stays false until setFinished(true) is called.
	 */
	public ProgressState(String id, long progressInSec) {
		mId = id;
		mProgressInSec = progressInSec;
	}

	@Override
	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	@Override
	public String getSearchId() {
		return mId;
	}

	@Override
	public long getProgressInSec() {
		return mProgressInSec;
	}

	@Override
	public void setProgressInSec(long progressInSec) {
		mProgressInSec = progressInSec;
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public void setFinished(boolean finished) {
		mFinished = finished;
	}
}
