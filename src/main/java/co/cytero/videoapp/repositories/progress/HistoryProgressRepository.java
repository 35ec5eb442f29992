/*
 * Keeps the signed-in user's watch progress in memory as one HistoryProgress record, split into
 * movie, live channel, episode, video and series lists. saveProgress updates that record first
 * and, when a user is logged in, also sends the progress to the server and then reloads the whole
 * record from it. A subscription set up in the constructor loads the record on login and drops it
 * on logout. getProgressState reads from whatever record is held at the time, so it returns null
 * until a load or a local save has filled it.
 */
package co.cytero.videoapp.repositories.progress;

import android.content.Context;

import co.cytero.common.api.RetrofitInstance;
import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.UrlUtilsKt;
import co.cytero.common.user.UserSessionState;
import co.cytero.common.user.UserState;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.api.model.progress.HistoryProgress;
import co.cytero.core.api.model.progress.IProgressState;
import co.cytero.core.api.model.progress.ProgressState;
import co.cytero.core.api.model.progress.SeriesProgressState;
import co.cytero.core.api.model.request.ProgressInfoRequest;
import co.cytero.core.util.AppUtil;
import co.cytero.core.util.DPLog;
import co.cytero.tvapp.models.UserData;
import co.cytero.videoapp.api.CyteroApi;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.util.AppSettings;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import kotlin.Pair;

public class HistoryProgressRepository implements IHistoryProgressRepository {

	/**
	 * Durations arrive in milliseconds and are divided by 1000 before this check: a 600000 ms item
	 * is 600 s and is tracked, a 300000 ms clip is 300 s and is ignored.
	 */
	private static final long MINIMAL_DURATION_FOR_TRACK_IN_SEC = 480; //8 minute
	/**
	 * Progress within the last 60 s counts as finished: for a 600 s item, a position of 541 s is
	 * finished, but 540 s is not.
	 */
	private static final long TIME_PERIOD_TO_FINISH_IN_SEC = 60;

	private CyteroApi mCyteroApi;
	private HistoryProgress historyProgress;
	private final ICacheRepository cacheRepository;
	private final Context context;

	@Inject
	public HistoryProgressRepository(Context context, ICacheRepository cacheRepository) {
		this.context = context;
		this.cacheRepository = cacheRepository;
		this.mCyteroApi = RetrofitInstance.getRetrofitInstance().create(CyteroApi.class);

		// distinctUntilChanged skips repeated equal events, so the history is cleared only on a
		// real LoggedIn to LoggedOut change and not on any other move to LoggedOut.
		UserSessionState.onUserStateChanged()
		        .distinctUntilChanged()
		        .subscribeOn(Schedulers.io())
		        .subscribe(userStatesChange -> {
			        switch (userStatesChange.getCurrentUserState()) {
				        case LoggedOut:
					        if (UserState.LoggedIn == userStatesChange.getPrevUserState()) {
						        clearHistory();
					        }
					        break;
				        case LoggedIn:
					        loadProgresses();
				        default:
					        break;
			        }
		        }, DPLog::e);
	}

	@Override
	public void saveProgress(VideoItem item, long progressInSec) {
		if (!UrlUtilsKt.hasCorrectUrl(item)) return;

		long duration = item.getDuration() / 1000;
		if (duration < MINIMAL_DURATION_FOR_TRACK_IN_SEC) return;

		// The local copy is updated before the network call, so getProgressState shows the new
		// position at once, even offline.
		saveLocally(item, progressInSec);

		if (isLoggedIn()) {
			mCyteroApi.sendProgressInfo(AppUtil.getSource(context),
					getMicrosite(), item.getVideoType(),
					item.getUid(), new ProgressInfoRequest(progressInSec))
					.subscribeOn(Schedulers.io())
					.subscribe((response) -> loadProgresses(), DPLog::e);
		}
	}

	/**
	 * Creates the record if none is held, so getProgressStatesList with createIfMissing set never
	 * returns null here. When finished, the stored progress is reset to 0 so playback later starts
	 * from the beginning.
	 */
	private void saveLocally(VideoItem item, long progressInSec) {
		if (historyProgress == null) historyProgress = new HistoryProgress();

		List<ProgressState> progressStatesList = getProgressStatesList(item, true);

		IProgressState progressState = findState(item.getUid(), progressStatesList);
		if (progressState != null)
			progressState.setProgressInSec(progressInSec);
		else {
			progressState = new ProgressState(item.getUid(), progressInSec);
			progressStatesList.add((ProgressState) progressState);
		}

		if (item.isEpisode()) {
			// Runs before the episode's own finished flag is set; it computes finished on its own
			// from the same 60 s rule.
			refreshSeriesStateByEpisode(item, progressInSec);
		}

		boolean finished = progressInSec > ((item.getDuration() / 1000) - TIME_PERIOD_TO_FINISH_IN_SEC);
		progressState.setFinished(finished);
		if (finished) {
			progressState.setProgressInSec(0);
		}
	}

	/**
	 * Keeps one series entry keyed by seriesId that points at the episode to resume. If the
	 * episode is not finished, the entry takes this episode and its position. If it is finished
	 * and the series is in the cache, the entry moves to the episode that
	 * getSeasonWithPositionByProgress selects, at 0 s. The entry is dropped only when that lookup
	 * returns null. If the series is not cached, the finished episode itself is stored.
	 */
	private void refreshSeriesStateByEpisode(VideoItem item, long progressInSec) {
		if (item.getEpisodeData() != null) {
			String seriesId = item.getEpisodeData().getId();
			boolean finished = progressInSec > ((item.getDuration() / 1000) - TIME_PERIOD_TO_FINISH_IN_SEC);
			// the series state is dropped only when a finished episode has no next episode to continue with
			boolean removeSeriesState = false;
			if (item.getEpisodeData() != null &&
					item.getEpisodeData().getSeriesUid() != null) {
				VideoItem series = cacheRepository.getItemByUid(item.getEpisodeData().getSeriesUid());
				if (finished && series != null) {
					removeSeriesState = true;
					Pair<VideoItem[], Integer> seasonWithPosition = series.getSeasonWithPositionByProgress(cacheRepository.getSeriesEpisodes(item.getEpisodeData().getSeriesUid()), item.getUid(), true);
					if (seasonWithPosition != null) {
						VideoItem[] episodes = seasonWithPosition.getFirst();
						int currentEpisodePosition = seasonWithPosition.getSecond();
						// The returned pair is a season's episode array and an index into it; its
						// uid becomes the series entry's id below.
						item = episodes[currentEpisodePosition];
						progressInSec = 0;
						removeSeriesState = false;
					}
				}
			}

			if (historyProgress.getSeries() == null)
				historyProgress.setSeries(new ArrayList<>());

			SeriesProgressState seriesProgressState = (SeriesProgressState) findState(seriesId, historyProgress.getSeries());
			if (removeSeriesState) {
				if (seriesProgressState != null) {
					historyProgress.getSeries().remove(seriesProgressState);
				}
			} else {
				if (seriesProgressState == null) {
					seriesProgressState = new SeriesProgressState(item.getUid(), progressInSec, seriesId);
					historyProgress.getSeries().add(seriesProgressState);
				} else {
					seriesProgressState.setId(item.getUid());
					seriesProgressState.setProgressInSec(progressInSec);
					seriesProgressState.setFinished(false);
				}
			}
		}
	}

	@Override
	public void loadProgresses() {
		// Does nothing when logged out, so a guest keeps only the local record.
		if (isLoggedIn()) {
			mCyteroApi.getHistoryProgress(getMicrosite())
					.subscribeOn(Schedulers.io())
					.subscribe(this::setProgress, DPLog::e);
		}
	}

	private boolean isLoggedIn() {
		// Either session source counts as logged in.
		return Session.getInstance().isLoggedIn() || UserData.getInstance(context).isLoggedIn();

	}

	@Override
	public void setProgress(HistoryProgress historyProgress) {
		this.historyProgress = historyProgress;
	}

	/**
	 * The item kind is checked in this order: movie, live event, episode, then everything else as
	 * a plain video. With createIfMissing false, a missing list comes back as null.
	 */
	private List<ProgressState> getProgressStatesList(VideoItem item, boolean createIfMissing) {
		List<ProgressState> list = null;
		if (historyProgress != null) {
			if (item.isMovie()) {
				if (historyProgress.getMovies() == null && createIfMissing) {
					historyProgress.setMovies(new ArrayList<>());
				}

				list = historyProgress.getMovies();
			} else if (item.isLiveEvent()) {
				if (historyProgress.getLiveChannels() == null && createIfMissing) {
					historyProgress.setLiveChannels(new ArrayList<>());
				}

				list = historyProgress.getLiveChannels();
			} else if (item.isEpisode()) {
				if (historyProgress.getEpisodes() == null && createIfMissing) {
					historyProgress.setEpisodes(new ArrayList<>());
				}

				list = historyProgress.getEpisodes();
			} else {
				if (historyProgress.getVideos() == null && createIfMissing) {
					historyProgress.setVideos(new ArrayList<>());
				}
				list = historyProgress.getVideos();
			}
		}

		return list;
	}

	/**
	 * The lookup branches are not the same as in getProgressStatesList. A movie or other item that
	 * has a series, and a series itself, is looked up in the series list by getId rather than
	 * getUid.
	 */
	@Override
	public IProgressState getProgressState(VideoItem item) {
		IProgressState progressState = null;
		if (historyProgress != null) {
			if (!item.hasSeries() && item.isMovie()) {
				progressState = findState(item.getUid(), historyProgress.getMovies());
			} else if (item.isLiveEvent()) {
				progressState = findState(item.getUid(), historyProgress.getLiveChannels());
			} else if (item.isEpisode()) {
				progressState = findState(item.getUid(), historyProgress.getEpisodes());
			} else if (!item.isSeries() && !item.hasSeries()) {
				progressState = findState(item.getUid(), historyProgress.getVideos());
			} else {
				progressState = findState(item.getId(), historyProgress.getSeries());
			}
		}
		return progressState;
	}

	/**
	 * Returns the first state whose search id equals uid. A null list, null entries and null
	 * search ids are skipped, giving null when nothing matches.
	 */
	private IProgressState findState(String uid, List<? extends IProgressState> list) {
		if (list != null) {
			for (IProgressState state : list) {
				if (state != null) {
					String searchId = state.getSearchId();
					if (searchId != null && searchId.equals(uid)) {
						return state;
					}
				}
			}
		}

		return null;
	}

	@Override
	public void clearHistory() {
		// Only the in-memory record is dropped; the next local save starts a fresh one.
		historyProgress = null;
	}

	private String getMicrosite() {
		return AppSettings.getMicrosite();
	}
}
