/*
 * An abstract base for playback managers that gets its ads, prepare and history dependencies from
 * the application component and declares connector access and the pause, clear and release hooks.
 */
package co.cytero.common.playback

import co.cytero.common.data.PrepareManager
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ads.IAdsManager
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository

import javax.inject.Inject

abstract class BasePlaybackManager {
    @Inject
    protected lateinit var mAdsManager: IAdsManager
    @Inject
    protected lateinit var mPrepareManager: PrepareManager
    @Inject
    protected lateinit var mHistoryRepository: IHistoryProgressRepository

    abstract fun getConnector(): PlaybackConnector

    /**
     * Injection runs in the constructor, so subclass initializers can already use the injected
     * fields.
     */
    init {
        val app = CyteroApplication.getInstance()
        app.appComponent.inject(this)
    }

    abstract fun forcePause()

    abstract fun clear()

    abstract fun release()
}
