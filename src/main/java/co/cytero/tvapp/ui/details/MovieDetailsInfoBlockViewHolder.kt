/*
 * Binds one details block for a VideoItem. ButterKnife wires the fields in init. bind then writes
 * the title, genres, year, rating, duration, description, credits and poster, and hides each empty
 * field together with its label through refreshField. It also picks the play button's text and
 * visibility from the progress state and the series flags, and sends button clicks to the
 * item-click listener registered on the row.
 */
package co.cytero.tvapp.ui.details

import android.support.v17.leanback.widget.RowPresenter
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import co.cytero.core.api.model.progress.IProgressState
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroImageView

class MovieDetailsInfoBlockViewHolder(view: View): RowPresenter.ViewHolder(view) {

    @BindView(R.id.btn_start)
    lateinit var mBtnPlay: Button

    @BindView(R.id.tv_name)
    lateinit var  mName: TextView

    @BindView(R.id.tv_description)
    lateinit var mDescription: TextView

    @BindView(R.id.tv_star)
    lateinit var mStarring: TextView

    @BindView(R.id.lb_star)
    lateinit var mStarringLabel: TextView

    @BindView(R.id.tv_director)
    lateinit var mDirectedBy: TextView

    @BindView(R.id.lb_director)
    lateinit var mDirectedByLabel: TextView

    @BindView(R.id.tv_creator)
    lateinit var mCreatedBy: TextView

    @BindView(R.id.lb_creator)
    lateinit var  mCreatedByLabel: TextView

    @BindView(R.id.tv_genre)
    lateinit var mGenre: TextView

    @BindView(R.id.tv_duration)
    lateinit var mDuration: TextView

    @BindView(R.id.tv_rating)
    lateinit var mRating: TextView

    @BindView(R.id.rating_cell)
    lateinit var mRatingCell: View

    @BindView(R.id.poster_iv)
    lateinit var mPoster: CyteroImageView

    @BindView(R.id.tv_year)
    lateinit var mYear: TextView

    init {
        // Binding must happen here, before bind touches any lateinit view field, which would
        // otherwise throw.
        ButterKnife.bind(this, view)
    }

    fun setOnClickListener() {

    }

    fun bind(videoItem: VideoItem, hasAnEpisode: Boolean, progressState: IProgressState?) {

        mName.text = videoItem.title
        val genres = videoItem.movieData?.genres
        // Genres are joined with " | ", so [Drama, Crime] shows "Drama | Crime". Missing movieData
        // gives null, which hides the field.
        val genresStr = genres?.let { TextUtils.join(" | ", genres) }
        refreshField(mGenre, genresStr)
        val year = videoItem.movieData?.let {
            val value = it.releaseYear
            // A releaseYear of zero or less becomes null, so the year view is hidden instead of
            // showing "0".
            if (value > 0) value.toString() else null }
        refreshField(mYear, year)

        val rating = videoItem.movieData?.mpaa
        // A missing MPAA rating hides the whole rating cell, not just its text.
        refreshField(mRating, rating, mRatingCell)

        val duration = videoItem.mContentDetails?.let {
            val value = it.mDurationInSec
            if (value != null && value > 0) {
                // Integer division drops the seconds: 5430 s gives 90 minutes, and 59 s gives 0.
                val mins = value / 60
                view.resources.getString(R.string.movie_duration, mins.toString())
            }
            else null
        }
        refreshField(mDuration, duration)

        refreshField(mDescription, videoItem.description)

        val directors =  videoItem.movieData?.directors
        val directorsStr =  directors?.let { TextUtils.join(", ", directors) }
        refreshField(mDirectedBy, directorsStr, mDirectedByLabel)

        val creators =  videoItem.movieData?.creators
        val creatorsStr =  creators?.let { TextUtils.join(", ", creators) }
        refreshField(mCreatedBy, creatorsStr, mCreatedByLabel)

        val cast = videoItem.movieData?.cast
        val castStr = cast?.let { TextUtils.join(", ", cast) }
        refreshField(mStarring, castStr, mStarringLabel)

        // Series use poster, everything else uses moviePoster.
        val poster = if (videoItem.isSeries) videoItem.poster else videoItem.moviePoster
        mPoster.showImage(poster)

        // Order matters here: an unfinished progress state shows "resume" even for a series, and
        // only a null or finished state falls through to the series check.
        if(progressState!= null && !progressState.isFinished) {
            mBtnPlay.setText(R.string.resume)
        } else if (videoItem.hasSeries) {
            mBtnPlay.setText(R.string.play_series)
        } else {
            mBtnPlay.setText(R.string.play_movie)
        }

        // A series with no episode hides the button; for a non-series the button is always
        // visible.
        mBtnPlay.visibility = if (videoItem.isSeries && !hasAnEpisode) View.GONE else View.VISIBLE
        // The listener is replaced on every bind, so a click reports the VideoItem that is
        // currently bound, with this holder passed as both the item and the row view holder.
        mBtnPlay.setOnClickListener (object: View.OnClickListener {
            override fun onClick(pv: View?) {
                val listener = getOnItemViewClickedListener()
                listener.onItemClicked(this@MovieDetailsInfoBlockViewHolder,
                    mBtnPlay,
                    this@MovieDetailsInfoBlockViewHolder, videoItem)
            }
        })
    }

    /**
     * Null or empty text hides both the value view and its optional label. For example, an empty
     * cast hides the starring label too.
     */
    fun refreshField(valueView: TextView, value: String?, relatedView: View? = null) {
        valueView.text = value
        val visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        valueView.visibility = visibility
        relatedView?.visibility = visibility
    }
}
