/*
 * Sets up the two image libraries in use. Fresco is initialised once with a context, while loads
 * into an ImageView go through a Glide request configured by Builder. Callers must set the view
 * and the url on Builder, may add a fallback drawable, a log label and center crop, then call
 * show. show logs the url and starts a request bound to the view's lifecycle.
 */
package co.cytero.videoapp.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import co.cytero.core.util.DPLog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.backends.pipeline.Fresco;

public class ImageUtil {

    public static void configureFresco(Context context) {
        // Must run before any Fresco view is inflated, once per process.
        Fresco.initialize(context);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A null url gives an empty Uri. The width is not part of the image urls.
     */
    public static Uri prepareUrl(String url, Integer expectedWidth) {
        // Uri.parse does not validate, so a malformed string still yields a Uri and fails only
        // when loaded.
        return url == null ? Uri.EMPTY : Uri.parse(url);
    }

    /**
     * Loads an image url into an ImageView through Glide.
     */
    public static class Builder {
        public enum TransformationType {
            CENTER_CROP
        }

        private ImageView mView;
        private String mRawUrl;
        /**
         * 0 means no fallback image, since 0 is never a valid resource id.
         */
        private int mDefaultImageResId;
        private String mLogSubject;
        private TransformationType mTransformationType;

        public Builder setView(ImageView view) {
            mView = view;
            return this;
        }

        public Builder setRawUrl(String rawUrl) {
            mRawUrl = rawUrl;
            return this;
        }

        public Builder setDefaultImageResId(int defaultImageResId) {
            mDefaultImageResId = defaultImageResId;
            return this;
        }

        public Builder setLogSubject(String logSubject) {
            mLogSubject = logSubject;
            return this;
        }

        public Builder setTransformationType(TransformationType transformationType) {
            mTransformationType = transformationType;
            return this;
        }

        public void show() {
            DPLog.d("Image [%s]: %s", mLogSubject, mRawUrl);
            RequestOptions options = new RequestOptions();
            if (mDefaultImageResId != 0) {
                // One drawable serves while loading and on failure, so an image that cannot load
                // shows the same picture it showed while waiting.
                options = options.placeholder(mDefaultImageResId).error(mDefaultImageResId);
            }
            if (mTransformationType == TransformationType.CENTER_CROP) {
                options = options.centerCrop();
            }
            // Glide.with(mView) binds the request to the view's host lifecycle and needs setView
            // to have been called first.
            Glide.with(mView).load(prepareUrl(mRawUrl, null)).apply(options).into(mView);
        }
    }
}
