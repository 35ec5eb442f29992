// Stand-in for leanback's android.support.v17.leanback.widget.Row: a row with an optional header.
package android.support.v17.leanback.widget;

public class Row {
    private final HeaderItem mHeaderItem;

    public Row() {
        this(null);
    }

    public Row(HeaderItem headerItem) {
        mHeaderItem = headerItem;
    }

    public final HeaderItem getHeaderItem() {
        return mHeaderItem;
    }
}
