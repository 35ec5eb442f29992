// Stand-in for leanback's android.support.v17.leanback.widget.RowHeaderPresenter: its presence on a
// RowPresenter shows the row's header.
package android.support.v17.leanback.widget;

/**
 * Empty here; leanback's RowHeaderPresenter is a Presenter that creates and binds the row header
 * views.
 */
public class RowHeaderPresenter {
}
