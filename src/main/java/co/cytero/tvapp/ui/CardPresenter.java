/*
 * Lays out one leanback card per VideoItem: it inflates the card layout, and on bind fills in the
 * title and picture.
 */
package co.cytero.tvapp.ui;

import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import co.cytero.core.api.model.VideoItem;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.CyteroImageView;

/**
 * A card with the item's picture (the poster for movies and series) and its title.
 */
public class CardPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because the leanback row adds the card view itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The rows using this presenter hold only VideoItems; any other item type would throw
        // here.
        VideoItem video = (VideoItem) item;
        ((TextView) viewHolder.view.findViewById(R.id.tv_card_title)).setText(video.getTitle());
        CyteroImageView image = viewHolder.view.findViewById(R.id.tv_card_image);
        // Movies and series show their poster, and every other kind shows its thumbnail.
        image.showImage(video.isMovie() || video.isSeries() ? video.getMoviePoster() : video.getThumb());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
