/*
 * Base listener whose account callbacks each forward to the matching Analytics call; subclasses
 * may override them.
 */
package co.cytero.core.analytics

open class AnalyticsListener {

    open fun onAnonymousLogin() {
        Analytics.onAnonymousLogin()
    }

    open fun onSignUp() {
        Analytics.onSignUp()
    }

    open fun onLogin() {
        Analytics.onLogin()
    }

    open fun onLogout() {
        Analytics.onLogout()
    }
}
