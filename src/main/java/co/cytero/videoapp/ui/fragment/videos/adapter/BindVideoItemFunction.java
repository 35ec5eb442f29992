/*
 * A deferred callback: made with a holder and the position that holder showed, then given the
 * loaded video data, which it drops if the holder has since moved to another row.
 */
package co.cytero.videoapp.ui.fragment.videos.adapter;

import co.cytero.core.api.model.VideoItem;
import co.cytero.videoapp.ui.util.ViewUtil;

/**
 * Shows freshly loaded video info on the holder it was requested for, if that holder still shows
 * the same position.
 */
public abstract class BindVideoItemFunction implements IBindVideoItemFunction {
    private final int mPosition;
    private final VideoViewHolder mHolder;

    public BindVideoItemFunction(int position, VideoViewHolder holder) {
        mPosition = position;
        mHolder = holder;
    }

    protected abstract boolean isLandscape();

    @Override
    public void bind(VideoItem videoItem) {
        // A null holder, or a position changed by recycling, discards the result.
        if (mHolder == null || mHolder.getAdapterPosition() != mPosition) {
            return;
        }
        // Landscape hides the row title; the landscape controls show the info instead.
        if (!isLandscape()) {
            ViewUtil.showHtmlText(mHolder.title, videoItem.getTitle());
        }
        mHolder.refreshByOrientation(videoItem.isLiveEvent());
    }
}
