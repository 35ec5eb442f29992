// Stand-in for leanback's android.support.v17.leanback.widget.ArrayObjectAdapter: an ObjectAdapter
// over a list.
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ArrayObjectAdapter extends ObjectAdapter {
    private final List<Object> mItems = new ArrayList<>();

    public ArrayObjectAdapter() {
    }

    public ArrayObjectAdapter(Presenter presenter) {
        super(presenter);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public Object get(int position) {
        return mItems.get(position);
    }

    public int indexOf(Object item) {
        return mItems.indexOf(item);
    }

    public void add(Object item) {
        mItems.add(item);
        // Reports a whole change, not leanback's one-item insertion, so observers rebuild every
        // item.
        notifyChanged();
    }

    public void addAll(int index, Collection<?> items) {
        mItems.addAll(index, items);
        notifyChanged();
    }

    public void clear() {
        mItems.clear();
        notifyChanged();
    }

    public void notifyArrayItemRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart, itemCount);
    }
}
