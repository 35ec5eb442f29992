// Stand-in for leanback's android.support.v17.leanback.app.RowsSupportFragment: a vertical, scrolling
// list of the adapter's rows, each made by its presenter; clicks go to the fragment's listener.
package android.support.v17.leanback.app;

import android.os.Bundle;
import android.support.v17.leanback.widget.BaseOnItemViewClickedListener;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RowsSupportFragment extends Fragment {
    private final List<Presenter> mPresenters = new ArrayList<>();
    private final List<Presenter.ViewHolder> mViewHolders = new ArrayList<>();
    private final ObjectAdapter.DataObserver mObserver = new ObjectAdapter.DataObserver() {
        @Override
        public void onChanged() {
            bindRows();
        }
    };
    private ObjectAdapter mAdapter;
    private BaseOnItemViewClickedListener mOnItemViewClickedListener;
    private LinearLayout mRows;

    public void setAdapter(ObjectAdapter adapter) {
        if (mAdapter != null) mAdapter.unregisterObserver(mObserver);
        mAdapter = adapter;
        if (adapter != null) adapter.registerObserver(mObserver);
        bindRows();
    }

    public final ObjectAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnItemViewClickedListener(BaseOnItemViewClickedListener listener) {
        mOnItemViewClickedListener = listener;
        bindRows();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A ScrollView holding a LinearLayout stands in for leanback's VerticalGridView, so every
        // row view exists at once instead of being created and recycled as rows scroll into sight.
        ScrollView scroll = new ScrollView(inflater.getContext());
        mRows = new LinearLayout(inflater.getContext());
        mRows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mRows);
        bindRows();
        return scroll;
    }

    @Override
    public void onDestroyView() {
        unbindRows();
        mRows = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) mAdapter.unregisterObserver(mObserver);
        super.onDestroy();
    }

    /**
     * Any change to the adapter or listener tears down and rebuilds every row in this stub, where
     * leanback updates only the rows that changed.
     */
    private void bindRows() {
        if (mRows == null) return;
        unbindRows();
        if (mAdapter == null) return;
        for (int i = 0; i < mAdapter.size(); i++) {
            Object row = mAdapter.get(i);
            Presenter presenter = mAdapter.getPresenter(row);
            Presenter.ViewHolder vh = presenter.onCreateViewHolder(mRows);
            if (vh instanceof RowPresenter.ViewHolder) {
                ((RowPresenter.ViewHolder) vh).setOnItemViewClickedListener(mOnItemViewClickedListener);
            }
            mRows.addView(vh.view);
            presenter.onBindViewHolder(vh, row);
            mPresenters.add(presenter);
            mViewHolders.add(vh);
        }
    }

    private void unbindRows() {
        for (int i = 0; i < mViewHolders.size(); i++) mPresenters.get(i).onUnbindViewHolder(mViewHolders.get(i));
        mPresenters.clear();
        mViewHolders.clear();
        if (mRows != null) mRows.removeAllViews();
    }
}
