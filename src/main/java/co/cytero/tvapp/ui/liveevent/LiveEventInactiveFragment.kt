/*
 * Shows a live event that has not started yet: a poster, title, description, a state label with an
 * optional countdown subtitle, and a pre-order button. The fragment acts as a passive view.
 * LiveEventInactivePresenter is built from the fragment's arguments and drives every text and
 * visibility change through the ILiveEventInactiveView callbacks, while pre-order and toolbar
 * share clicks are passed back to it. Create the fragment with newInstance so the arguments bundle
 * exists.
 */
package co.cytero.tvapp.ui.liveevent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import co.cytero.videoapp.R
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenteredFragment
import co.cytero.videoapp.ui.liveevent.inactive.ILiveEventInactivePresenter
import co.cytero.videoapp.ui.liveevent.inactive.ILiveEventInactiveView
import co.cytero.videoapp.ui.liveevent.inactive.LiveEventInactivePresenter
import co.cytero.videoapp.ui.view.CyteroButton
import co.cytero.videoapp.ui.view.CyteroImageView
import co.cytero.videoapp.util.AnimUtil

class LiveEventInactiveFragment : BasePresenteredFragment<MainRouter, ILiveEventInactivePresenter>(), ILiveEventInactiveView {

    @BindView(R.id.tv_title)
    lateinit var mTitle: TextView

    @BindView(R.id.tv_description)
    lateinit var mDescription: TextView

    @BindView(R.id.tv_event_state)
    lateinit var mEventState: TextView

    @BindView(R.id.poster)
    lateinit var mPoster: CyteroImageView

    @BindView(R.id.btn_pre_order)
    lateinit var mPreOrder: CyteroButton

    @BindView(R.id.subtitle)
    lateinit var mSubtitle: TextView

    @OnClick(R.id.btn_pre_order)
    fun onPreOrderClick() {
        presenter.onPreOrderClick()
    }

    override fun createPresenter(): ILiveEventInactivePresenter {
        // A fragment created without newInstance has no arguments bundle and fails here with a
        // RuntimeException instead of getting a presenter.
        return LiveEventInactivePresenter(this, arguments ?: throw RuntimeException("Arguments don't passed"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.tv_live_event_inactive, container, false)
        // The lateinit views are assigned only by this bind call, so any view callback that runs
        // before onCreateView throws an uninitialized property error.
        ButterKnife.bind(this, rootView)

        return rootView
    }

    override fun refreshEventState(eventState: String, timeToEventVisibility: Boolean) {
        mEventState.text = eventState
        // INVISIBLE, unlike GONE, keeps the subtitle's space in the layout, so neighbouring views
        // do not move when the countdown is toggled.
        mSubtitle.visibility = if (timeToEventVisibility) View.VISIBLE else View.INVISIBLE
    }

    override fun refreshInfo(thumbnail: String?, title: String?, description: String?) {
        mPoster.showImage(thumbnail)
        mTitle.text = title
        mDescription.text = description
    }

    override fun hidePreOrderButton() {
        // Hiding is immediate, while showPreOrderButton fades the button in through AnimUtil.
        mPreOrder.visibility = View.GONE
    }

    override fun showPreOrderButton() {
        AnimUtil.showWithFade(mPreOrder)
    }

    override fun showDescription() {
        mDescription.visibility = View.VISIBLE
    }

    override fun hideDescription() {
        mDescription.visibility = View.GONE
    }

    override fun refreshTimer(toEventTime: String?) {
        mSubtitle.text = toEventTime
    }

    override fun onToolbarViewClicked(viewId: Int) {
        super.onToolbarViewClicked(viewId)

        // Only the share button is handled here; other toolbar ids reach only the base
        // implementation.
        if (viewId == R.id.btn_share) {
            presenter.onShareClicked(this)
        }
    }

    companion object {

        @JvmStatic fun newInstance(channelUid: String, videoItemUid: String): LiveEventInactiveFragment {
            val fragment = LiveEventInactiveFragment()
            fragment.arguments = Bundle()
            fragment.arguments?.putString("KEY_CHANNEL_UID", channelUid)
            fragment.arguments?.putString("KEY_VIDEO_ITEM_UID", videoItemUid)
            return fragment
        }
    }
}
