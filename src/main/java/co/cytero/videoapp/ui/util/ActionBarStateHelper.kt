/*
 * Turns the stored navigation state, orientation, player-settings flag and subtitles flag into a
 * new ActionBarState and publishes it to observers. Each public setter stores its input and then
 * calls refreshActionBarState, which rebuilds the whole state from all stored fields. Both streams
 * are BehaviorSubjects created without a seed, so nothing reaches subscribers before the first
 * setter call; after that, a new subscriber gets the latest value at once. A separate Unit stream
 * asks for the settings dialog to be dismissed when player settings are shown while ads are the
 * navigation state.
 */
package co.cytero.videoapp.ui.util

import android.content.res.Configuration

import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class ActionBarStateHelper() {
    private val mActionBarState = BehaviorSubject.create<ActionBarState>()
    private val mSettingsDialogDismiss = BehaviorSubject.create<Unit>()
    private var mNavigationState: NavigationState? = null
    /**
     * Holds a Configuration.ORIENTATION_* value, first read from the application's resources; only
     * ORIENTATION_LANDSCAPE counts as landscape.
     */
    private var mOrientation: Int
    private var mPlayerSettingsShowing = false
    private var mSubtitlesEmpty: Boolean = true

    init {
        val context = CyteroApplication.getInstance()
        val resources =  context.resources

        mOrientation = resources.configuration.orientation
        mSubtitlesEmpty = true
    }

    fun setPlayerSettingsShowing(playerSettingsShowing: Boolean, animated: Boolean) {
        mPlayerSettingsShowing = playerSettingsShowing
        refreshActionBarState(animated)
    }

    fun setSubtitlesEmpty(isEmpty: Boolean) {
        mSubtitlesEmpty = isEmpty
        // isLandscape() is passed as the animated flag, so this refresh animates only in
        // landscape; setOrientation does the same.
        refreshActionBarState(isLandscape())
    }

    /**
     * The two visibilities override only the state emitted by this call and are not stored. The
     * next refresh from any setter goes back to the computed visibilities.
     */
    fun forceChange(menuVisibility: Boolean,
                    rightContainerVisibility: Boolean,
                    animated: Boolean) {
        DPLog.dtrace(0,"Set force change $menuVisibility $rightContainerVisibility, animated = $animated")
        refreshActionBarState(animated, true, menuVisibility, rightContainerVisibility)
    }

    fun setOrientation(orientation: Int) {
        mOrientation = orientation
        refreshActionBarState(isLandscape())
    }

    fun isLandscape(): Boolean {
        return Configuration.ORIENTATION_LANDSCAPE == mOrientation
    }

    fun setNavigationState(navigationState: NavigationState?) {
        mNavigationState = navigationState
        // Navigation changes always refresh with animation.
        refreshActionBarState(true)
    }

    /**
     * Player settings take priority over navigation: while mPlayerSettingsShowing is true, the
     * state is PLAYER_SETTINGS_LAND or PLAYER_SETTINGS_PORT, whatever the navigation state is.
     */
    private fun refreshActionBarState(animated: Boolean,
                                      forced: Boolean = false,
                                      menuContainerVisible: Boolean? = null,
                                      rightContainerVisible: Boolean? = null) {
        val state = if (mPlayerSettingsShowing) {
            // This fires on every refresh made while settings show over ads, including refreshes
            // caused by orientation or subtitle changes, not only when settings are first shown.
            if (mNavigationState == NavigationState.ADS) {
                mSettingsDialogDismiss.onNext(Unit)
            }
            if (isLandscape()) {
                ActionBarState.State.PLAYER_SETTINGS_LAND
            } else {
                ActionBarState.State.PLAYER_SETTINGS_PORT
            }
        } else {
            // A null navigation state and any NavigationState not listed below both give OTHER.
            if (mNavigationState != null) {
                when (mNavigationState) {
                    NavigationState.ADS -> if (isLandscape()) {
                        ActionBarState.State.ADS_LAND
                    } else {
                        ActionBarState.State.ADS_PORT
                    }
                    NavigationState.VIDEOS -> if (isLandscape()) {
                        ActionBarState.State.VIDEOS_LAND
                    } else {
                        ActionBarState.State.VIDEOS_PORT
                    }
                    // The EPG states follow their own landscape or portrait navigation values and
                    // ignore mOrientation.
                    NavigationState.EPG_LANDSCAPE -> ActionBarState.State.EPG_LAND
                    NavigationState.EPG_PORTRAIT -> ActionBarState.State.EPG_PORT
                    NavigationState.CONTENT_MENU -> ActionBarState.State.CONTENT_MENU
                    NavigationState.LEFT_MENU -> ActionBarState.State.LEFT_MENU
                    NavigationState.LIVE_EVENT_INACTIVE -> ActionBarState.State.LIVE_EVENT_INACTIVE
                    NavigationState.PROFILE -> ActionBarState.State.PROFILE
                    NavigationState.CONFIRM_SUBSCRIPTION,
                    NavigationState.SUBSCRIBE_SCREEN -> ActionBarState.State.SUBSCRIPTION
                    NavigationState.SHARE_MOMENT,
                    NavigationState.ADD_MOMENT -> ActionBarState.State.OTHER_HIDE_ALL
                    else -> ActionBarState.State.OTHER
                }
            } else {
                ActionBarState.State.OTHER
            }
        }

        // Example: VIDEOS in landscape gives VIDEOS_LAND, with menu, right container and search on
        // by default, info, share-video and settings on, and share off.
        val actionBarState = ActionBarState(state);
        when (state) {
            // Portrait player settings keep the default menu, right container and search, and add
            // settings.
            ActionBarState.State.PLAYER_SETTINGS_PORT -> actionBarState.setValues(animated = animated, settingsVisibility = true)
            ActionBarState.State.PLAYER_SETTINGS_LAND -> actionBarState.setValues(menu = false, rightContainer = false, animated = animated, settingsVisibility = true)
            ActionBarState.State.VIDEOS_PORT -> actionBarState.setValues(menu = true, rightContainer = true, animated = animated, settingsVisibility = true)
            ActionBarState.State.VIDEOS_LAND -> actionBarState.setValues(animated = animated, infoVisibility = true, shareVideoVisibility = true, settingsVisibility = true)
            ActionBarState.State.ADS_PORT -> actionBarState.setValues(menu = true, rightContainer = false, animated = animated, searchVisibility = false)
            ActionBarState.State.ADS_LAND -> actionBarState.setValues(menu = true, rightContainer = false, animated = animated, searchVisibility = false)
            ActionBarState.State.EPG_PORT -> actionBarState.setValues(menu = true, rightContainer = false, animated = animated, searchVisibility = false)
            ActionBarState.State.EPG_LAND -> actionBarState.setValues(menu = false, rightContainer = false, animated = animated, searchVisibility = false)
            ActionBarState.State.LIVE_EVENT_INACTIVE -> actionBarState.setValues(menu = true, rightContainer = false, animated = animated, searchVisibility = false, shareVisibility = true)
            ActionBarState.State.PROFILE -> actionBarState.setValues(menu = true, rightContainer = false, animated = animated, searchVisibility = false, shareVisibility = false)
            ActionBarState.State.OTHER_SHOW_MENU_ONLY -> actionBarState.setValues(menu = true, rightContainer = false, animated = animated)
            ActionBarState.State.OTHER_HIDE_ALL -> actionBarState.setValues(menu = false, rightContainer = false, animated = animated)
            ActionBarState.State.SUBSCRIPTION -> actionBarState.setValues(menu = true, rightContainer = false, animated = animated, searchVisibility = false)
            else -> actionBarState.setValues(animated = animated)
        }

        // The overrides apply only when forced and both values are non-null; forceChange always
        // supplies both.
        if (forced && menuContainerVisible != null && rightContainerVisible != null) {
            actionBarState.forced = forced
            actionBarState.menuVisibility = menuContainerVisible
            actionBarState.rightContainerVisibility = rightContainerVisible
        }

        // The subtitles flag is copied onto every state, whichever branch chose it.
        actionBarState.subtitlesEmpty = mSubtitlesEmpty

        mActionBarState.onNext(actionBarState)
    }

    fun onActionBarStateChanged(): Observable<ActionBarState> {
        // doOnNext runs for each subscriber, so with two subscribers every emission is logged
        // twice.
        return mActionBarState.doOnNext { DPLog.d("ActionBar state changed to : ${it}") }
    }

    fun onDismissSettingsChanged(): Observable<Unit> {
        return mSettingsDialogDismiss
    }
}
