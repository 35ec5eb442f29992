/*
 * Base for video list cells that show a thumbnail and a title, both bound by ButterKnife in the
 * constructor. A thumbnail click goes to this holder's onClick. A title click opens video info
 * only when hasVideoInfo is set. loadPreview picks the image URL that the thumbnail displays.
 */
package co.cytero.videoapp.ui.adapter.listadapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.util.ViewUtil;
import co.cytero.videoapp.ui.view.CyteroImageView;

public abstract class BaseVideoViewHolder extends AbstractVideoViewHolder implements View.OnClickListener {
    @BindView(R.id.thumbnail)
    protected CyteroImageView mThumbView;
    @BindView(R.id.title)
    protected TextView mTitleView;

    protected int mIndex;
    protected final Channel mChannel;

    public BaseVideoViewHolder(final View view, final Channel channel, final boolean hasVideoInfo) {
        super(view);
        ButterKnife.bind(this, view);
        mChannel = channel;

        mThumbView.setOnClickListener(this);
        if (hasVideoInfo) {
            mTitleView.setOnClickListener(v -> onVideoInfoClick());
        } else {
            // Without video info, all of the title's compound drawables are cleared, so the title
            // shows no icon.
            mTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void setTitleText(String title) {
        ViewUtil.showHtmlText(mTitleView, title);
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public void loadPreview(final VideoItem video, String logSubject) {
        // A null video leaves the thumbnail as it was.
        if (video != null) {
            String previewUrl;
            String moviePoster = video.getMoviePoster();
            // For the "recentAll" channel type the thumbnail is used even when a poster exists.
            boolean recentAll = "recentAll".equals(mChannel.type);
            // For example, on an ordinary channel a non-empty poster wins, while an empty poster,
            // or any video on a "recentAll" channel, falls back to getThumb().
            if (TextUtils.isEmpty(moviePoster) || recentAll) {
                previewUrl = video.getThumb();
            } else {
                previewUrl = moviePoster;
            }

            mThumbView.setLogSubject(logSubject);
            mThumbView.showImage(previewUrl);
        }
    }

    protected abstract void onVideoInfoClick();
}
