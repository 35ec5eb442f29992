/*
 * Resolves a playable stream URL for a VideoItem as an RxJava Single. load fetches the server
 * response, turns it into UrlData with an optional DrmConfig, and then mapResult either passes the
 * data through or throws a typed LoadUrlException. Failures of type YOUTUBE on non-TV devices go
 * to handleYoutubeVideo. Every other error goes through mapError. Because mapError always returns
 * a LoadUrlException, subscribers only ever receive that type on failure.
 */
package co.cytero.common.data

import co.cytero.common.data.youtube.YoutubeRepository
import co.cytero.core.api.model.CyteroError
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.util.DeviceUtils
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.repositories.DPLogInterface

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import io.reactivex.Single

import retrofit2.HttpException

class UrlLoader(
    private val mYoutubeRepository: YoutubeRepository,
    private val dataRepository: IDataRepository,
    private val dpLog: DPLogInterface,
    private val isTv: Boolean = DeviceUtils.isTV,
    private val unspecifiedError: String = CyteroApplication.getInstance().getString(
        R.string.unspecified_error),
    private val geoBlockingError: String = CyteroApplication.getInstance().getString(
        R.string.playback_failed_geoblocking)
) {
    /**
     * Falls back to the localized unspecified-error text when the server message is null or empty.
     */
    private fun getErrorMessage(message: String?): String {
        return if (message.isNullOrEmpty()) unspecifiedError else message
    }

    fun load(videoItem: VideoItem): Single<UrlData> = dataRepository.getVideoUrl(
        videoItem.uid)
        .map { response ->
            val drmType: String? = response.drmType
            val licenseUrl: String? = response.licenseUrl
            val authToken: String? = response.authToken

            // The config is built only when all three DRM fields are present; if any one is
            // missing, it is null.
            val drmConfig: DrmConfig? =
                if (drmType == null || licenseUrl == null || authToken == null) null else DrmConfig(
                    drmType,
                    licenseUrl,
                    authToken)

            // The server's message field takes precedence over errorMessage when both are set.
            UrlData(
                response.isSuccess,
                response.url,
                response.type,
                response.isPaidAccess,
                response.isRequiresLogin,
                response.isNotCytero,
                response.message ?: response.errorMessage,
                response.recommendedBundleId,
                response.bundleIds,
                drmConfig
            )
        }
        .map { data -> mapResult(data) }
        .onErrorResumeNext { throwable ->
            if (throwable is LoadUrlException && throwable.exceptionType === ExceptionType.YOUTUBE && !isTv) {
                // The YouTube fallback runs only off TV. On TV, the YOUTUBE exception reaches
                // mapError, which returns it unchanged.
                handleYoutubeVideo(videoItem, throwable)
            } else {
                // mapError passes a LoadUrlException through as is, so the types thrown by
                // mapResult reach the subscriber intact.
                Single.error(mapError(throwable))
            }
        }

    /**
     * Asks YoutubeRepository for a direct URL using the source uid. If the uid is null or that
     * lookup fails, the original YOUTUBE exception is re-emitted, not the YouTube error.
     */
    private fun handleYoutubeVideo(videoItem: VideoItem, throwable: Throwable): Single<UrlData> {
        val youtubeUid = videoItem.source?.uid

        return if (youtubeUid != null) {
            mYoutubeRepository.getUrl(youtubeUid)
                .map { youtubeUrl ->
                    UrlData(
                        url = youtubeUrl,
                        urlType = null,
                        paidAccess = false
                    )
                }
                .onErrorResumeNext { Single.error(mapError(throwable)) }
        } else
            Single.error(mapError(throwable))
    }

    /**
     * Branch order decides the type. For example, a response with success false, requiresLogin
     * true and two bundleIds is reported as PRIVATE rather than LOGIN_REQUIRED, because the bundle
     * check runs first.
     */
    private fun mapResult(data: UrlData): UrlData =
        when {
            // Playable only if all three conditions hold: the success flag is set, isNotCytero is
            // false and the url is non-empty.
            data.success && !data.isNotCytero && !data.url.isNullOrEmpty() -> data
            data.bundleIds?.size ?: 0 > 0                                  -> throw LoadUrlException(
                getErrorMessage(
                    data.message),
                ExceptionType.PRIVATE,
                data)
            data.requiresLogin                                             -> throw LoadUrlException(
                getErrorMessage(
                    data.message),
                ExceptionType.LOGIN_REQUIRED,
                data)
            // The literal url "false", compared case-insensitively, together with isNotCytero,
            // marks a video to be resolved through YouTube.
            data.url.equals("false", true) && data.isNotCytero             -> throw LoadUrlException(
                getErrorMessage(
                    data.message), ExceptionType.YOUTUBE, data)

            else                                                           -> throw LoadUrlException(
                getErrorMessage(
                    data.message), ExceptionType.UNPLAYABLE, data)
        }

    /**
     * 401 maps to LOGIN_REQUIRED with an empty message, and 403 reads the JSON error body. Other
     * codes and unparseable or empty 403 bodies fall through to the generic UNPLAYABLE error.
     */
    private fun mapError(t: Throwable): LoadUrlException {
        if (t is LoadUrlException)
            return t
        else if (t is HttpException) {
            when (t.code()) {
                401 -> return LoadUrlException(
                    "", ExceptionType.LOGIN_REQUIRED, null)
                // A JsonSyntaxException is logged and falls through to the generic UNPLAYABLE
                // error at the end.
                403 -> try {
                    val gson = Gson()
                    // Gson returns null for a null or empty body, which triggers the early return
                    // on the next line.
                    val errorBody: CyteroError? = gson.fromJson(t.response()?.errorBody()?.string(), CyteroError::class.java)
                    val error = errorBody ?: return LoadUrlException(unspecifiedError, ExceptionType.UNPLAYABLE, null)
                    // error code 121 marks a geoblocked video
                    if (error.code == 121) {
                        return LoadUrlException(geoBlockingError, ExceptionType.GEOBLOCKED, null)
                    }
                    return LoadUrlException(
                        getErrorMessage(error.message),
                        ExceptionType.UNPLAYABLE, null)
                } catch (e: JsonSyntaxException) {
                    dpLog.e(e)
                }
            }
        }
        // Reached for non-HTTP errors, for HTTP codes other than 401 and 403, and for malformed
        // 403 bodies.
        return LoadUrlException(unspecifiedError, ExceptionType.UNPLAYABLE, null)
    }
}
