/*
 * Lets movie, episode and series progress be read and updated through one type, whatever key each
 * uses for lookup.
 */
package co.cytero.core.api.model.progress;

/**
 * Watch progress of one item. getSearchId() is what the item is looked up by.
 */
public interface IProgressState {

	String getId();

	String getSearchId();

	long getProgressInSec();

	void setProgressInSec(long progressInSec);

	boolean isFinished();

	void setFinished(boolean finished);
}
