/*
 * Login status values; Unknown is the session seed before any update.
 */
package co.cytero.common.user

enum class UserState {
    Unknown, LoggedOut, LoggedIn
}
