// Stand-in for leanback's android.support.v17.leanback.widget.BaseOnItemViewClickedListener.
package android.support.v17.leanback.widget;

public interface BaseOnItemViewClickedListener<T> {
    void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, T row);
}
