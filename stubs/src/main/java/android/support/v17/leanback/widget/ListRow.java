// Stand-in for leanback's android.support.v17.leanback.widget.ListRow: a header and an adapter of items.
package android.support.v17.leanback.widget;

public class ListRow extends Row {
    private final ObjectAdapter mAdapter;

    public ListRow(HeaderItem header, ObjectAdapter adapter) {
        super(header);
        mAdapter = adapter;
    }

    public final ObjectAdapter getAdapter() {
        return mAdapter;
    }
}
