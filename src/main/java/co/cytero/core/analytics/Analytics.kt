/*
 * Forwards app events to several analytics back ends from one singleton: an in-house repository, a
 * Google Analytics tracker, Firebase Analytics, the Facebook app events logger and Segment
 * identify calls. The public send methods first log locally, then, while the mEnabled flag holds,
 * hand the raw IDs to the repository and map the event onto a category, action, label and value
 * for sendGoogleAnalytics, which fans out to both Google and Firebase. Facebook events go through
 * a separate family of log methods that do nothing unless the Facebook SDK was ready when the
 * object was first touched. Login, sign-up and logout hooks re-identify the Segment user, either
 * by the session user ID or by a prefixed anonymous ID.
 */
package co.cytero.core.analytics

import android.os.Bundle

import co.cytero.common.analytics.AnalyticsRepository
import co.cytero.common.analytics.IAnalyticsRepository
import co.cytero.common.analytics.LiveChannelEventType
import co.cytero.common.analytics.ShareType
import co.cytero.common.analytics.VideoActionType
import co.cytero.core.BaseCyteroApplication
import co.cytero.core.api.model.LiveChannel
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.AppUtil
import co.cytero.core.util.DPLog
import co.cytero.core.util.RemoteLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.util.AppSettings

import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.firebase.analytics.FirebaseAnalytics

import java.math.BigDecimal
import java.util.Currency

/**
 * Kotlin object, so the init block and all property initializers run once, lazily, on first
 * access, and need the application instances to exist by then.
 */
object Analytics {
    private val TAG: String = DPLog.createTag("Analytics")

    /**
     * Receives the untranslated IDs for every gated event; Google and Firebase only get the
     * derived strings.
     */
    private val analyticsRepository: IAnalyticsRepository = AnalyticsRepository(CyteroApplication.getInstance())
    /**
     * Read from AppSettings on each access rather than cached, so a microsite change is picked up
     * by the next anonymous identify.
     */
    private val microsite: String
            get() = AppSettings.getMicrosite()

    /**
     * Stays null when the tracker XML resource is absent, in which case only Firebase receives
     * events from sendGoogleAnalytics.
     */
    private var mGoogleTracker: Tracker? = null
    private val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(BaseCyteroApplication.getBaseInstance().applicationContext!!)
    /**
     * Gate checked by every public send method before reaching the repository or
     * sendGoogleAnalytics.
     */
    private var mEnabled = true

    /**
     * Assigned exactly once in init, which is why it can be a val without an initializer.
     */
    private val source: String

    /**
     * Null when the Facebook SDK was not initialized at first access; each Facebook method checks
     * this and silently skips.
     */
    private var facebookLogger: AppEventsLogger? = null

    init {

        val applicationContext = BaseCyteroApplication.getBaseInstance().applicationContext

        // Looks the tracker config up by name; getResId returning 0 means no such resource exists
        // in this build.
        val resId = AppUtil.getResId(applicationContext!!, "xml", "global_tracker")
        if (resId != 0) {
            val tracker = GoogleAnalytics.getInstance(applicationContext).newTracker(resId)
            // Turns on advertising ID collection for every hit sent through this tracker.
            tracker.enableAdvertisingIdCollection(true)

            mGoogleTracker = tracker
        }

        source = AppUtil.getSource(applicationContext)

        // Checked only once, so a Facebook SDK initialized later never gets a logger here.
        if (FacebookSdk.isInitialized()) {
            facebookLogger = AppEventsLogger.newLogger(applicationContext)
        }
    }

    /**
     * Sends only to the repository; no Google or Firebase event is produced for history.
     */
    @JvmStatic
    fun sendLiveChannelHistory(channel: LiveChannel) {
        DPLog.dt(TAG, "sendLiveChannelHistory: [%s]", channel.channelId)
        if (mEnabled) {
            analyticsRepository.sendLiveChannelHistory(
                    channel.channelId
            )
        }
    }

    @JvmStatic
    fun sendLiveChannelWatchDuration(channel: LiveChannel, duration: Long) {
        DPLog.dt(TAG, "sendLiveChannelWatchDuration: [%s]", channel.channelId)
        if (mEnabled) {
            analyticsRepository.sendLiveChannelWatchDuration(
                    channel.channelId, duration
            )

            // Channel ID becomes the action, name the label and the duration the event value.
            sendGoogleAnalytics("LiveGuideChannelWatch", channel.channelId, channel.name, duration)
        }
    }

    @JvmStatic
    fun sendLiveChannelEvent(channel: LiveChannel, eventType: LiveChannelEventType) {
        DPLog.dt(TAG, "sendLiveChannelEvent: [%s | %s] ", channel.channelId, eventType)
        if (mEnabled) {
            analyticsRepository.sendLiveChannelEvent(
                    channel.channelId, eventType
            )

            // Every event type reaches the repository, but only SKIP is mirrored to Google and
            // Firebase.
            when (eventType) {
                LiveChannelEventType.SKIP -> {
                    sendGoogleAnalytics("LiveGuideChannelSkip", channel.channelId, channel.name)
                }
                else -> {
                }
            }
        }
    }

    @JvmStatic
    fun sendPageView(screenSelection: ScreenSelection) {
        val page = screenSelection.toPageString()
        // The page string goes to the repository while the separate action string is what Google
        // and Firebase see under the Page category.
        val category = screenSelection.toGoogleActionString()
        DPLog.dt(TAG, "sendPageView: [%s], [%s]", page, category)
        RemoteLog.logMessage("pageView event: $page")
        if (mEnabled) {
            analyticsRepository.sendPageView(page)

            sendGoogleAnalytics("Page", category)
        }
    }

    /**
     * watchedDurationSec is the only number forwarded to Google; contentProgress and
     * contentDuration go to the repository alone.
     */
    @JvmStatic
    fun sendVideoWatchedDuration(watchedDurationSec: Long, videoItem: VideoItem, videoGroup: VideoGroup?, contentProgress: Long?, contentDuration: Long?) {
        DPLog.dt(TAG, "sendTimewatch: [%s | %s | %s ]", videoItem.uid, watchedDurationSec, videoGroup?.baseId)
        if (mEnabled) {
            analyticsRepository.sendTimeWatch(
                    watchedDurationSec, videoItem.uid, videoGroup?.baseId, contentProgress, contentDuration
            )

            // Action is baseId/uid and label is group name and title joined by a dash, e.g. group
            // g1 and video v9 give action g1/v9.
            sendGoogleAnalytics("VideoWatch", videoGroup?.baseId + '/' + videoItem.uid, videoGroup?.name + " - " + videoItem.title, watchedDurationSec)
        }
    }

    /**
     * JvmOverloads gives Java callers a four-argument version with preparingTimeInSec set to null.
     */
    @JvmStatic
    @JvmOverloads
    fun sendVideoAction(videoItem: VideoItem?, videoGroup: VideoGroup?, type: VideoActionType, code: Int?, preparingTimeInSec: Long? = null) {
        DPLog.dt(TAG, "sendVideoAction: [%s | %s]", videoItem?.title, videoGroup?.baseId)
        if (mEnabled) {
            analyticsRepository.sendVideoAction(videoItem?.uid, videoGroup?.baseId, type, code, preparingTimeInSec)

            when (type) {
                VideoActionType.SKIP -> {
                    sendGoogleAnalytics("VideoSkip", videoGroup?.baseId + '/' + videoItem?.uid, videoGroup?.name + " - " + videoItem?.title)
                }
                VideoActionType.FAIL -> {
                    // The failure code is appended as a third path segment, e.g. g1/v9/404, so
                    // each code shows as its own action.
                    sendGoogleAnalytics("VideoFailed", videoGroup?.baseId + '/' + videoItem?.uid + '/' + code, videoGroup?.name + " - " + videoItem?.title)
                }
                VideoActionType.LOAD -> {
                    // For LOAD, the preparation time in seconds becomes the event value.
                    sendGoogleAnalytics("VideoLoad", videoGroup?.baseId + '/' + videoItem?.uid, videoGroup?.name + " - " + videoItem?.title, preparingTimeInSec)
                }
                VideoActionType.AD_IMPRESSION -> {
                    sendGoogleAnalytics("AdImpression", videoGroup?.baseId + '/' + videoItem?.uid, videoGroup?.name + " - " + videoItem?.title)
                }
                VideoActionType.AD_LOAD -> {
                    sendGoogleAnalytics("AdLoad", videoGroup?.baseId + '/' + videoItem?.uid, videoGroup?.name + " - " + videoItem?.title)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Not gated by mEnabled, so callers invoking it directly always send. Null label or value are
     * left out of both the Google hit and the Firebase bundle.
     */
    @JvmStatic
    fun sendGoogleAnalytics(category: String, action: String, label: String? = null, value: Long? = null) {

        DPLog.d("sendGoogleAnalytics $category, $action, $label, $value")

        // Copies the mutable property into a local so the null check smart-casts it for the send
        // below.
        val persistedTracker = mGoogleTracker

        if (persistedTracker != null) {
            val builder = HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)

            if (label != null) {
                builder.setLabel(label)
            }
            if (value != null) {
                builder.setValue(value)
            }

            persistedTracker.send(builder.build())
        }

        val bundle = Bundle()
        bundle.putString("action", action)
        if (label != null) {
            bundle.putString("label", label)
        }
        if (value != null) {
            bundle.putLong("value", value)
        }

        // The category is used as the Firebase event name, with action, label and value as
        // parameters.
        mFirebaseAnalytics.logEvent(category, bundle)
    }

    /**
     * contentId is forwarded only to the repository.
     */
    @JvmStatic
    fun sendShare(videoGroup: VideoGroup, contentId: String?, type: ShareType, videoItem: VideoItem) {
        DPLog.dt(TAG, "sendVideoView: [%s | %s]", videoItem.title, videoGroup)
        if (mEnabled) {
            analyticsRepository.sendShare(videoGroup.baseId, contentId, type, videoItem.uid)

            // The category is the share type's value with Share appended, so a value of X yields
            // XShare.
            sendGoogleAnalytics(type.value + "Share", videoGroup.baseId + "/" + videoItem.uid, videoGroup.name + " - " + videoItem.title)
        }
    }

    /**
     * Emits only the Facebook viewed-content event; videoTitle is accepted but not sent anywhere.
     */
    @JvmStatic
    fun sendOldWrongEventsOnViewAction(videoUid: String?, videoTitle: String?, videoType: String?) {
        logViewedContentEvent(videoType, videoUid)
    }

    @JvmStatic
    fun sendSearchEvent(filter: String, query: String) {
        logSearchedEvent(filter, query)
    }

    /**
     * Null content type or ID are placed into the bundle as they are.
     */
    private fun logViewedContentEvent(contentType: String?, contentId: String?) {
        if (facebookLogger != null) {
            val parameters = Bundle()
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType)
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId)
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "")
            facebookLogger!!.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, parameters)
        }
    }

    /**
     * Always reports the search as successful.
     */
    private fun logSearchedEvent(filter: String, query: String) {
        if (facebookLogger != null) {
            val parameters = Bundle()
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, filter)
            parameters.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, query)
            parameters.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, query)
            parameters.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, 1)
            facebookLogger!!.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, parameters)
        }
    }

    /**
     * Registration method is fixed to Email regardless of how the user signed up.
     */
    @JvmStatic
    fun logCompletedRegistrationEvent() {
        if (facebookLogger != null) {
            val parameters = Bundle()
            parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "Email")
            facebookLogger!!.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters)
        }
    }

    @JvmStatic
    fun logInitiatedCheckoutEvent(bundleId: String, paymentPlan: String?, currency: String, price: Double) {
        if (facebookLogger != null) {
            val parameters = Bundle()
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, bundleId)
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, paymentPlan)
            parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1)
            parameters.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, 1)
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency)
            // The price is passed as the event's value sum, separate from the parameter bundle.
            facebookLogger!!.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, price, parameters)
        }
    }

    /**
     * currency must be an ISO 4217 code, since Currency.getInstance throws
     * IllegalArgumentException on unknown codes.
     */
    @JvmStatic
    fun logPurchaseEvent(bundleId: String, paymentPlan: String?, currency: String, price: Double) {
        if (facebookLogger != null) {
            val parameters = Bundle()
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, bundleId)
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, paymentPlan)
            parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1)
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency)
            facebookLogger!!.logPurchase(BigDecimal(price), Currency.getInstance(currency), parameters)
        }
    }

    @JvmStatic
    fun onAnonymousLogin() {
        identifyAnonymousUser()
    }

    /**
     * Logs the Facebook registration before identifying, so both happen on every sign-up.
     */
    @JvmStatic
    fun onSignUp() {
        logCompletedRegistrationEvent()
        identifyUser()
    }

    @JvmStatic
    fun onLogin() {
        identifyUser()
    }

    @JvmStatic
    fun onLogout() {
        identifyAnonymousUser()
    }

    /**
     * Does nothing when there is no session user ID or no Segment SDK instance.
     */
    private fun identifyUser() {
        val userId = Session.getInstance().userId
        if (userId != null) {
            CyteroApplication.getInstance().segmentSdk?.identify(userId)
        }
    }

    /**
     * Logout and anonymous login both fall back to this prefixed default ID instead of clearing
     * identity.
     */
    private fun identifyAnonymousUser() {
        val segmentId = Session.getInstance().defaultSegmentUserId
        if (segmentId != null) {
            CyteroApplication.getInstance().segmentSdk?.identify(formatSegmentId(segmentId))
        }
    }

    /**
     * Microsite demo and ID abc give demo:android:abc.
     */
    private fun formatSegmentId(segmentId: String): String {
        return microsite + ":android:" + segmentId
    }
}
