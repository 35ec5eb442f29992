/*
 * Shows a live event that is not active yet: a poster, a title, an expandable description, state
 * text, an optional countdown subtitle and a pre-order button. The presenter is built from the
 * fragment arguments. It drives the screen through the refresh, show and hide methods, while the
 * pre-order click and the toolbar share button are passed back to it. Views are bound in
 * onCreateView, so every view method relies on that having run. A landscape-only fake action bar
 * is updated on creation and on each configuration change.
 */
package co.cytero.videoapp.ui.liveevent.inactive

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import at.blogc.android.views.ExpandableTextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import co.cytero.videoapp.R
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenteredFragment
import co.cytero.videoapp.ui.view.CyteroButton
import co.cytero.videoapp.ui.view.CyteroImageView
import co.cytero.videoapp.util.AnimUtil

class LiveEventInactiveFragment : BasePresenteredFragment<MainRouter, ILiveEventInactivePresenter>(), ILiveEventInactiveView {

    @BindView(R.id.fragment_live_event_inactive_state) lateinit var mEventState:TextView
    @BindView(R.id.fragment_live_event_inactive_subtitle) lateinit var mSubtitle: TextView
    @BindView(R.id.fragment_live_event_inactive_poster) lateinit var mPoster: CyteroImageView
    @BindView(R.id.fragment_live_event_inactive_title) lateinit var mTitle:TextView
    @BindView(R.id.fragment_live_event_inactive_description) lateinit var mDescription: ExpandableTextView
    @BindView(R.id.fragment_live_event_inactive_expand) lateinit var mToggleDescription: ImageView
    @BindView(R.id.fragment_live_event_inactive_preorder) lateinit var mPreOrder: CyteroButton

    @BindView(R.id.land_fake_action_bar) lateinit var mLandFakeActionBar: View

    /**
     * Throws when arguments are absent; newInstance always sets them.
     */
    override fun createPresenter(): ILiveEventInactivePresenter {
        val arguments = getArguments() ?: throw RuntimeException("Arguments don't passed")
        return LiveEventInactivePresenter(this, arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root =  inflater.inflate(R.layout.fragment_live_event_inactive, container, false)
        // Binding must come before updateFakeActionBarVisibility, which reads mLandFakeActionBar.
        ButterKnife.bind(this, root)
        updateFakeActionBarVisibility(resources.configuration.orientation)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The icon and content description are chosen from isExpanded as read right after
        // toggle().
        mToggleDescription.setOnClickListener({
            mDescription.toggle()
            if (mDescription.isExpanded) {
                mToggleDescription.setImageResource(R.drawable.ic_expand)
                mToggleDescription.contentDescription = view.resources.getString(R.string.expand)
            } else {
                mToggleDescription.setImageResource(R.drawable.ic_collapse)
                mToggleDescription.contentDescription = view.resources.getString(R.string.collapse)
            }
        })
    }

    @OnClick(R.id.fragment_live_event_inactive_preorder)
    fun onPreOrderClick() = presenter.onPreOrderClick()

    /**
     * The subtitle holds the countdown text set by refreshTimer; showTimer only controls whether
     * it is visible.
     */
    override fun refreshEventState(state: String, showTimer: Boolean) {
        mEventState.text = state
        mSubtitle.visibility = if (showTimer) View.VISIBLE else View.GONE
    }

    override fun refreshInfo(cover: String?, title: String?, description: String?) {
        mPoster.showImage(cover)
        mTitle.text = title
        mDescription.text = description
        // Runs after the text is set because the toggle's visibility depends on the new text's
        // length.
        bindDescription()
    }

    private fun bindDescription() {
        mDescription.setInterpolator(LinearInterpolator())
        // Null text is measured as empty, which gives 0 lines and hides the toggle.
        mToggleDescription.visibility = if (getLineCount(mDescription.text?.toString() ?: "") > 3) View.VISIBLE else View.GONE
    }

    // Estimates the line count by dividing the text width by the screen width
    private fun getLineCount(text:String): Double {
        val paint = Paint()
        val bounds = Rect()

        // Uses the description's text size so the measured width is in the same pixel scale as the
        // rendered text.
        paint.textSize = mDescription.textSize
        // The whole string is measured as one run, so embedded line breaks add no lines.
        paint.getTextBounds(text, 0, text.length, bounds)

        val width = bounds.width().toDouble()
        val resources: Resources = mDescription.resources
        val screenWidthPx = resources.displayMetrics.widthPixels.toDouble()
        // For example, a 2500 px run on a 1080 px screen gives 2.31, which rounds up to 3, so the
        // toggle stays hidden. A 3300 px run gives 3.06, which rounds up to 4, so the toggle is
        // shown.
        return Math.ceil(width/screenWidthPx)
    }

    /**
     * Hiding is immediate, while showing fades the button in through AnimUtil.
     */
    override fun hidePreOrderButton() {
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

    override fun refreshTimer(timeToEventText: String?) {
        mSubtitle.text = timeToEventText
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // The orientation is updated only when a configuration is supplied.
        newConfig?.let {
            updateFakeActionBarVisibility(newConfig.orientation)
        }
        // The poster refresh is posted so it runs after the view's queued work, not during the
        // configuration callback.
        mPoster.post({
            mPoster.refresh()
        })
    }

    private fun updateFakeActionBarVisibility(orientation: Int) {
        // Any orientation other than portrait, including undefined, shows the fake action bar.
        val visibility = if (Configuration.ORIENTATION_PORTRAIT == orientation) View.GONE else View.VISIBLE
        mLandFakeActionBar.visibility = visibility
    }

    override fun onToolbarViewClicked(viewId: Int) {
        super.onToolbarViewClicked(viewId)
        // Only the share button is handled here; other ids get only the base handling.
        when(viewId) {
            R.id.btn_share -> presenter.onShareClicked(this)
        }
    }

    companion object {

        /**
         * Stores both uids under fixed keys in a fresh Bundle, so createPresenter always finds
         * arguments.
         */
        @JvmStatic fun newInstance(channelUid: String, videoItemUid: String): LiveEventInactiveFragment {
            val fragment = LiveEventInactiveFragment()
            fragment.arguments = Bundle()
            fragment.arguments?.putString("KEY_CHANNEL_UID", channelUid)
            fragment.arguments?.putString("KEY_VIDEO_ITEM_UID", videoItemUid)
            return fragment
        }
    }
}
