/*
 * Whether an inactive live event is still ahead or already over.
 */
package co.cytero.videoapp.ui.liveevent.inactive

enum class EventState {
    FUTURE,
    END
}
