// Stand-in for leanback's android.support.v17.leanback.widget.AbstractDetailsDescriptionPresenter: a
// title over a subtitle, filled by the subclass.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class AbstractDetailsDescriptionPresenter extends Presenter {

    /**
     * Holds only a title and a subtitle; leanback's holder also has a body text, returned by
     * getBody.
     */
    public static class ViewHolder extends Presenter.ViewHolder {
        private final TextView mTitle;
        private final TextView mSubtitle;

        public ViewHolder(View view, TextView title, TextView subtitle) {
            super(view);
            mTitle = title;
            mSubtitle = subtitle;
        }

        public TextView getTitle() {
            return mTitle;
        }

        public TextView getSubtitle() {
            return mSubtitle;
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setTextSize(22);
        TextView subtitle = new TextView(context);
        subtitle.setMaxLines(2);
        root.addView(title);
        root.addView(subtitle);
        return new ViewHolder(root, title, subtitle);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        onBindDescription((ViewHolder) viewHolder, item);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    protected abstract void onBindDescription(ViewHolder vh, Object item);
}
