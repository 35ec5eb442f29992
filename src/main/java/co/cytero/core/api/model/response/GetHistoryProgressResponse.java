package co.cytero.core.api.model.response;

import co.cytero.core.api.model.progress.HistoryProgress;

/**
 * The history-progress answer is a HistoryProgress itself.
 */
public class GetHistoryProgressResponse extends HistoryProgress {
}
