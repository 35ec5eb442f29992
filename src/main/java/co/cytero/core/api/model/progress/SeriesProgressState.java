/*
 * Splits identity from lookup: getId still gives the episode id held by ProgressState, while
 * getSearchId gives mSeriesId, so the state is found by its series.
 */
package co.cytero.core.api.model.progress;

import com.google.gson.annotations.SerializedName;

/**
 * Progress of a series: "id" is the episode to resume, and the state is found by "seriesId".
 */
public class SeriesProgressState extends ProgressState {

	@SerializedName("seriesId")
	private String mSeriesId;

	public SeriesProgressState(String id, long progressInSec, String seriesId) {
		super(id, progressInSec);
		mSeriesId = seriesId;
	}

	@Override
	public String getSearchId() {
		return mSeriesId;
	}
}
