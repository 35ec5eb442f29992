/*
 * Bridges the Belsario smart-play library to the app's video model. GUID lookups are answered
 * first from the current video kept in BelsarioHelper, and otherwise from the data repository.
 * Metadata and stream info are built from a VideoItem; the stream URL comes from the prepare step,
 * with a bundled fallback clip. A successful lookup or stream resolution sets DataProvider's
 * Belsario-playing flag, and playOnLocalDevice clears it before returning playback to
 * MainActivity. Field injection runs in init, so the injected fields are set before any override
 * is called.
 */
package co.cytero.videoapp.playback.belsario

import android.content.Context
import android.content.Intent

import co.cytero.common.data.IDataRepository
import co.cytero.common.data.PrepareManager
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.util.LogTags

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.Serializable

import javax.inject.Inject

import tv.belsario.api.ISmartPlayAdapter
import tv.belsario.api.ScreenType
import tv.belsario.api.VideoMetadata
import tv.belsario.api.VideoStreamInfo
import tv.belsario.utils.ICommandCallback
import tv.belsario.utils.BelsarioError

class CyteroSmartPlayAdapter : ISmartPlayAdapter {

    @Inject lateinit var mDataRepository: IDataRepository
    @Inject lateinit var mPrepareManager: PrepareManager

    init {
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun getVideoInfoByGUID(guid: String, iCommandCallback: ICommandCallback<Any>) {
        DPLog.checkpoint(LogTags.BELSARIO)
        // When a current video exists, it is returned without checking its GUID against the
        // requested one. The return inside the inline let leaves the whole method, so the
        // repository is not queried.
        BelsarioHelper.currentVideoItem?.let { vi ->
            onBelsarioConnected(vi)
            iCommandCallback.onSuccess(vi)
            return
        }

        // No scheduler is set here, so the callbacks run on whatever thread the repository emits
        // on. Any error is turned into one fixed Belsario error.
        mDataRepository.getVideoByGuid(guid)
                .subscribe ({
                    onBelsarioConnected(it)
                    iCommandCallback.onSuccess(it)}, {
                    iCommandCallback.onFailure(BelsarioError.newError("Error resolving currentVideo according to provided GUID"))}
                )
    }

    /**
     * Marks Belsario playback. When no channel is selected, it builds a one-video channel from this
     * video at index 0.
     */
    protected fun onBelsarioConnected(video: VideoItem) {
        DataProvider.getInstance().apply {
            isPlayingWithBelsario = true
            // if no currently selected channel, select belsario's channel as current one
            if (!isChannelSelected) {
                DPLog.it(LogTags.BELSARIO, "Belsario connected: %s", video)
                val channel = video.firstChannel
                val channelVideos = ArrayList<VideoItem>()
                channelVideos.add(video)
                setChannelSelection(null, channel, channelVideos, 0)
            }
        }
    }

    override fun getMetadataFromVideo(appVideoObject: Any, iCommandCallback: ICommandCallback<VideoMetadata>) {
        // The library passes back the objects this adapter produced, so a value that is not a
        // VideoItem throws ClassCastException here.
        val video = appVideoObject as VideoItem
        DPLog.dt(LogTags.BELSARIO, "Get metadata for [%s]", video)
        val meta = VideoMetadata()
        meta.setGUID(video.guid)
        meta.setTitle(video.title)
        meta.setImageURL(video.belsarioThumb)
        iCommandCallback.onSuccess(meta)
    }

    override fun getStreamingInfoFromVideo(appVideoObject: Any, screenType: ScreenType, iCommandCallback: ICommandCallback<VideoStreamInfo>) {
        val video = appVideoObject as VideoItem
        DPLog.dt(LogTags.BELSARIO, "Get streaming info for [%s]", video)
        val streamInfo = VideoStreamInfo()
        streamInfo.setGUID(video.guid)

        mPrepareManager.prepare(video)
                .map {
                    val url = video.url
                    url ?: "asset:///video/failplayback.mp4"
                }
                .onErrorReturn { "asset:///video/failplayback.mp4" }
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    streamInfo.setVideoURL(it)
                    iCommandCallback.onSuccess(streamInfo)
                    onBelsarioConnected(video)
                }
    }


    override fun playOnLocalDevice(activity: Context, videoObject: Any?, position: Long, autoPlay: Boolean) {
        DPLog.dt(LogTags.BELSARIO, "Play on local device: [%s]", videoObject)
        // Throws if DataProvider has no instance.
        val data = DataProvider.getInstance()!!
        // The flag is cleared even when no video is given and nothing is started.
        data.isPlayingWithBelsario = false
        if (videoObject == null) {
            return
        }
        // REORDER_TO_FRONT brings an existing MainActivity forward and does not stack a new one.
        // The video and position go in as extras.
        activity.startActivity(Intent(activity, MainActivity::class.java)
                .putExtra("video", videoObject as VideoItem as Serializable)
                .putExtra("playback_position", position)
                // switch to player activity
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        )
    }
}
