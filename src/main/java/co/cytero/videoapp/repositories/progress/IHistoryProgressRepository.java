/*
 * Contract for storing, loading and looking up per-item watch progress, with a way to replace or
 * clear the whole history.
 */
package co.cytero.videoapp.repositories.progress;

import co.cytero.core.api.model.VideoItem;
import co.cytero.core.api.model.progress.HistoryProgress;
import co.cytero.core.api.model.progress.IProgressState;

public interface IHistoryProgressRepository {

	void saveProgress(VideoItem item, long progressInSeconds);

	void loadProgresses();

	void setProgress(HistoryProgress historyProgress);

	IProgressState getProgressState(VideoItem item);

	void clearHistory();
}
