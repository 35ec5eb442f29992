/*
 * Binds the channel's videos, which AbstractVideosAdapter supplies by position, into grid cells
 * and passes taps to an optional listener. clearCallbacks drops the listener, after which taps are
 * ignored.
 */
package co.cytero.videoapp.ui.fragment.channeldetails;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.adapter.listadapter.AbstractVideoViewHolder;
import co.cytero.videoapp.ui.adapter.listadapter.AbstractVideosAdapter;
import co.cytero.videoapp.ui.util.ViewUtil;
import co.cytero.videoapp.ui.view.CyteroImageView;

/**
 * The grid cells of a channel's videos: poster (or thumbnail) and title; a tap reports the cell.
 */
public class VideosAdapter extends AbstractVideosAdapter<VideosAdapter.VideoHolder> {

    public interface OnVideoClickListener {
        void onVideoClick(int position, VideoItem video);
    }

    private OnVideoClickListener mListener;

    public VideosAdapter(Channel channel, OnVideoClickListener listener) {
        super(channel);
        mListener = listener;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_channel_details_video, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        VideoItem video = getItem(position);
        String poster = video.getMoviePoster();
        // Tags the image's load logging with the bound cell position.
        holder.mThumb.setLogSubject("channel details [" + position + "] preview");
        // TextUtils.isEmpty treats null and empty alike, so either falls back to the thumbnail.
        holder.mThumb.showImage(TextUtils.isEmpty(poster) ? video.getThumb() : poster);
        ViewUtil.showHtmlText(holder.mTitle, video.getTitle());
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time rather than captured at bind, so inserts or removals since binding
            // still report the right item; -1 is RecyclerView.NO_POSITION, for which the tap is
            // dropped.
            int index = holder.getAdapterPosition();
            if (mListener != null && index != -1) {
                mListener.onVideoClick(index, getItem(index));
            }
        });
    }

    public void clearCallbacks() {
        mListener = null;
    }

    /**
     * Looks up both views once per holder rather than on every bind.
     */
    static class VideoHolder extends AbstractVideoViewHolder {
        final CyteroImageView mThumb;
        final TextView mTitle;

        VideoHolder(View view) {
            super(view);
            mThumb = view.findViewById(R.id.thumb_image);
            mTitle = view.findViewById(R.id.title_text_view);
        }
    }
}
