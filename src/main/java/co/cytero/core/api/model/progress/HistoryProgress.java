/*
 * Groups a user's progress lists as Gson reads them from the keys named on each field. Movies,
 * live channels, episodes and videos hold ProgressState entries, which are matched by item id.
 * Series hold SeriesProgressState entries, which are matched by series id. No field has an
 * initializer, so a list missing from the JSON stays null. The setters store the given list
 * itself, not a copy.
 */
package co.cytero.core.api.model.progress;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A user's watch progress, one list per kind of item.
 */
public class HistoryProgress {

	@SerializedName("movies")
	private List<ProgressState> mMovies;

	@SerializedName("liveChannels")
	private List<ProgressState> mLiveChannels;

	@SerializedName("episodes")
	private List<ProgressState> mEpisodes;

	@SerializedName("videos")
	private List<ProgressState> mVideos;

	@SerializedName("series")
	private List<SeriesProgressState> mSeries;

	public List<ProgressState> getMovies() {
		return mMovies;
	}

	public void setMovies(List<ProgressState> movies) {
		mMovies = movies;
	}

	public List<ProgressState> getLiveChannels() {
		return mLiveChannels;
	}

	public void setLiveChannels(List<ProgressState> liveChannels) {
		mLiveChannels = liveChannels;
	}

	public List<ProgressState> getEpisodes() {
		return mEpisodes;
	}

	public void setEpisodes(List<ProgressState> episodes) {
		mEpisodes = episodes;
	}

	public List<ProgressState> getVideos() {
		return mVideos;
	}

	public void setVideos(List<ProgressState> videos) {
		mVideos = videos;
	}

	public List<SeriesProgressState> getSeries() {
		return mSeries;
	}

	public void setSeries(List<SeriesProgressState> series) {
		mSeries = series;
	}
}
