/*
 * Fronts the remote API with a cache, a local database and a user session: most calls forward to
 * mCyteroApi, and many write successful results into mCacheRepository or the session on the way
 * back. Reads of single movies and of series episode lists check the cache first and go to the
 * network only on a miss. Channel item lists are paged through the cache in steps of 20, with
 * LoadingItemsState deciding whether a load may start. Moments reach subscribers only through the
 * cache stream. Login, signup and logout keep the session and analytics in step with the server's
 * answer.
 */
package co.cytero.common.data

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.LoadingItemsState.State
import co.cytero.common.utils.Optional
import co.cytero.core.analytics.AnalyticsListener
import co.cytero.core.api.model.CategoryContent
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.ClientInfo
import co.cytero.core.api.model.Consumer
import co.cytero.core.api.model.Moment
import co.cytero.core.api.model.Subscription
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.VideoItems
import co.cytero.core.api.model.request.GifRequest
import co.cytero.core.api.model.request.LoginRequest
import co.cytero.core.api.model.request.ReceiptRequest
import co.cytero.core.api.model.request.ResetPasswordRequest
import co.cytero.core.api.model.request.SignupRequest
import co.cytero.core.api.model.request.UnsubscribeRequest
import co.cytero.core.api.model.response.GetEpgResponse
import co.cytero.core.api.model.response.GetRatingResponse
import co.cytero.core.api.model.response.GifResponse
import co.cytero.core.api.model.response.IVideosResponse
import co.cytero.core.api.model.response.IdResponse
import co.cytero.core.api.model.response.LoginResponse
import co.cytero.core.api.model.response.PurchasedBundlesResponse
import co.cytero.core.api.model.response.ResetPasswordResponse
import co.cytero.core.api.model.response.ShortenUrlResponse
import co.cytero.core.api.model.response.SubscribeResponse
import co.cytero.core.api.model.response.SuccessResponse
import co.cytero.core.api.model.response.CyteroUrlResponse
import co.cytero.core.db.CyteroDatabase
import co.cytero.core.db.model.DbChannelDetails
import co.cytero.videoapp.api.CyteroApi
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.repositories.DPLogInterface
import co.cytero.videoapp.ui.userinfo.edit.details.Gender
import co.cytero.videoapp.util.AdvertisingIdClientListener
import co.cytero.videoapp.util.DateUtils

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlin.math.ceil

import retrofit2.Response

/**
 * microsite and session are functions, so each request reads their current value when the call is
 * made rather than a value fixed at construction. gifTimeUnit sets the unit of createGif's retry
 * waits, and appendSeriesEpisodeNumber controls the "E<n>. " title prefix in getSeriesEpisodes.
 */
class DataRepository
(private val mCacheRepository: ICacheRepository,
 private val microsite: () -> String,
 private val mCyteroApi: CyteroApi,
 private val database: CyteroDatabase,
 private val session: () -> Session,
 private val dpLog: DPLogInterface,
 private val mainScheduler: Scheduler = AndroidSchedulers.mainThread(),
 private val mChannelItemsLoadingState: LoadingItemsState,
 private val adListener: AdvertisingIdClientListener,
 private val analyticsListener: AnalyticsListener,
 internal val gifTimeUnit: TimeUnit = TimeUnit.SECONDS,
 private val appendSeriesEpisodeNumber: Boolean = true)
    : IDataRepository {


    override fun getMovie(uid: String): Single<VideoItem> {
        val fromCache = mCacheRepository.getItemByUid(uid)
        // A cached item counts as a hit only when it already carries movieData, so items cached
        // without movie details still trigger a fetch.
        if (fromCache != null && fromCache.movieData != null) return Single.just(fromCache)

        // A response without a video is filtered out. toSingle on the resulting empty Maybe then
        // signals NoSuchElementException instead of a value.
        return mCyteroApi.getMovie(microsite(), uid)
                .filter { it.video != null }
                .map {
                    // The response and its video swap roles: the video is detached from the
                    // response, and the response becomes the video's movieData. The returned item
                    // then holds the details without the response pointing back at it.
                    val video = it.video!!
                    it.video = null
                    video.movieData = it
                    video
                }
                .doOnSuccess{ mCacheRepository.putItem(it)}
                .toSingle()
    }

    override fun getSeries(uid: String): Single<VideoItem> {
        return mCyteroApi.getSeries(microsite(), uid)
                .map{VideoItem.fromSeries(it)}
                .doOnSuccess{ mCacheRepository.putItem(it)}
    }

    // rated true sends the like or dislike and stores liked on the item. rated false removes the
    // rating and sets the item's liked state to null. The local item changes only when the server
    // reports isSuccess.
    override fun changeRate(videoItem: VideoItem, rated: Boolean, liked: Boolean): Single<SuccessResponse> {
        if (rated) {
            return mCyteroApi.rate(videoItem.uid, session().userId, RateBody(liked))
                    .doOnSuccess{if (it.isSuccess) videoItem.setIsLiked(liked) }
        } else {
            return mCyteroApi.unrate(videoItem.uid, session().userId)
                    .doOnSuccess{if (it.isSuccess) videoItem.setIsLiked(null) }
        }
    }

    // A rating the server did not find is stored as null rather than false, which keeps "not
    // rated" apart from "disliked".
    override fun fillRating(videoItem: VideoItem): Single<GetRatingResponse> {
        return mCyteroApi.getRating(videoItem.uid, session().userId)
            .doOnSuccess{  videoItem.setIsLiked(if (it.isFound) it.isLiked else null) }
    }

    override fun getVideoUrl(uid: String): Single<CyteroUrlResponse> {
        return mCyteroApi.getCyteroVideoUrl(microsite(), uid)
    }

    override fun getVideoByGuid(uid: String): Single<VideoItem> {
        return mCyteroApi.getVideoByGuid(microsite(), uid)
    }

    // Ad info that is null or fails to load falls back to an empty id with limited tracking set to
    // true, so a missing or failing ad lookup doesn't fail the Single. The lookup runs on the io
    // scheduler.
    override fun receiveStartInfo(): Single<Boolean> {
        return Single.fromCallable<Pair<String, Boolean>> {
            val advertisingIdClient = adListener.getAdInfo()
            if (advertisingIdClient == null) {
                Pair("", true)
            } else Pair(advertisingIdClient.id, advertisingIdClient.isLimitAdTrackingEnabled)
        }.onErrorReturn{Pair("", true)}
                .map {
                    session().gaid = it.first
                    session().isLimitAdTracking = it.second
                    true
                }.subscribeOn(Schedulers.io())
    }

    // On success the user info is stored before the credentials are saved and analytics is
    // notified. A failed login (isSuccess false) clears the whole session, so a stale user doesn't
    // outlive a rejected attempt. A network error skips doOnSuccess and leaves the session as it
    // was.
    override fun login(username: String, password: String): Single<LoginResponse> {
        return mCyteroApi.login(LoginRequest(username, password))
            .subscribeOn(Schedulers.io())
            .doOnSuccess {
                if (it.isSuccess) {
                    session().setUserInfo(it.user)
                    session().saveAuthorization(username, password)
                    analyticsListener.onLogin()
                } else {
                    session().clearSession()
                }
            }
            .subscribeOn(mainScheduler)
    }



    // Unlike login, an unsuccessful signup leaves the session untouched.
    override fun signUp(email: String, password: String): Single<LoginResponse> {
        return mCyteroApi.signUp(SignupRequest(email, password))
                .subscribeOn(Schedulers.io())
                .doOnSuccess {
                    if (it.isSuccess) {
                    session().setUserInfo(it.user)
                    session().saveAuthorization(email, password)
                    analyticsListener.onSignUp()
                    }
                }
                .subscribeOn(mainScheduler)

    }

    // The session is cleared whenever the call yields a Retrofit Response, and that includes
    // non-2xx statuses. Only a transport error leaves the session in place.
    override fun logout(): Single<Response<Void>>{
        return mCyteroApi.logout()
                .subscribeOn(Schedulers.io())
                .doOnSuccess {
                    session().clearSession()
                    analyticsListener.onLogout()
                }
                .subscribeOn(mainScheduler)
    }

    // Only analytics is touched here; the session is not changed by this check.
    override fun checkUser(): Single<Any> {
        return mCyteroApi.checkUser()
                .subscribeOn(Schedulers.io())
                .doOnSuccess {
                    analyticsListener.onAnonymousLogin()
                }
                .subscribeOn(mainScheduler)
    }

    override fun shortenUrl(url: String): Single<ShortenUrlResponse> {
        return mCyteroApi.shortenUrl(url)
    }

    /**
     * Create gif with "attemptsIntervals" periods. Total request count is "attemptsIntervals.size + 1"
     */
    override fun createGif(videoUid: String, timeMarker: Long): Observable<GifResponse> {
        // These are the waits between attempts: the first retry comes 15 units after the first
        // failure, and each later retry comes 5 units after the previous failure.
        val attemptsIntervals = arrayListOf(15, 5, 5, 5)

        // range holds one index per attempt, 0 through 4. The zip below pairs each failure with
        // its index, so at most five failures are paired.
        val range = Observable.range(0,attemptsIntervals.size + 1)
        val getTimeoutFunction = BiFunction<Throwable, Int, Int>{
            throwable: Throwable, index: Int ->
            if(index == attemptsIntervals.size) {
                throw throwable
            }
            attemptsIntervals[index]
        }

        return mCyteroApi.createGif(videoUid, GifRequest(timeMarker)).toObservable()
                .retryWhen{
                    t: Observable<Throwable> ->
                    t.zipWith(
                            range,
                            getTimeoutFunction)
                            .flatMap { time -> Observable.timer(time.toLong(), gifTimeUnit) }
                }
    }

    override fun resetPassword(email: String): Single<ResetPasswordResponse> {
        return mCyteroApi.resetPassword(ResetPasswordRequest(email))
    }

    override fun changeEmail(email: String, password: String): Single<ChangeEmailResponse> {
        return mCyteroApi.changeEmail(ChangeEmailBody(email, password))
                .subscribeOn(Schedulers.io())
    }

    override fun changePassword(currentPassword: String, newPassword: String): Single<ChangePasswordResponse> {
        return mCyteroApi.changePassword(ChangePasswordBody(currentPassword, newPassword))
                .subscribeOn(Schedulers.io())
    }

    override fun changeUserDetails(
            firstName: String,
            lastName: String,
            gender: Gender,
            dateOfBirth: Calendar?): Single<ChangeUserDetailsResponse> {

        val apiGender =  gender.apiValue
        // The date is formatted and parsed to Int eagerly, when this method is called rather than
        // when the Single is subscribed. A formatted value that is not all digits therefore throws
        // NumberFormatException to the caller. A null date sends null.
        val apiDate = if (dateOfBirth != null) DateUtils.USER_DETAILS_DATE_FORMAT.format(dateOfBirth.timeInMillis).toInt() else null

        return mCyteroApi.changeUserDetails(ChangeUserDetailsBody(firstName, lastName, apiGender, apiDate))
                .subscribeOn(Schedulers.io())
    }

    override fun subscribe(receiptRequest: ReceiptRequest): Single<SubscribeResponse> {
        return mCyteroApi.subscribe(receiptRequest)
                .subscribeOn(Schedulers.io())
    }

    override fun unsubscribe(purchaseId: String): Single<Any> {
        return mCyteroApi.unsubscribe(UnsubscribeRequest(purchaseId))
                .subscribeOn(Schedulers.io())
    }

    override fun getPurchasedBundles(): Single<PurchasedBundlesResponse> {
        return mCyteroApi.purchasedBundles
                .subscribeOn(Schedulers.io())
    }

    override fun getNonPurchasedSubscriptions(coupon: String?): Single<ArrayList<Subscription>> {
        // Both null and empty coupons use the endpoint without a coupon. The smart cast after
        // isNullOrEmpty lets coupon pass as non-null.
        val single = if(coupon.isNullOrEmpty()) mCyteroApi.nonPurchasedSubscriptions
                else mCyteroApi.getNonPurchasedSubscriptionsForCoupon(coupon)

        return single
                .map { ArrayList(it) }
                .subscribeOn(Schedulers.io())
    }

    override fun getBundles(): Single<ArrayList<Subscription>> {
        return mCyteroApi.bundles
                .subscribeOn(Schedulers.io())
    }

    override fun getVideo(videoUid: String): Single<VideoItem> {
        return mCyteroApi.getVideo(microsite(), videoUid)
                .subscribeOn(Schedulers.io())
                .doOnSuccess{mCacheRepository.putItem(it)}
    }

    override fun getSeriesEpisodes(seriesUid: String): Single<Array<Array<VideoItem>>> {
        // A cache hit is returned as stored, already carrying the prefixed titles, so the prefix
        // is added only once per cached series.
        val fromCache = mCacheRepository.getSeriesEpisodes(seriesUid)
        if (fromCache != null) return Single.just(fromCache)

        return mCyteroApi.getEpisodes(microsite(), seriesUid)
                .map {
                    // Null seasons and null episodes are dropped before indexing, so the fallback
                    // number i + 1 counts only non-null episodes within each season. For example,
                    // a season whose second non-null item has no episode number and the title
                    // "Pilot" gets "E2. Pilot". Titles are changed on the VideoItem objects
                    // themselves.
                    it.filterNotNull().map {
                        seasonItems -> seasonItems.filterNotNull().mapIndexed {
                            i: Int, item: VideoItem ->
                            val episodeData = item.episodeData
                            val episodeNumber = episodeData?.episode ?: i + 1
                            if (appendSeriesEpisodeNumber) item.title = "E$episodeNumber. ${item.title}"
                            item
                        }.toTypedArray()
                    }.toTypedArray()
                }
                .map {
                    // The cache is written inside map, so it holds the arrays with the titles
                    // already changed.
                    mCacheRepository.putSeriesEpisodes(seriesUid, it)
                    it
                }
    }

    override fun loadEpg(assetId: String): Single<GetEpgResponse> {
        return mCyteroApi.loadEpg(microsite(), assetId)
                .subscribeOn(Schedulers.io())
    }

    override fun onChannelItemsLoaded(ch: Channel): Observable<ArrayList<VideoItem>> {
        // The channel itself is emitted first, so subscribers get the current cache at once and
        // again on every item change. An empty cache starts a load, and an empty list is emitted
        // rather than nothing. The item changes are subscribed to before the load starts.
        return Observable.merge(mChannelItemsLoadingState.onItemChanged(ch.channelId), Observable.just(ch))
                .map {
                    // The cache is read on every emission, whether the trigger is the initial
                    // channel or an item change, so the value is the cache content at that moment.
                    Optional<ArrayList<VideoItem>>(mCacheRepository.getChannelsItems(ch.channelId))
                }
                .doOnNext {
                    // An empty result asks for a load. loadMoreChannelItemsIfNeeded checks the
                    // loading state itself, so repeated emissions do not start a request unless
                    // that state allows it.
                    it: Optional<out ArrayList<VideoItem>> ->
                    if (it.isEmpty()) loadMoreChannelItemsIfNeeded(ch)
                }
                .map { if (it.isEmpty()) ArrayList<VideoItem>() else it.get() }
    }

    private fun loadDynamicChannelsItems(ch: Channel, currentSize: Int): Single<out IVideosResponse<*>> {

        val dynamicVideoType = ch.dynamicVideoType
        val dynamicType = ch.dynamicType

        // Pages hold 20 items, and the page index is currentSize / 20 rounded up. With 0 cached
        // items page 0 is requested, with 20 page 1, and with 25 page 2.
        return mCyteroApi.getDynamicVideoItems(microsite(), dynamicType, dynamicVideoType, ceil(currentSize / 20.0).toInt(), 20)
    }

    private fun loadDefaultChannelsItems(ch: Channel, currentSize: Int): Single<out IVideosResponse<*>> {

        val type = ch.contentType

        // Same page rule as the dynamic load. A null contentType, or any value besides the three
        // named ones, falls back to the plain video list.
        val page = ceil(currentSize / 20.0).toInt()

        when(type) {
            null -> return mCyteroApi.getVideos(microsite(), ch.channelId, page, 20)
            "liveEvents" -> return loadLiveEvents(ch.channelId, currentSize)
            "series" -> return mCyteroApi.getChannelsSeries(microsite(), ch.channelId, page, 20)
            "movies" -> return mCyteroApi.getChannelsMovies(microsite(), ch.channelId, page, 20)
            else -> return mCyteroApi.getVideos(microsite(), ch.channelId, page, 20)
        }
    }

    override fun loadLiveEvents(channelId: String, currentSize: Int): Single<VideoItems> {
        val page = ceil(currentSize / 20.0).toInt()
        return mCyteroApi.getLiveEvents(microsite(), channelId, page, 20)
    }

    @Synchronized
    override fun loadMoreChannelItemsIfNeeded(channel: Channel) {
        // Only IDLE or DEF starts a request; any other state is logged and ignored.
        val state = mChannelItemsLoadingState.getState(channel.channelId)
        when (state) {
            State.IDLE, State.DEF ->{
                dpLog.d("Load more needed for: ${channel.channelId}")

                // The start is recorded under this object's lock before the request is built. A
                // second caller that checks the state after this point sees what onLoadingStart
                // recorded instead of the earlier state.
                mChannelItemsLoadingState.onLoadingStart(channel.channelId)
                // The cache size decides which page comes next. A channel with no cached list
                // starts at 0, which is page 0.
                val currentSize = mCacheRepository.getChannelsItems(channel.channelId)?.size ?: 0
                val request = if (channel.isDynamic) loadDynamicChannelsItems(channel, currentSize) else loadDefaultChannelsItems(channel, currentSize)
                // No scheduler is set here, so the callbacks run wherever the API Single emits.
                // Both callbacks take the same lock as this method.
                request.subscribe(
                        {
                            onMoreLoaded(channel, it)
                        },
                        {
                            onLoadingError(channel, it)
                        })
            }
            else -> dpLog.d("Loading does not required: ${channel.channelId}, state:$state")
        }
    }


    @Synchronized
    private fun onMoreLoaded(channel: Channel, response: IVideosResponse<*>) {
        // The items are cast unchecked to VideoItem, since receivedItems() is typed by the
        // response's wildcard parameter.
        @Suppress("UNCHECKED_CAST")
        val items = response.receivedItems() as ArrayList<VideoItem>?
        if (items != null) {
            // Each item is tagged with its channel before caching. The cache is filled before
            // onLoadingDone is reported, so anything reacting to that report finds the new items
            // in the cache. A null item list still reports completion.
            items.forEach { it.channel = channel }
            mCacheRepository.addChannelsItems(channel.channelId, items)
        }
        mChannelItemsLoadingState.onLoadingDone(channel.channelId, response)
    }

    @Synchronized
    private fun onLoadingError(channel: Channel, throwable: Throwable) {
        // Errors reach the loading state only; nothing is written to the cache.
        mChannelItemsLoadingState.onLoadingError(channel.channelId, throwable)
    }

    override fun addMoment(videoUid: String, userId: String?, timeMarker: Long, tagText: String): Single<IdResponse> {
        // The cached moment uses the id the server returns, so it is inserted only after a
        // successful add.
        return mCyteroApi.addMoment(videoUid, userId,  AddMomentBody(timeMarker, tagText))
                .doOnSuccess { mCacheRepository.insertNewMoment(videoUid, Moment(it.id, userId, timeMarker, tagText)) }
    }

    override fun getMoments(videoUid: String): Observable<List<Moment>> {
        // The network list is never emitted directly: switchMap swaps it for an empty stream.
        // Subscribers see only what onMoments emits, and the network response's only effect is the
        // putMoments write.
        return mCacheRepository.onMoments(videoUid)
                .mergeWith(mCyteroApi.getMoments(videoUid).toObservable()
                        .map {
                            result ->
                            val array = ArrayList<Moment>()
                            // Each result entry holds one timemarker and several moments. They are
                            // flattened into one Moment per moment of each entry, so entries with
                            // 2 and 1 moments give 3.
                            result.forEach {
                                val timemarker = it.timemarker
                                it.moments.forEach {
                                    array.add(Moment(it, timemarker))
                                }
                            }
                            mCacheRepository.putMoments(videoUid, array)
                            array
                        }
                        .switchMap{ Observable.empty<List<Moment>>()})
    }

    override fun getConsumer(): Single<Consumer> {
        return mCyteroApi.getConsumer(microsite())
    }

    override fun getCategoryContent(categoryId: String): Single<CategoryContent> {
        return mCyteroApi.getCategoryContent(categoryId, true)
                .doOnSuccess {
                    it.removeUnsupportedChannels()
                    it.fillFeaturedVideos()
                }
    }
    
    // The order of steps matters. Null channels are dropped first. A missing type then becomes
    // "channel" before the support filter, so untyped channels are judged as plain channels. Only
    // supported channels reach the database and the cache.
    override fun getDirectoryChannels(directoryId: String): Single<List<Channel>> {
        return mCyteroApi.getDirectoryChannels(microsite(), directoryId)
                .map { it.channels.filterNotNull() }
                .doOnSuccess { setDefaultChannelTypeIfNeed(it) }
                .map { it.filter { it.isSupportedChannelType } }
                .doOnSuccess {
                    val dao = database.channelDetailsDao()
                    // The dao is cleared with deleteAll and then refilled from this list, one
                    // DbChannelDetails per channel.
                    dao.deleteAll()
                    for (item in it) {
                        dao.insert(DbChannelDetails(item))
                    }
                }
                .doOnSuccess { mCacheRepository.putDirectoryChannels(directoryId, it) }
                .subscribeOn(Schedulers.io())
    }

    private fun setDefaultChannelTypeIfNeed(data: List<Channel>) {
        data.forEach { it.type = it.type ?: "channel" }
    }

    override fun getChannelDetails(channelId: String): Single<Channel> {
        return mCyteroApi.getChannelDetails(microsite(), channelId)
                .doOnSuccess { mCacheRepository.putItem(it) }
    }

    override fun getClientInfo(): Single<ClientInfo> {
        return mCyteroApi.clientInfo
    }

}
