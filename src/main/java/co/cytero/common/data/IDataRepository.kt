/*
 * Declares the data operations that BaseViewModel receives by injection as dataRepository: content
 * lookups, subscriptions and purchases, account changes, ratings, moments and GIFs. Every method
 * but loadMoreChannelItemsIfNeeded returns an RxJava Single, which delivers one value or one
 * error, or an Observable, which may emit repeatedly.
 */
package co.cytero.common.data

import co.cytero.core.api.model.CategoryContent
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.ClientInfo
import co.cytero.core.api.model.Consumer
import co.cytero.core.api.model.Moment
import co.cytero.core.api.model.Subscription
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.VideoItems
import co.cytero.core.api.model.request.ReceiptRequest
import co.cytero.core.api.model.response.GetEpgResponse
import co.cytero.core.api.model.response.GetRatingResponse
import co.cytero.core.api.model.response.GifResponse
import co.cytero.core.api.model.response.IdResponse
import co.cytero.core.api.model.response.LoginResponse
import co.cytero.core.api.model.response.PurchasedBundlesResponse
import co.cytero.core.api.model.response.ResetPasswordResponse
import co.cytero.core.api.model.response.ShortenUrlResponse
import co.cytero.core.api.model.response.SubscribeResponse
import co.cytero.core.api.model.response.SuccessResponse
import co.cytero.core.api.model.response.CyteroUrlResponse
import co.cytero.videoapp.ui.userinfo.edit.details.Gender

import io.reactivex.Observable
import io.reactivex.Single

import java.util.ArrayList
import java.util.Calendar

import retrofit2.Response

interface IDataRepository {

    fun getSeries(uid: String): Single<VideoItem>

    fun getVideo(videoUid: String): Single<VideoItem>

    fun getVideoUrl(uid: String): Single<CyteroUrlResponse>

    fun getVideoByGuid(uid: String): Single<VideoItem>

    fun getMovie(uid: String): Single<VideoItem>

    /**
     * The result is an array of arrays, so callers index twice to reach one item.
     */
    fun getSeriesEpisodes(seriesUid: String): Single<Array<Array<VideoItem>>>

    fun getClientInfo(): Single<ClientInfo>

    fun getDirectoryChannels(directoryId: String): Single<List<Channel>>

    fun getCategoryContent(categoryId: String): Single<CategoryContent>

    fun loadLiveEvents(channelId: String, currentSize: Int): Single<VideoItems>

    fun getChannelDetails(channelId: String): Single<Channel>

    fun loadEpg(assetId: String): Single<GetEpgResponse>

    fun receiveStartInfo(): Single<Boolean>

    fun getNonPurchasedSubscriptions(coupon: String?): Single<ArrayList<Subscription>>

    fun getBundles(): Single<ArrayList<Subscription>>

    fun getPurchasedBundles(): Single<PurchasedBundlesResponse>

    fun signUp(email: String, password: String): Single<LoginResponse>

    /**
     * Returns the raw Retrofit Response with a Void body, so callers judge success by its status
     * code rather than a parsed object.
     */
    fun logout(): Single<Response<Void>>

    fun login(username: String, password: String): Single<LoginResponse>

    /**
     * Typed Single<Any>, like checkUser, so only success or error is usefully typed and the
     * emitted value must be cast to be read.
     */
    fun unsubscribe(purchaseId: String): Single<Any>

    fun getConsumer(): Single<Consumer>

    fun subscribe(receiptRequest: ReceiptRequest): Single<SubscribeResponse>

    fun fillRating(videoItem: VideoItem): Single<GetRatingResponse>

    fun changeRate(videoItem: VideoItem, rated: Boolean, liked: Boolean): Single<SuccessResponse>

    /**
     * Returns an Observable rather than a Single, so subscribers must handle several GifResponse
     * emissions or none.
     */
    fun createGif(videoUid: String, timeMarker: Long): Observable<GifResponse>

    fun shortenUrl(url: String): Single<ShortenUrlResponse>

    fun getMoments(videoUid: String): Observable<List<Moment>>

    fun checkUser(): Single<Any>

    /**
     * userId is nullable, and timeMarker and tagText match the fields of AddMomentBody.
     */
    fun addMoment(videoUid: String, userId: String?, timeMarker: Long, tagText: String): Single<IdResponse>

    /**
     * Turns a Channel into an Observable that may emit several ArrayLists of VideoItem.
     */
    fun onChannelItemsLoaded(ch: Channel): Observable<ArrayList<VideoItem>>

    /**
     * Returns Unit, so the call hands back no stream or result to the caller.
     */
    fun loadMoreChannelItemsIfNeeded(channel: Channel)

    fun changePassword(currentPassword: String, newPassword: String): Single<ChangePasswordResponse>

    fun changeEmail(email: String, password: String): Single<ChangeEmailResponse>

    /**
     * Takes a Gender and an optional Calendar, whereas ChangeUserDetailsBody holds gender as a
     * String and dob as an Int?, so an implementation building that body must convert both.
     */
    fun changeUserDetails(
            firstName: String,
            lastName: String,
            gender: Gender,
            dateOfBirth: Calendar?
    ): Single<ChangeUserDetailsResponse>

    fun resetPassword(email: String): Single<ResetPasswordResponse>

}
