// Stand-in for leanback's android.support.v17.leanback.app.SearchSupportFragment: a query box over
// the rows of the result provider's adapter; every change of the text and the search key go to the
// provider.
package android.support.v17.leanback.app;

import android.os.Bundle;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Extends RowsSupportFragment, so the result rows are this fragment's own; leanback's
 * SearchSupportFragment extends Fragment and puts a child RowsSupportFragment under a SearchBar.
 */
public class SearchSupportFragment extends RowsSupportFragment {

    public interface SearchResultProvider {
        ObjectAdapter getResultsAdapter();

        boolean onQueryTextChange(String newQuery);

        boolean onQueryTextSubmit(String query);
    }

    private SearchResultProvider mProvider;

    public void setSearchResultProvider(SearchResultProvider searchResultProvider) {
        mProvider = searchResultProvider;
        setAdapter(searchResultProvider.getResultsAdapter());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        EditText query = new EditText(inflater.getContext());
        query.setHint("Search");
        query.setSingleLine();
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mProvider != null) mProvider.onQueryTextChange(s.toString());
            }
        });
        query.setOnEditorActionListener((v, actionId, event) ->
                mProvider != null && mProvider.onQueryTextSubmit(v.getText().toString()));
        root.addView(query);
        root.addView(super.onCreateView(inflater, root, savedInstanceState));
        return root;
    }
}
