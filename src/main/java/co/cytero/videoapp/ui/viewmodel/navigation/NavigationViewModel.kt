/*
 * Tracks which screen or overlay is in front by keeping a stack of NavigationState values, newest
 * first, and publishing changes through two LiveData fields. Screen events call the on… methods,
 * which push a state. Some of them first strip older copies so that the state appears only once.
 * Each push, pop, reset or left-menu close posts the before and after pair to lastChange and the
 * new top to currentState. Removals on their own post nothing.
 */
package co.cytero.videoapp.ui.viewmodel.navigation

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import co.cytero.core.util.DPLog
import co.cytero.videoapp.util.LogTags

import java.util.LinkedList

class NavigationViewModel : ViewModel() {
    val TAG = LogTags.NAVIGATION
    /**
     * The head of the list is the current state, and index 1 is the one beneath it, which
     * getPrevNavigationState returns.
     */
    private val stateStack = LinkedList<NavigationState>()
    val lastChange = MutableLiveData<NavigationStateChange>()
    val currentState = MutableLiveData<NavigationState>()

    fun getPrevNavigationState(): NavigationState? {
        return if (stateStack.size > 1) stateStack[1] else null
    }

    fun getCurrentNavigationState(): NavigationState? {
        return if (!stateStack.isEmpty()) stateStack.peek() else null
    }

    val isLeftMenuOpened: Boolean
        get() = isCurrentState(NavigationState.LEFT_MENU)

    fun pushState(state: NavigationState) {
        // peek gives null on an empty stack, so the first push reports a change from null.
        val prevState = stateStack.peek()
        stateStack.push(state)
        val change = NavigationStateChange(prevState, state)
        DPLog.dtrace(0, "pushState: %s", change)
        // postValue hands values to the main thread, so callers may be on any thread, but when
        // several posts are made before delivery, observers see only the last one.
        lastChange.postValue(change)
        currentState.postValue(state)
    }

    val currentNavigationStateValue: NavigationState?
        get() = getCurrentNavigationState()

    private fun pushOnlyState(state: NavigationState) {
        // Removes every copy anywhere in the stack, so after the push the state exists once, on
        // top; for example [INFO, VIDEOS, INFO] becomes [INFO, VIDEOS].
        removeStates(state)
        pushState(state)
    }

    fun popStateIfEquals(state: NavigationState) {
        if (isCurrentState(state)) {
            popState()
        }
    }

    fun isStackEmpty(): Boolean {
        return stateStack.isEmpty()
    }

    fun popState() {
        // LinkedList.pop throws on an empty stack, so callers must not pop when isStackEmpty is
        // true.
        val prevState = stateStack.pop()
        // This is null when the popped state was the last one, and observers then receive a null
        // current state.
        val currentState = stateStack.peek()
        val navigationStateChange = NavigationStateChange(prevState, currentState)
        DPLog.dtrace(4, "popState: %s", navigationStateChange)
        lastChange.postValue(navigationStateChange)
        this@NavigationViewModel.currentState.postValue(currentState)
    }

    fun resetStates() {
        // Keeps only the bottom entry, the first ever pushed; with an empty stack the posted state
        // is null.
        while (stateStack.size > 1) {
            stateStack.pop()
        }
        val state = stateStack.peek()
        DPLog.it(TAG, "resetStates, last is: %s", state)
        lastChange.postValue(NavigationStateChange(null, state))
        currentState.postValue(state)
    }

    fun isCurrentState(state: NavigationState): Boolean {
        return getCurrentNavigationState() === state
    }

    private fun removeStates(vararg states: NavigationState) {
        DPLog.checkpoint()
        stateStack.removeAll(states)
    }

    fun onMoviesSearchResultsDisplayed() {
        // For example [VIDEOS, SEARCH_QUERY, PROFILE] becomes [SEARCH_QUERY, PROFILE], and
        // pushState then reports PROFILE as the previous state.
        removeStates(NavigationState.VIDEOS, NavigationState.SEARCH_QUERY)
        pushState(NavigationState.SEARCH_QUERY)
    }

    fun onSearchResultsDisplayed() {
        removeStates(NavigationState.VIDEOS, NavigationState.SEARCH_QUERY)
        pushState(NavigationState.VIDEOS)
    }

    fun onContentMenuOpen() {
        removeStates(NavigationState.LEFT_MENU)
        pushOnlyState(NavigationState.CONTENT_MENU)
    }

    fun onMovieInfoSelected() {
        pushState(NavigationState.MOVIE_INFO)
    }

    fun onAddMomentFragmentAdded() {
        pushState(NavigationState.ADD_MOMENT)
    }

    fun onShareMomentFragmentAdded() {
        pushState(NavigationState.SHARE_MOMENT)
    }

    fun onChannelDetailsFragmentAdded() {
        pushState(NavigationState.CHANNEL_DETAILS)
    }

    fun onSubscribeScreenFragmentAdded() {
        pushState(NavigationState.SUBSCRIBE_SCREEN)
    }

    fun onUnspecifiedFragmentAdded() {
        pushState(NavigationState.OTHER)
    }

    fun onAdsPlaying() {
        // Only the top is checked, so an ADS entry lower in the stack does not stop another push.
        if (!isCurrentState(NavigationState.ADS)) {
            pushState(NavigationState.ADS)
        }
    }

    fun onSearchQueryOpen() {
        pushState(NavigationState.SEARCH_QUERY)
    }

    fun onVideoInfoOpen() {
        pushOnlyState(NavigationState.INFO)
    }

    fun onLiveEventInactiveOpen() {
        pushOnlyState(NavigationState.LIVE_EVENT_INACTIVE)
    }

    fun onChannelSelected() {
        pushState(NavigationState.VIDEOS)
    }

    fun onFragmentStackCreated() {
        removeStates(NavigationState.LEFT_MENU)
        pushOnlyState(NavigationState.PROFILE)
    }

    fun toggleLeftMenu(isOpened: Boolean) {
        DPLog.dt(TAG, "Toggle left menu: [%s]", isOpened)
        if (isOpened) {
            if (!isCurrentState(NavigationState.LEFT_MENU)) {
                pushState(NavigationState.LEFT_MENU)
            }
        } else {
            DPLog.dt(TAG, "Current state: [%s]", getCurrentNavigationState())
            if (isCurrentState(NavigationState.LEFT_MENU)) {
                // Drops every LEFT_MENU entry rather than popping once, and posts the change here
                // because removeStates posts nothing.
                removeStates(NavigationState.LEFT_MENU)
                val newState = stateStack.peek()
                val navigationStateChange =
                    NavigationStateChange(NavigationState.LEFT_MENU, newState)
                DPLog.it(TAG, "Close left menu: %s", navigationStateChange)
                lastChange.postValue(navigationStateChange)
                this@NavigationViewModel.currentState.postValue(newState)
            }
        }
    }
}
