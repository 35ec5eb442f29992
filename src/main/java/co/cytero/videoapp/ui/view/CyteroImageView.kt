/*
 * Shows remote images through Glide, with settings read once from XML attributes in init or set
 * later through the public properties. showImage stores the url and builds a request from the
 * prepared url and the current properties. It falls back to a shared error request that the same
 * settings shape, and a null or empty url goes straight to that error request. Changed properties
 * apply only on the next showImage or refresh, because refresh replays the stored url. The
 * companion holds stateless helpers that turn the transformation bit mask into request options and
 * build the cross-fade.
 */
package co.cytero.videoapp.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

import co.cytero.videoapp.R
import co.cytero.videoapp.util.GlideApp
import co.cytero.videoapp.util.ImageUtil

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory

class CyteroImageView(context: Context, attrs: AttributeSet? = null)
    : AppCompatImageView(context, attrs) {

    /**
     * Bit mask of TransformationType values; a 0 read from XML is stored as null, and both behave
     * as a mask with no bits set.
     */
    var transformationTypes: Int? = null
    var expectedWidth: Int? = null
    var errorImageResId: Int? = null
    var placeholderResId: Int? = null
    var logSubject: String? = null
    private var url: String? = null
    var defaultErrorBehaviour = false

    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CyteroImageView, 0, 0)
            // getResourceId returns the default 0 when the attribute is missing, and takeIf maps
            // that to null, so a missing attribute and an explicit 0 look the same.
            errorImageResId = typedArray.getResourceId(R.styleable.CyteroImageView_errorImage, 0)
                    .takeIf { it != 0 }
            placeholderResId = typedArray.getResourceId(R.styleable.CyteroImageView_placeholderImage, 0)
                    .takeIf { it != 0 }
            logSubject = typedArray.getString(R.styleable.CyteroImageView_reportingSubject)

            // Read only when the attribute is present; an explicit 0 is still treated as unset and
            // becomes null.
            if (typedArray.hasValue(R.styleable.CyteroImageView_expectedWidth)) {
                expectedWidth = typedArray.getInt(R.styleable.CyteroImageView_expectedWidth, 0)
                        .takeIf { it != 0 }
            }
            transformationTypes = typedArray.getInt(R.styleable.CyteroImageView_transformationTypes, 0)
                    .takeIf { it != 0 }
            defaultErrorBehaviour =
                    typedArray.getBoolean(R.styleable.CyteroImageView_defaultErrorBehaviour, false)

            // The TypedArray must be recycled after the last read and must not be read again
            // afterwards.
            typedArray.recycle()
        }
    }

    /**
     * Reruns showImage with the stored url so that changed properties take effect; it does nothing
     * when the last url was null, while an empty string shows the error image again.
     */
    fun refresh() {
        url?.let { showImage(it) }
    }

    fun showImage(url: String?) {
        this.url = url
        if (url.isNullOrEmpty()) {
            getErrorRequestBuilder().into(this)
        } else {
            // The memory cache is skipped on every load, while DiskCacheStrategy.ALL keeps both
            // the source data and the transformed result on disk, so repeated loads of a url are
            // read from disk.
            val request = GlideApp.with(this)
                    .load(prepareUrl(url, expectedWidth))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            placeholderResId?.let {
                request.thumbnail(Glide.with(this).load(it))
            }
            request
                    .listener(createListener(url, logSubject))
                    .apply(generateImageRequestOptions(transformationTypes))
                    .transition(getTransition())
                    .error(getErrorRequestBuilder())
                    .into(this)
        }
    }

    private fun getErrorRequestBuilder(): RequestBuilder<Drawable> {
        // With defaultErrorBehaviour the app logo is shown fit-centered, and errorImageResId and
        // the error bits of transformationTypes are ignored.
        return if (defaultErrorBehaviour) {
            Glide.with(this)
                    .load(R.drawable.welcome_logo)
                    .apply(RequestOptions().placeholder(R.color.transparent).fitCenter())
                    .transition(getTransition())
        } else {
            Glide.with(this).load(errorImageResId)
                    .apply(generateErrorRequestOptions(transformationTypes))
                    .transition(getTransition())
        }
    }

    companion object GlideUtils {
        private fun prepareUrl(url: String?, expectedWidth: Int? = null): Uri {
            return ImageUtil.prepareUrl(url, expectedWidth)
        }

        private fun getTransition() = DrawableTransitionOptions.with(object : TransitionFactory<Drawable> {
            override fun build(dataSource: DataSource, isFirstResource: Boolean): Transition<Drawable> {
                // Null is passed in place of the given dataSource, so the 200 ms cross-fade does
                // not depend on where the image came from.
                return DrawableCrossFadeFactory.Builder(200).build().build(null, isFirstResource)
            }

        })

        private fun generateImageRequestOptions(transformationTypes: Int?): RequestOptions {
            var requestOptions = RequestOptions().placeholder(R.color.transparent)
            if (isTypeIncluded(transformationTypes, TransformationType.CENTER_CROP)) {
                requestOptions = requestOptions.centerCrop()
            }
            // If both bits are set, fitCenter is applied after centerCrop and replaces it, because
            // the options hold a single bitmap transformation.
            if (isTypeIncluded(transformationTypes, TransformationType.FIT_CENTER)) {
                requestOptions = requestOptions.fitCenter()
            }
            return requestOptions
        }

        /**
         * Mirrors generateImageRequestOptions but reads the ON_ERROR bits, so the error image can
         * be scaled independently of the main image.
         */
        private fun generateErrorRequestOptions(transformationTypes: Int?): RequestOptions {
            var requestOptions = RequestOptions().placeholder(R.color.transparent)
            if (isTypeIncluded(transformationTypes, TransformationType.CENTER_CROP_ON_ERROR)) {
                requestOptions = requestOptions.centerCrop()
            }
            if (isTypeIncluded(transformationTypes, TransformationType.FIT_CENTER_ON_ERROR)) {
                requestOptions = requestOptions.fitCenter()
            }
            return requestOptions
        }

        // transformationTypes is a bit mask of TransformationType values
        private fun isTypeIncluded(transformationTypes: Int?, transformationType: TransformationType): Boolean {
            // Example: a mask of 0b0101 with a value of 0b0100 gives 0b0100, which equals the
            // value, so the result is true; a null mask counts as 0 and matches no non-zero value.
            return (transformationTypes ?: 0) and transformationType.value == transformationType.value
        }

        /**
         * Both callbacks return false, so Glide keeps its default handling: the result is set on
         * the view, or the error request runs after a failure.
         */
        private fun createListener(url: String, logSubject: String?): RequestListener<Drawable> {
            return object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?,
                                          isFirstResource: Boolean): Boolean {
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?,
                                             dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    return false
                }
            }
        }
    }
}
