/*
 * Abstract guide-row holder. Subclasses render one item of type T on full binds and on
 * payload-only updates, and react when the row is attached to or detached from the window.
 */
package co.cytero.videoapp.ui.adapter.epg.channels;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * A row of the program guide showing one item of type T. The adapter passes on binds, payload
 * binds and window attach/detach.
 */
public abstract class EpgRowViewHolder<T> extends RecyclerView.ViewHolder {

    public EpgRowViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item, int position);

    public abstract void bindPayloads(T item, int position, List<?> payloads);

    public abstract void onViewAttached();

    public abstract void onViewDetached();
}
