/*
 * Width and height are read from the container on every call, so both are zero until the container
 * has been laid out.
 */
package co.cytero.videoapp.ads

import android.view.ViewGroup

/**
 * A playlist ad item plays in its own container, so the ads take that container's size.
 */
class PlaylistAdsSurfaceConnector(private val container: ViewGroup) : IAdsSurfaceConnector {

    override fun getVideoSurfaceWidth(): Int = container.width

    override fun getVideoSurfaceHeight(): Int = container.height
}
