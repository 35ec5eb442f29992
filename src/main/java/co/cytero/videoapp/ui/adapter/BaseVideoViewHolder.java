/*
 * Base row holder for video lists. It binds a thumbnail and a title and sends thumbnail clicks to
 * this holder's onClick, which a subclass must supply. When the info drawable is shown, title
 * clicks go to onVideoInfoClick; otherwise the drawable is removed and the title gets no listener.
 */
package co.cytero.videoapp.ui.adapter;

import android.support.v7.widget.RecyclerView;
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

public abstract class BaseVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	@BindView(R.id.thumb_image)
	protected CyteroImageView mThumbView;
	@BindView(R.id.title_text_view)
	protected TextView mTitleView;

	protected final Channel mChannel;
	/**
	 * Stored by setIndex for subclasses; this class never reads it.
	 */
	protected int mIndex;

	public BaseVideoViewHolder(View v, Channel channel, boolean isShowInfoDrawable) {
		super(v);
		ButterKnife.bind(this, v);
		mChannel = channel;
		mThumbView.setOnClickListener(this);

		if (isShowInfoDrawable)
			mTitleView.setOnClickListener(view -> onVideoInfoClick());
		else {
			// Passing 0 for all four sides removes any compound drawable set on the title view.
			mTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	public void setTitleText(String title) {
		ViewUtil.showHtmlText(mTitleView, title);
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	protected abstract void onVideoInfoClick();

	/**
	 * Picks the first non-empty image of poster, movie poster, then thumb; if all are empty, the
	 * last one is passed on as is. A null item leaves the previous image in place.
	 */
	public void loadPreview(VideoItem item, String logSubject) {
		if (item != null) {
			String url = item.getPoster();
			if (TextUtils.isEmpty(url)) url = item.getMoviePoster();
			if (TextUtils.isEmpty(url)) url = item.getThumb();
			mThumbView.setLogSubject(logSubject);
			mThumbView.showImage(url);
		}
	}
}
