/*
 * Carries one playback position in whole seconds, as a Long.
 */
package co.cytero.core.api.model.request

data class ProgressInfoRequest(val progressInSec: Long)
