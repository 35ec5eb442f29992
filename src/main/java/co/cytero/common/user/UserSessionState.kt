package co.cytero.common.user

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

object UserSessionState {

    /**
     * Seeded with Unknown so userState is always readable and new subscribers immediately receive
     * the latest change.
     */
    private val userStateSubject = BehaviorSubject.createDefault(UserStatesChange(currentUserState = UserState.Unknown))

    val userState : UserState
        get() = userStateSubject.value!!.currentUserState

    val isLoggedIn : Boolean
        get() = userState == UserState.LoggedIn

    @JvmStatic
    fun onUserStateChanged() : Observable<UserStatesChange> = userStateSubject

    @JvmStatic
    fun setUserState(userState : UserState){
        // Reads the current state before emitting, so prevUserState holds the replaced state;
        // setting an unchanged state still emits.
        userStateSubject.onNext(UserStatesChange(prevUserState = this.userState, currentUserState = userState))
    }


}
