// Stand-in for leanback's android.support.v17.leanback.widget.RowPresenter: presents a whole row; its
// view holder carries the click listener the hosting fragment sets.
package android.support.v17.leanback.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class RowPresenter extends Presenter {

    public static class ViewHolder extends Presenter.ViewHolder {
        private BaseOnItemViewClickedListener mOnItemViewClickedListener;

        public ViewHolder(View view) {
            super(view);
        }

        public final BaseOnItemViewClickedListener getOnItemViewClickedListener() {
            return mOnItemViewClickedListener;
        }

        public final void setOnItemViewClickedListener(BaseOnItemViewClickedListener listener) {
            mOnItemViewClickedListener = listener;
        }

        public void setOnKeyListener(View.OnKeyListener keyListener) {
            view.setOnKeyListener(keyListener);
        }
    }

    private RowHeaderPresenter mHeaderPresenter = new RowHeaderPresenter();

    public final void setHeaderPresenter(RowHeaderPresenter headerPresenter) {
        mHeaderPresenter = headerPresenter;
    }

    public final RowHeaderPresenter getHeaderPresenter() {
        return mHeaderPresenter;
    }

    /** Rows are never dimmed here, so there is no effect to switch. */
    public final void setSelectEffectEnabled(boolean enabled) {
    }

    protected abstract ViewHolder createRowViewHolder(ViewGroup parent);

    /**
     * Empty here, while leanback's base method records the bound row and binds its header.
     */
    protected void onBindRowViewHolder(ViewHolder vh, Object item) {
    }

    protected void onUnbindRowViewHolder(ViewHolder vh) {
    }

    protected void onSelectLevelChanged(ViewHolder vh) {
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createRowViewHolder(parent);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        onBindRowViewHolder((ViewHolder) viewHolder, item);
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        onUnbindRowViewHolder((ViewHolder) viewHolder);
    }
}
