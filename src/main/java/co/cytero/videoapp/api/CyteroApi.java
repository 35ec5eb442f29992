/*
 * Declares the app's HTTP endpoints as a Retrofit interface; Retrofit generates the
 * implementation, and each method returns an RxJava Single that sends its request only when
 * subscribed, once per subscription. Catalog, playback, consumer, history and analytics calls are
 * scoped to a site through the {microsite} path segment, while auth, payment, rating, moment, GIF
 * and URL-shortening calls take no site argument. Analytics and history posts share a device-type
 * header, and rating and moment writes carry the user id in the path. Every path begins with a
 * slash, so Retrofit resolves it against the host of the base URL and drops any path the base URL
 * has.
 */
package co.cytero.videoapp.api;

import co.cytero.common.analytics.LiveChannelEventBody;
import co.cytero.common.analytics.LiveChannelWatchDurationBody;
import co.cytero.common.analytics.PageViewBody;
import co.cytero.common.analytics.ShareBody;
import co.cytero.common.analytics.TimeWatchBody;
import co.cytero.common.analytics.VideoActionBody;
import co.cytero.common.data.AddMomentBody;
import co.cytero.common.data.ChangeEmailBody;
import co.cytero.common.data.ChangeEmailResponse;
import co.cytero.common.data.ChangePasswordBody;
import co.cytero.common.data.ChangePasswordResponse;
import co.cytero.common.data.ChangeUserDetailsBody;
import co.cytero.common.data.ChangeUserDetailsResponse;
import co.cytero.common.data.RateBody;
import co.cytero.core.api.model.CategoryContent;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.ClientInfo;
import co.cytero.core.api.model.Consumer;
import co.cytero.core.api.model.Directory;
import co.cytero.core.api.model.MovieData;
import co.cytero.core.api.model.RawMomentsList;
import co.cytero.core.api.model.SeriesItems;
import co.cytero.core.api.model.Subscription;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.api.model.VideoItems;
import co.cytero.core.api.model.request.GifRequest;
import co.cytero.core.api.model.request.LoginRequest;
import co.cytero.core.api.model.request.ProgressInfoRequest;
import co.cytero.core.api.model.request.ReceiptRequest;
import co.cytero.core.api.model.request.ResetPasswordRequest;
import co.cytero.core.api.model.request.SignupRequest;
import co.cytero.core.api.model.request.UnsubscribeRequest;
import co.cytero.core.api.model.response.GetEpgResponse;
import co.cytero.core.api.model.response.GetHistoryProgressResponse;
import co.cytero.core.api.model.response.GetRatingResponse;
import co.cytero.core.api.model.response.GifResponse;
import co.cytero.core.api.model.response.IdResponse;
import co.cytero.core.api.model.response.LoginResponse;
import co.cytero.core.api.model.response.PurchasedBundlesResponse;
import co.cytero.core.api.model.response.ResetPasswordResponse;
import co.cytero.core.api.model.response.ShortenUrlResponse;
import co.cytero.core.api.model.response.SubscribeResponse;
import co.cytero.core.api.model.response.SuccessResponse;
import co.cytero.core.api.model.response.CyteroUrlResponse;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Unless a method returns a Response wrapper, a non-2xx reply makes its Single fail with an
 * HttpException instead of emitting a value, so server errors reach callers through onError.
 */
public interface CyteroApi {

    // API to get info about all assets on site
    @GET("/v2/sites/{microsite}/assets/{directoryId}/directory")
    Single<Directory> getDirectoryChannels(@Path("microsite") String microSite, @Path("directoryId") String directoryId);


    // API to get videos for channel
    @GET("/v2/sites/{microsite}/channels/{channelId}/movies")
    Single<VideoItems> getChannelsMovies(@Path("microsite") String microSite,
                                    @Path("channelId") String channelId,
                                    @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * Same paging contract as the movies call above, but for the channel's series; page and
     * pageSize are primitive ints, so both query parameters are always sent and neither can be
     * left to a server default.
     */
    @GET("/v2/sites/{microsite}/channels/{channelId}/series")
    Single<SeriesItems> getChannelsSeries(@Path("microsite") String microSite,
                                    @Path("channelId") String channelId,
                                    @Query("page") int page, @Query("pageSize") int pageSize);


    // V2 certain video info
    @GET("/v2/sites/{microsite}/movies/{videoUid}")
    Single<MovieData> getMovie(@Path("microsite") String microSiteName, @Path("videoUid") String assetUid);

    /**
     * Series metadata is parsed into the same MovieData model as getMovie, so a change to that
     * model affects both calls.
     */
    @GET("/v2/sites/{microsite}/series/{seriesUid}")
    Single<MovieData> getSeries(@Path("microsite") String microSiteName, @Path("seriesUid") String assetUid);

    /**
     * The play URL is fetched as its own request on the play-url sub-path, apart from the video
     * metadata returned by getVideo.
     */
    @GET("/v2/sites/{microsite}/videos/{videoUid}/play-url")
    Single<CyteroUrlResponse> getCyteroVideoUrl(@Path("microsite") String microSiteName,
                                           @Path("videoUid") String assetUid);


    // consumer
    @GET("/v2/sites/{microsite}/consumer")
    Single<Consumer> getConsumer(@Path("microsite") String microSiteName);


    // get the client info
    @GET("/v2/info")
    Single<ClientInfo> getClientInfo();

    /**
     * Addressed by the same channelId that the paged movie, series, video and live-event listings
     * use for that channel.
     */
    @GET("/v2/sites/{microsite}/channels/{channelId}")
    Single<Channel> getChannelDetails(@Path("microsite") String microSiteName, @Path("channelId") String channelId);

    /**
     * Both type and videoType are free strings placed in the path; Retrofit percent-encodes them,
     * so a value containing a slash becomes %2F and does not add a path level.
     */
    @GET("/v2/sites/{microsite}/dynamic-channels/{type}/{videoType}")
    Single<VideoItems> getDynamicVideoItems(@Path("microsite") String microSiteName,
                                                       @Path("type") String type,
                                                       @Path("videoType") String videoType,
                                                       @Query("page") int page, @Query("pageSize") int pageSize);

    @GET("/v2/sites/{microsite}/channels/{channel}/live-events")
    Single<VideoItems> getLiveEvents(@Path("microsite") String microSiteName,
                                                @Path("channel") String channelId,
                                                @Query("page") int page, @Query("pageSize") int pageSize);
    /**
     * Paged plain video list for a channel, with the same page and pageSize pair as the movie,
     * series and live-event listings.
     */
    @GET("/v2/sites/{microsite}/channels/{channelId}/videos")
    Single<VideoItems> getVideos(@Path("microsite") String microSiteName,
                                                @Path("channelId") String channelId,
                                                @Query("page") int page, @Query("pageSize") int pageSize);
    /**
     * One of the few catalog reads outside /v2 and without a microsite; the boolean flag is always
     * sent, as "true" or "false".
     */
    @GET("/api/assets/{categoryId}/discover")
    Single<CategoryContent> getCategoryContent(@Path("categoryId") String categoryId, @Query("onlyEnabledChannels") boolean onlyEnabledChannels);

    /**
     * The reply is a list of lists of videos rather than a wrapper object; how the inner lists
     * group the episodes is set by the server.
     */
    @GET("/v2/sites/{microsite}/series/{seriesUid}/episodes")
    Single<List<List<VideoItem>>> getEpisodes(@Path("microsite") String microSiteName,
                                                   @Path("seriesUid") String seriesUid);

    /**
     * Looks a video up by its uid; getVideoByGuid below resolves the same VideoItem model from a
     * guid on a separate videos-guid path, so a mapping change to VideoItem applies to both.
     */
    @GET("/v2/sites/{microsite}/videos/{videoUid}")
    Single<VideoItem> getVideo(@Path("microsite") String microSiteName,
                                                @Path("videoUid") String videoUid);
    @GET("/v2/sites/{microsite}/videos-guid/{guid}")
    Single<VideoItem> getVideoByGuid(@Path("microsite") String microSiteName,
                                          @Path("guid") String guid);

    /**
     * Posts a GifRequest for one video uid; unlike the video reads above it is not scoped to a
     * microsite.
     */
    @POST("/api/gifs/video/{videoUid}")
    Single<GifResponse> createGif(@Path("videoUid") String videoUid, @Body GifRequest gifRequest);

    /**
     * The whole URL travels as one path segment; Retrofit percent-encodes it, so its slashes and
     * any question mark are escaped instead of changing the request path or query.
     */
    @GET("/api/shorten/{url}")
    Single<ShortenUrlResponse> shortenUrl(@Path("url") String url);

    /**
     * Returns a bare list; the coupon variant below takes the coupon code as a path segment and
     * returns the same list type.
     */
    @GET("/api/payment/nonpurchasedbundles")
    Single<ArrayList<Subscription>> getNonPurchasedSubscriptions();

    @GET("/api/payment/nonpurchasedbundles/coupon/{couponCode}")
    Single<ArrayList<Subscription>> getNonPurchasedSubscriptionsForCoupon(@Path("couponCode") String couponCode);

    /**
     * Sends a purchase receipt in the body; unsubscribe below posts an UnsubscribeRequest to the
     * same payment area.
     */
    @POST("/api/payment/subscribe")
    Single<SubscribeResponse> subscribe(@Body ReceiptRequest request);

    /**
     * Purchased bundles come back wrapped in PurchasedBundlesResponse, while the non-purchased and
     * full bundle lists come back as bare arrays.
     */
    @GET("/api/payment/purchasedbundles")
    Single<PurchasedBundlesResponse> getPurchasedBundles();

    @GET("/api/bundle/list")
    Single<ArrayList<Subscription>> getBundles();

    /**
     * The reply is parsed as Object, so no model is bound and callers learn only whether the
     * request succeeded.
     */
    @POST("/api/payment/unsubscribe")
    Single<Object> unsubscribe(@Body UnsubscribeRequest condition);

    /**
     * Returns the raw Response with an empty body, so a non-2xx status still emits a value;
     * callers must check isSuccessful() or code() themselves.
     */
    @POST("/logout")
    Single<Response<Void>> logout();

    /**
     * Sits at the host root with signup, login and logout, outside both /api and /v2; the reply is
     * untyped.
     */
    @GET("/checkuser")
    Single<Object> checkUser();

    /**
     * Signup and login both yield LoginResponse, so one model covers both replies.
     */
    @POST("/signup")
    Single<LoginResponse> signUp(@Body SignupRequest body);

    @POST("/login")
    Single<LoginResponse> login(@Body LoginRequest body);

    /**
     * Password reset lives under /api, while changePassword further down uses PATCH under /v2/me.
     */
    @POST("/api/reset/pw")
    Single<ResetPasswordResponse> resetPassword(@Body ResetPasswordRequest body);

    /**
     * Rating write, delete and read all address the same /api/rate/video/{videoUid}/{userId}
     * resource and differ only by HTTP method; the user id is part of the path, so callers must
     * supply it.
     */
    @POST("/api/rate/video/{videoUid}/{userId}")
    Single<SuccessResponse> rate(@Path("videoUid") String videoUid, @Path("userId") String userId,
                                       @Body RateBody body);

    @DELETE("/api/rate/video/{videoUid}/{userId}")
    Single<SuccessResponse> unrate(@Path("videoUid") String videoUid, @Path("userId") String userId);

    @GET("/api/rate/video/{videoUid}/{userId}")
    Single<GetRatingResponse> getRating(@Path("videoUid") String videoUid, @Path("userId") String userId);

    /**
     * Adding a moment needs the user id in the path, while getMoments below reads by video uid
     * alone and returns a list of RawMomentsList entries.
     */
    @POST("/api/moments/{videoUid}/{userId}")
    Single<IdResponse> addMoment(@Path("videoUid") String videoUid, @Path("userId") String userId,
                                    @Body AddMomentBody momentBody);

    @GET("/api/moments/{videoUid}")
    Single<List<RawMomentsList>> getMoments(@Path("videoUid") String videoUid);

    /**
     * Records live-channel viewing in the user's history; there is no body, only the header and
     * path ids, and Retrofit leaves the device-type header out when deviceType is null.
     */
    @POST("/v2/me/sites/{microsite}/history/liveChannel/content/{liveChannelId}")
    Single<Object> sendLiveChannelHistoryAnalytics(@Header("device-type") String deviceType,
                                                                   @Path("microsite") String microSiteName,
                                                                   @Path("liveChannelId") String liveChannelId);

    /**
     * Each analytics post from here on has this shape: a device-type header, the microsite, one
     * typed event body and an untyped reply.
     */
    @POST("/v2/sites/{microsite}/analytics/page")
    Single<Object> sendPageViewAnalytics(@Header("device-type") String deviceType,
                                                         @Path("microsite") String microSiteName,
                                                         @Body PageViewBody pageViewBody);


    @POST("/v2/sites/{microsite}/analytics/liveChannel")
    Single<Object> sendLiveChannelEventAnalytics(@Header("device-type") String deviceType,
                                                                 @Path("microsite") String microSiteName,
                                                                 @Body LiveChannelEventBody liveChannelEventBody);


    /**
     * Watch duration for a live channel goes to its own liveChannelWatch endpoint, separate from
     * the liveChannel event post above.
     */
    @POST("/v2/sites/{microsite}/analytics/liveChannelWatch")
    Single<Object> sendLiveChannelWatchAnalytics(@Header("device-type") String deviceType,
                                                                 @Path("microsite") String microSiteName,
                                                                 @Body LiveChannelWatchDurationBody liveChannelWatchDurationBody);

    @POST("/v2/sites/{microsite}/analytics/video")
    Single<Object> sendVideoActionAnalytics(@Header("device-type") String deviceType,
                                                        @Path("microsite") String microSiteName,
                                                        @Body VideoActionBody videoActionBody);

    @POST("/v2/sites/{microsite}/analytics/share")
    Single<Object> sendShareAnalytics(@Header("device-type") String deviceType,
                                                      @Path("microsite") String microSiteName,
                                                      @Body ShareBody shareBody);
    /**
     * Time watched is posted to analytics/watch, apart from the action events sent to
     * analytics/video.
     */
    @POST("/v2/sites/{microsite}/analytics/watch")
    Single<Object> sendTimeWatchAnalytics(@Header("device-type") String deviceType,
                                                      @Path("microsite") String microSiteName,
                                                      @Body TimeWatchBody timeWatchBody);

    /**
     * Both type and contentId are path segments, so this one call records progress for any content
     * type accepted under /history/{type}; getHistoryProgress below reads progress back for the
     * whole microsite.
     */
    @POST("/v2/me/sites/{microsite}/history/{type}/content/{contentId}")
    Single<Object> sendProgressInfo(@Header("device-type") String deviceType,
                                                    @Path("microsite") String microSiteName,
                                                    @Path("type") String type,
                                                    @Path("contentId") String contentId,
                                                    @Body ProgressInfoRequest progressInfoBody);

    @GET("/v2/me/sites/{microsite}/history-progress")
    Single<GetHistoryProgressResponse> getHistoryProgress(@Path("microsite") String microSiteName);



    /**
     * Account changes use PATCH under /v2/me with no microsite, and each of the three returns its
     * own response model.
     */
    @PATCH("/v2/me/info")
    Single<ChangeUserDetailsResponse> changeUserDetails(@Body ChangeUserDetailsBody body);

    @PATCH("/v2/me/password")
    Single<ChangePasswordResponse> changePassword(@Body ChangePasswordBody body);

    @PATCH("/v2/me/email")
    Single<ChangeEmailResponse> changeEmail(@Body ChangeEmailBody changeEmailBody);

    /**
     * The fixed version query is written into the relative URL, so every call sends it; Retrofit
     * accepts a literal query in the annotation only while it holds no {} placeholder.
     */
    @GET("/v2/sites/{microsite}/assets/{assetId}/epg?version=1.27.0")
    Single<GetEpgResponse> loadEpg(@Path("microsite") String microSiteName, @Path("assetId") String assetId);
}
