// Stand-in for leanback's android.support.v17.leanback.widget.ObjectAdapter: items with one presenter,
// observed for changes.
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectAdapter {

    public static abstract class DataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }
    }

    private final List<DataObserver> mObservers = new ArrayList<>();
    private final Presenter mPresenter;

    public ObjectAdapter() {
        this(null);
    }

    public ObjectAdapter(Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * The item is ignored and the one presenter is returned; leanback's ObjectAdapter asks its
     * PresenterSelector, which may choose by item.
     */
    public final Presenter getPresenter(Object item) {
        return mPresenter;
    }

    public abstract int size();

    public abstract Object get(int position);

    public final void registerObserver(DataObserver observer) {
        mObservers.add(observer);
    }

    public final void unregisterObserver(DataObserver observer) {
        mObservers.remove(observer);
    }

    protected final void notifyChanged() {
        for (DataObserver observer : new ArrayList<>(mObservers)) observer.onChanged();
    }

    protected final void notifyItemRangeChanged(int positionStart, int itemCount) {
        for (DataObserver observer : new ArrayList<>(mObservers)) observer.onItemRangeChanged(positionStart, itemCount);
    }
}
