/*
 * Carries out navigation on the phone by driving the given MainActivity. Most calls forward to its
 * methods, fragments are swapped into the R.id.fragment container with a back-stack entry, and the
 * info screen starts as a separate activity for a result. The cache repository is injected from
 * the application component during construction, and only showInfo reads it.
 */
package co.cytero.videoapp.ui

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.LoadUrlException
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.Playlist
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.InfoActivity
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.WelcomeActivity
import co.cytero.videoapp.ui.base.BaseDialogFragment
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.util.ShareUrlHelper
import co.cytero.videoapp.viewmodels.VideosViewModel
import javax.inject.Inject

class MainRouterMobileImpl(val mainActivity: MainActivity) : MainRouter {
    @Inject
    lateinit var mCacheRepository: ICacheRepository

    private val mShareHelper = ShareUrlHelper()

    private val mVideosViewModel = ViewModelProviders.of(mainActivity).get(VideosViewModel::class.java)

    /**
     * The property initializers above run first. After this injection mCacheRepository is set, and
     * reading it earlier would throw because it is lateinit.
     */
    init {
        CyteroApplication.getInstance().appComponent.inject(this)
    }


    override fun authorizationRequested(welcomeScreen: Boolean) {
        // True opens the welcome activity labelled "app", while false goes straight to
        // authorization with a null argument.
        if (welcomeScreen) {
            WelcomeActivity.showWelcome(mainActivity, "app")
        } else {
            mainActivity.openAuthorization(null)
        }
    }

    override fun playLiveEvent(videoItem: VideoItem, channel: Channel) {
        mainActivity.onLiveEventSelected(channel, videoItem)
    }

    override fun executeBackAction() {
        mainActivity.onBackPressed()
    }


    override fun shareLiveEvent(fragment: BaseFragment, channel: Channel, videoItem: VideoItem) {
        mShareHelper.shareLiveEvent(fragment, channel, videoItem)
    }

    override fun replaceToFragment(baseFragment: BaseFragment) {
        // Each swap adds a back-stack entry named by the fragment's class, so back returns to the
        // previous fragment.
        mainActivity.supportFragmentManager.beginTransaction()
                .addToBackStack(baseFragment.javaClass.name)
                .replace(R.id.fragment, baseFragment)
                .commit()
    }

    override fun replaceToFragment(baseDialogFragment: BaseDialogFragment) {
        baseDialogFragment.show(mainActivity.supportFragmentManager, baseDialogFragment.javaClass.name)
    }

    override fun showInfo(videoGroup: VideoGroup, videoItem: VideoItem) {
        // The item itself goes into the cache, and the intent carries only its uid.
        mCacheRepository.putItem(videoItem)

        val intent = Intent(mainActivity, InfoActivity::class.java)
        intent.putExtra("VIDEO_ITEM_UID", videoItem.uid)

        // A Playlist adds PLAYLIST_ID and a Channel adds CHANNEL_ID, both taken from baseId; any
        // other group adds neither extra.
        if (videoGroup is Playlist) {
            intent.putExtra("PLAYLIST_ID", videoGroup.baseId)
        } else if (videoGroup is Channel) {
            intent.putExtra("CHANNEL_ID", videoGroup.baseId)
        }

        // Request code for the info screen result
        mainActivity.startActivityForResult(intent, MainActivity.REQUEST_INFO)
        // This must come right after startActivityForResult to replace the default transition, so
        // the new screen slides up while the current one holds.
        mainActivity.overridePendingTransition(R.anim.slide_in_up, R.anim.hold)
    }

    override fun showSubscriptionScreen(urlException: LoadUrlException) {
        mainActivity.showSubscriptionScreen(urlException, "from_live_event_inactive")
    }

}
