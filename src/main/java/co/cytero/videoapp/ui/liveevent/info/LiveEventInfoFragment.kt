/*
 * Shows a live event's thumbnail, title, age, description, state and like/dislike controls, and
 * passes user actions to a presenter built from the fragment's arguments. newInstance stores the
 * two ids in the arguments, createPresenter hands that bundle to LiveEventInfoPresenter, and the
 * presenter pushes data back through the three refresh methods. Views are bound in onCreateView,
 * so the listeners and refresh methods depend on that having run first. The fragment keeps no
 * rating state of its own beyond the two buttons' checked flags.
 */
package co.cytero.videoapp.ui.liveevent.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import co.cytero.videoapp.R
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenteredFragment
import co.cytero.videoapp.ui.util.ViewUtil
import co.cytero.videoapp.ui.view.ImageCheckButton
import co.cytero.videoapp.ui.view.InfoItemView
import co.cytero.videoapp.ui.view.CyteroTextView
import co.cytero.videoapp.util.AppSettings
import co.cytero.videoapp.util.ImageUtil

import com.facebook.drawee.view.SimpleDraweeView

import java.util.Date

class LiveEventInfoFragment : BasePresenteredFragment<MainRouter, ILiveEventInfoPresenter>(),
        ILiveEventInfoView, View.OnClickListener {
    @BindView(R.id.view_liveevent_info_thumbnail)
    lateinit var mThumbnailView: SimpleDraweeView

    @BindView(R.id.view_liveevent_info_title)
    lateinit var mVideoTitleView: TextView

    @BindView(R.id.view_liveevent_info_time_ago)
    lateinit var mTimeAgoView: TextView

    @BindView(R.id.view_liveevent_info_like_btn)
    lateinit var mRateUpView: ImageCheckButton

    @BindView(R.id.view_liveevent_info_dislike_btn)
    lateinit var mRateDownView: ImageCheckButton

    @BindView(R.id.view_liveevent_info_about_item)
    lateinit var mAboutView: InfoItemView

    @BindView(R.id.fake_toolbar)
    lateinit var mLandFakeActionBar: View

    @BindView(R.id.progress)
    lateinit var mProgressView: View

    @BindView(R.id.liveevent_status)
    lateinit var mLiveStatus: CyteroTextView

    @BindView(R.id.btn_play)
    lateinit var mBtnPlay: ImageView

    override fun createPresenter(): ILiveEventInfoPresenter {
        // Throws when the fragment was created without arguments, for example directly instead of
        // through newInstance.
        return LiveEventInfoPresenter(this, arguments ?: throw RuntimeException("Arguments don't passed"))
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_live_event_info, container, false)

        // Binding fills every lateinit view field; reading one before this line throws
        // UninitializedPropertyAccessException.
        ButterKnife.bind(this, view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mBtnPlay.setOnClickListener(this)

        val onTouchListener = View.OnTouchListener { v, _ ->
            if ((v as CompoundButton).isChecked) {
                v.isChecked = false
                presenter.changeRateStatus(false, true)
                return@OnTouchListener true
            }

            false
        }

        // In the kids-restricted app both rating buttons are hidden, though their listeners below
        // are still attached.
        if (AppSettings.isKidsRestrictedApplication()) {
            mRateUpView.visibility = View.GONE
            mRateDownView.visibility = View.GONE

        }

        mRateUpView.setOnCheckedChangeListener(
                object : ImageCheckButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(isChecked: Boolean) {
                        // Only changes made while the user is pressing the button reach the
                        // presenter, so if programmatic isChecked writes (refreshRateState, the
                        // sibling reset) fire this listener, they are not reported as new ratings.
                        if (mRateUpView.isPressed) {
                            presenter.changeRateStatus(isChecked, true)
                            // Checking one button clears the other so at most one stays checked;
                            // unchecking leaves the other as it is.
                            if (isChecked) {
                                mRateDownView.isChecked = false
                            }
                        }
                    }
                })

        mRateDownView
                .setOnCheckedChangeListener(object : ImageCheckButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(isChecked:Boolean) {
                        if (mRateDownView.isPressed) {
                            // The second argument is false for the dislike button and true for the
                            // like button above.
                            presenter.changeRateStatus(isChecked, false)
                            if (isChecked) {
                                mRateUpView.isChecked = false
                            }
                        }
                    }
                })
    }

    override fun onClick(v: View) {
        // Only the play button has this fragment as its click listener, so no other id is expected
        // here.
        when (v.id) {
            R.id.btn_play -> {
                presenter.onPlayClicked()
            }
        }
    }

    override fun refreshEventState(eventState: String, showPlayBtn: Boolean) {
        // GONE also removes the button's space from the layout.
        mBtnPlay.visibility = if (showPlayBtn) View.VISIBLE else View.GONE
        mLiveStatus.text = eventState
    }

    override fun refreshInfo(thumbnail: String?, title: String?,
                             description: String?, creationDate: Date?) {
        ImageUtil.builder().apply {
            setView(mThumbnailView)
            setRawUrl(thumbnail)
            setLogSubject("video info thumbnail")
            setTransformationType(ImageUtil.Builder.TransformationType.CENTER_CROP)
        }.show()
        ViewUtil.showHtmlText(mVideoTitleView, title)
        ViewUtil.bindTimeAgo(creationDate, mTimeAgoView, resources)

        // A null or empty description hides the about item, and this method never sets it back to
        // VISIBLE.
        if (!description.isNullOrEmpty())
            mAboutView.setDescription(description)
        else
            mAboutView.visibility = View.GONE
    }

    override fun refreshRateState(rated: Boolean, liked: Boolean) {
        // For example rated=true, liked=false checks only dislike, while rated=false unchecks both
        // whatever liked is.
        mRateUpView.isChecked = rated and liked
        mRateDownView.isChecked = rated and !liked
    }

    companion object {

        @JvmStatic
        fun newInstance(channelUid: String, videoItemUid: String): LiveEventInfoFragment {
            return LiveEventInfoFragment().apply {
                arguments = Bundle().also {
                    it.putString("KEY_CHANNEL_UID", channelUid)
                    it.putString("KEY_VIDEO_ITEM_UID", videoItemUid)
                }
            }
        }
    }

}
