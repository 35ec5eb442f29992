/*
 * Drives a shared toolbar for fragments: it shows, hides, enables and wires a set of optional
 * toolbar buttons from a stream of ActionBarState values. In onActivityCreated it fetches three
 * activity-scoped view models from MainActivity, sets up one casting button, and subscribes to
 * state changes and settings-dismiss events; onDestroyView disposes those subscriptions. Each
 * navigation state change updates the menu icon, refreshes channel info and is passed to
 * ActionBarStateHelper, whose emitted states refreshByState applies to the buttons. Subclasses
 * fill the button fields through initViews and must assign mPlayerSettings before
 * super.onViewCreated runs, because that lateinit field is read there.
 */
package co.cytero.videoapp.ui.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.MediaRouteButton
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import co.cytero.core.util.DPLog
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.playback.PlaybackManager
import co.cytero.videoapp.ui.dialog.PlayerSettingsDialog
import co.cytero.videoapp.ui.util.ActionBarState
import co.cytero.videoapp.ui.util.ActionBarStateHelper
import co.cytero.videoapp.ui.util.MenuButtonState
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel
import co.cytero.videoapp.util.AnimUtil
import co.cytero.videoapp.util.AppSettings
import co.cytero.videoapp.util.LogTags
import co.cytero.videoapp.viewmodels.ToolbarViewModel
import co.cytero.videoapp.viewmodels.VideosViewModel

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import tv.belsario.api.RemoteButton

/**
 * Button clicks registered with this go to onClick, and onDismiss is this fragment's
 * DialogInterface dismiss callback, which clears the settings-showing flag.
 */
abstract class BaseActionBarFragment : Fragment(),
    View.OnClickListener,
    DialogInterface.OnDismissListener {


    /**
     * Button fields are nullable because findViewById returns null when a layout lacks the id, and
     * every later use checks for null first.
     */
    var menuButton: ImageButton? = null

    var shareButton: ImageButton? = null

    var shareVideo: ImageButton? = null

    var infoButton: AppCompatImageView? = null

    var rightButtonsContainer: ViewGroup? = null


    /**
     * Only one of the two casting buttons stays in the container, chosen by setupCastingButtons.
     */
    var mChromecastButton: MediaRouteButton? = null

    var mBelsarioButton: RemoteButton? = null

    protected lateinit var videosViewModel: VideosViewModel

    protected var actionBarStateHelper = ActionBarStateHelper()

    /**
     * Last icon state set by updateMenuButton and read by the menu click handler; it is null until
     * the first navigation state arrives.
     */
    private var mMenuButtonState: MenuButtonState? = null

    lateinit var toolbarViewModel: ToolbarViewModel

    lateinit var navigationViewModel: NavigationViewModel

    /**
     * Recreated in each onActivityCreated, then disposed and nulled in onDestroyView, so
     * subscriptions live only as long as the view.
     */
    private var mCompositeDisposable: CompositeDisposable? = null

    protected lateinit var mPlayerSettings: ImageButton

    /**
     * Extra gate that refreshByState ANDs into search visibility; changing it has no effect until
     * the next refresh.
     */
    private var isSearchEnabled: Boolean = true

    /**
     * The lateinit view models are assigned only when the host is MainActivity, yet
     * observeNavigationViewModel reads navigationViewModel unconditionally, so any other host
     * fails here. initViews must already have run so the casting setup sees the buttons.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val rootActivity = activity
        if (rootActivity is MainActivity) {
            toolbarViewModel = ViewModelProviders.of(rootActivity).get(ToolbarViewModel::class.java)
            navigationViewModel =
                    ViewModelProviders.of(rootActivity).get(NavigationViewModel::class.java)
            videosViewModel = ViewModelProviders.of(rootActivity).get(VideosViewModel::class.java)
            setupCastingButtons(rootActivity)
        }
        if (shareButton != null) {
            shareButton!!.setOnClickListener(this)
        }
        if (infoButton != null) {
            infoButton!!.setOnClickListener(this)
        }
        if (shareVideo != null) {
            shareVideo!!.setOnClickListener(this)
        }
        observeNavigationViewModel()
        mCompositeDisposable = CompositeDisposable()
        // The Pair's second value is passed as forcedHide.
        mCompositeDisposable?.add(onStateChanged().subscribe {
            refreshByState(it.first, it.second)
        })
        mCompositeDisposable?.add(onSettingsDialogDismiss().subscribe {
            dismissSettingsDialog()
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPlayerSettings.setOnClickListener(this)
    }

    /**
     * Emits each helper state with forcedHide set to false, so the default never force-hides;
     * overrides may emit true.
     */
    open fun onStateChanged(): Observable<Pair<ActionBarState, Boolean>> {
        return actionBarStateHelper.onActionBarStateChanged()
            .map { Pair(it, false) }
    }

    open fun onSettingsDialogDismiss(): Observable<Unit> {
        return actionBarStateHelper.onDismissSettingsChanged()
    }


    /**
     * Ids absent from the given layout leave their fields null.
     */
    open fun initViews(rootView: View) {
        menuButton = rootView.findViewById(R.id.btn_menu)
        shareButton = rootView.findViewById(R.id.btn_share)
        shareVideo = rootView.findViewById(R.id.share_video)
        infoButton = rootView.findViewById(R.id.btn_info)
        mChromecastButton = rootView.findViewById(R.id.btn_chromecast)
        mBelsarioButton = rootView.findViewById(R.id.btn_belsario)
        rightButtonsContainer = rootView.findViewById(R.id.right_buttons_container)

    }

    open fun showSearchProgress() {}
    open fun hideSearchProgress() {}
    open fun refreshChannelInfo(data: Any?) {}
    open fun refreshChannelInfo(context: Context?, data: Any?) {}

    /**
     * forcedHide wins over every flag: with menuVisibility true and forcedHide true, the menu
     * button is still hidden. Search visibility also requires isSearchEnabled.
     */
    protected open fun refreshByState(actionBarState: ActionBarState, forcedHide: Boolean = false) {
        changeVisibilityState(
            menuButton,
            actionBarState.menuVisibility && !forcedHide,
            actionBarState.animated
        )
        changeVisibilityState(
            rightButtonsContainer,
            actionBarState.rightContainerVisibility && !forcedHide,
            actionBarState.animated
        )
        changeVisibilityState(
            shareButton,
            actionBarState.shareVisibility && !forcedHide,
            actionBarState.animated
        )
        changeVisibilityState(
            infoButton,
            actionBarState.infoVisibility && !forcedHide,
            actionBarState.animated
        )
        changeVisibilityState(
            shareVideo,
            actionBarState.shareVideoVisibility && !forcedHide,
            actionBarState.animated
        )
        setSearchVisibility(
            actionBarState.searchVisibility && !forcedHide && isSearchEnabled,
            actionBarState.animated
        )
        // settings stay available when there are subtitles or moments are allowed
        val settingsAvailable = !(actionBarState.subtitlesEmpty && !AppSettings.isMomentsAllowed())
        // Example: with subtitlesEmpty true and moments not allowed, settingsAvailable is false, so
        // settings stay hidden even when settingsVisibility is true.
        changeVisibilityState(
            mPlayerSettings,
            settingsAvailable && actionBarState.settingsVisibility && !forcedHide,
            actionBarState.animated
        )
    }

    /**
     * The safe cast returns null both when no fragment has the tag and when the tagged fragment is
     * of another type.
     */
    fun findPlayerSettingsFragment(): PlayerSettingsDialog? {
        return childFragmentManager.findFragmentByTag(PLAYER_SETTING_FRAGMENT) as? PlayerSettingsDialog
    }

    protected open fun setSearchVisibility(searchVisibility: Boolean, animated: Boolean) {
    }

    /**
     * Posting needs a view, so when the view is null nothing is dismissed; the isAdded check skips
     * a dialog that is no longer attached.
     */
    fun dismissSettingsDialog() {
        //run on main thread
        view?.post {
            val dialog =
                findPlayerSettingsFragment()
            if (dialog != null && dialog.isAdded) {
                dialog.dismiss()
            }
        }
    }

    /**
     * Subscriptions are disposed before super so refreshByState stops touching views that are
     * being destroyed.
     */
    override fun onDestroyView() {
        mCompositeDisposable?.dispose()
        mCompositeDisposable = null
        super.onDestroyView()
    }

    /**
     * setupEvents runs on every start; setOnClickListener replaces the previous listener, so the
     * listeners do not stack up.
     */
    override fun onStart() {
        super.onStart()
        setupEvents()
    }


    /**
     * Returns early once setupCastingButtons has nulled the field. The default mode clears this
     * fragment's listener; otherwise clicks reach onClick and then toolbarViewModel.
     */
    fun setBelsarioButtonBehaviour(isDefaultBehaviour: Boolean) {
        if (mBelsarioButton == null) {
            return
        }
        DPLog.dt(LogTags.BELSARIO, "Belsario Button Behaviour is default: [%s]", isDefaultBehaviour)
        if (isDefaultBehaviour) {
            mBelsarioButton!!.setOnClickListener(null)
        } else {
            mBelsarioButton!!.setOnClickListener(this)
        }
    }

    /**
     * An empty belsario id keeps only the Chromecast button. The Belsario button is removed and its
     * field nulled, so setBelsarioButtonBehaviour and buttonsEnabled skip it from then on. Otherwise
     * the Chromecast view leaves the container, but its field stays set.
     */
    private fun setupCastingButtons(rootActivity: MainActivity) {
        // getString needs the fragment to be attached, which holds during onActivityCreated.
        val belsarioID = getString(R.string.belsario_app_id)
        if (TextUtils.isEmpty(belsarioID)) {

            if (null != rightButtonsContainer) {
                rightButtonsContainer!!.removeView(mBelsarioButton)
            }
            mBelsarioButton = null
            if (null != mChromecastButton) {
                mChromecastButton!!.visibility = View.VISIBLE
            }

            setupChromecastButton(rootActivity.playbackManager)

        } else {
            if (null != rightButtonsContainer) {
                rightButtonsContainer!!.removeView(mChromecastButton)
            }

            if (null != mBelsarioButton) {
                mBelsarioButton!!.visibility = View.VISIBLE
            }
        }
    }

    fun enableSearch() {
        isSearchEnabled = true
    }

    fun disableSearch() {
        isSearchEnabled = false
    }

    /**
     * Bound to viewLifecycleOwner, so observation stops at onDestroyView and must start only after
     * the view exists.
     */
    fun observeNavigationViewModel() {
        navigationViewModel.currentState.observe(viewLifecycleOwner, Observer<NavigationState> { state ->
            updateMenuButton(state)
            // Channel data comes from the DataProvider singleton on every navigation change, not
            // only when the channel changes.
            refreshChannelInfo(activity, DataProvider.getInstance().channel)
            actionBarStateHelper.setNavigationState(state)
        })
    }

    /**
     * Example: LEFT_MENU gives ACTIVE_BURGER, EPG_LANDSCAPE gives INACTIVE_BURGER, and any other
     * state gives BACK; the level picks the matching drawable level on the button image.
     */
    protected fun updateMenuButton(state: NavigationState?) {
        if (null == state) {
            return
        }
        val buttonState: MenuButtonState
        when (state) {
            NavigationState.LEFT_MENU -> buttonState = MenuButtonState.ACTIVE_BURGER
            NavigationState.CONTENT_MENU, NavigationState.EPG_PORTRAIT, NavigationState.EPG_LANDSCAPE -> buttonState = MenuButtonState.INACTIVE_BURGER
            else -> buttonState = MenuButtonState.BACK
        }

        if (null != menuButton) {
            menuButton!!.setImageLevel(buttonState.level)
        }
        mMenuButtonState = buttonState
    }

    private fun setupChromecastButton(pm: PlaybackManager) {
        if (null != mChromecastButton) {
            pm.initMediaRouteButton(
                mChromecastButton!!
            )
        }
    }


    /**
     * With no known state, a click falls back to a back press. ACTIVE_BURGER passes false and
     * INACTIVE_BURGER passes true to toggleLeftMenu.
     */
    protected open fun setupEvents() {
        if (null != menuButton) {
            menuButton!!.setOnClickListener {
                if (null == mMenuButtonState) {
                    DPLog.e("Menu button state is null")
                    if (null != activity) {
                        activity!!.onBackPressed()
                    }
                    return@setOnClickListener
                }
                when (mMenuButtonState) {
                    MenuButtonState.BACK -> if (null != activity) {
                        activity!!.onBackPressed()
                    }

                    MenuButtonState.ACTIVE_BURGER -> navigationViewModel.toggleLeftMenu(false)

                    MenuButtonState.INACTIVE_BURGER -> navigationViewModel.toggleLeftMenu(true)

                    else -> {
                    }
                }
            }
        }
    }


    /**
     * Animated changes slide the view down in or up out through AnimUtil; without animation the
     * view is set to VISIBLE or GONE, so hidden buttons take no layout space.
     */
    protected fun changeVisibilityState(view: View?, visible: Boolean, animated: Boolean) {
        if (view == null)
            return
        if (animated) {
            if (visible) {
                AnimUtil.show(view, R.anim.slide_in_down)
            } else {
                AnimUtil.hide(view, R.anim.slide_out_up)
            }
        } else {
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Both setters only forward to ActionBarStateHelper; any visible change arrives later through
     * the onStateChanged stream.
     */
    fun setOrientation(orientation: Int) {
        actionBarStateHelper.setOrientation(orientation)
    }

    fun changeVisibility(menuVisible: Boolean, rightContainerVisible: Boolean, animated: Boolean) {
        actionBarStateHelper.forceChange(menuVisible, rightContainerVisible, animated)
    }

    /**
     * Only the settings button is handled here. Every other registered view, including the Belsario
     * button in non-default mode, goes to toolbarViewModel.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_player_settings -> {
                // The helper is told the settings panel is showing before the dialog is created.
                actionBarStateHelper.setPlayerSettingsShowing(true, true)
                // The nullable cast lets a detached fragment skip showing the dialog.
                val activity = activity as MainActivity?
                if (activity != null) {
                    val settingsDialog = PlayerSettingsDialog()
                    settingsDialog.show(childFragmentManager, PLAYER_SETTING_FRAGMENT)
                    DPLog.d("Player settings dialog show")
                }
            }
            else -> toolbarViewModel.onViewClicked(v)
        }

    }

    /**
     * Clears the settings-showing flag set when the settings button was clicked.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        actionBarStateHelper.setPlayerSettingsShowing(false, true)
    }

    /**
     * Does nothing when there is no view; fields that are null, such as a removed Belsario button,
     * are skipped by the safe calls.
     */
    fun buttonsEnabled(isEnabled: Boolean) {
        if (view != null) {
            shareButton?.isEnabled = isEnabled
            shareVideo?.isEnabled = isEnabled
            infoButton?.isEnabled = isEnabled
            mChromecastButton?.isEnabled = isEnabled
            mBelsarioButton?.isEnabled = isEnabled
            rightButtonsContainer?.isEnabled = isEnabled
        }

    }


    companion object {

        /**
         * The same tag is used to show the dialog and to find it again, so the two must stay in
         * sync.
         */
        const val PLAYER_SETTING_FRAGMENT = "player_Settings_fragment"
    }
}
