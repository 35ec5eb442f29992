// Stand-in for leanback's android.support.v17.leanback.widget.ListRowPresenter: the header over a
// horizontal strip of the row's items, each made by its presenter; a click on an item goes to the row's
// click listener.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ListRowPresenter extends RowPresenter {

    public static class ViewHolder extends RowPresenter.ViewHolder {
        final TextView mHeader;
        final LinearLayout mItems;
        final List<Presenter.ViewHolder> mItemHolders = new ArrayList<>();
        ListRow mRow;
        ObjectAdapter.DataObserver mObserver;

        ViewHolder(View view, TextView header, LinearLayout items) {
            super(view);
            mHeader = header;
            mItems = items;
        }
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView header = new TextView(context);
        header.setTextSize(20);
        root.addView(header);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        LinearLayout items = new LinearLayout(context);
        scroll.addView(items);
        root.addView(scroll);
        return new ViewHolder(root, header, items);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);
        final ViewHolder holder = (ViewHolder) vh;
        holder.mRow = (ListRow) item;
        HeaderItem header = holder.mRow.getHeaderItem();
        holder.mHeader.setText(header != null ? header.getName() : null);
        holder.mHeader.setVisibility(header != null && getHeaderPresenter() != null ? View.VISIBLE : View.GONE);
        holder.mObserver = new ObjectAdapter.DataObserver() {
            @Override
            public void onChanged() {
                bindItems(holder);
            }
        };
        holder.mRow.getAdapter().registerObserver(holder.mObserver);
        bindItems(holder);
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder vh) {
        ViewHolder holder = (ViewHolder) vh;
        holder.mRow.getAdapter().unregisterObserver(holder.mObserver);
        unbindItems(holder);
        holder.mRow = null;
        super.onUnbindRowViewHolder(vh);
    }

    /**
     * Every change rebuilds all item views, with no reuse and no item-range updates; leanback's
     * ListRowPresenter binds items through a HorizontalGridView that recycles views.
     */
    @SuppressWarnings("unchecked")
    private void bindItems(final ViewHolder holder) {
        unbindItems(holder);
        ObjectAdapter adapter = holder.mRow.getAdapter();
        for (int i = 0; i < adapter.size(); i++) {
            final Object item = adapter.get(i);
            Presenter presenter = adapter.getPresenter(item);
            final Presenter.ViewHolder itemHolder = presenter.onCreateViewHolder(holder.mItems);
            presenter.onBindViewHolder(itemHolder, item);
            itemHolder.view.setFocusable(true);
            itemHolder.view.setOnClickListener(v -> {
                BaseOnItemViewClickedListener listener = holder.getOnItemViewClickedListener();
                if (listener != null) listener.onItemClicked(itemHolder, item, holder, holder.mRow);
            });
            holder.mItems.addView(itemHolder.view);
            holder.mItemHolders.add(itemHolder);
        }
    }

    private void unbindItems(ViewHolder holder) {
        ObjectAdapter adapter = holder.mRow.getAdapter();
        for (Presenter.ViewHolder itemHolder : holder.mItemHolders) {
            adapter.getPresenter(null).onUnbindViewHolder(itemHolder);
        }
        holder.mItemHolders.clear();
        holder.mItems.removeAllViews();
    }
}
