package co.cytero.core.api.model.request

/**
 * The time marker is in seconds.
 */
data class GifRequest(val timeMarker: Long)
