/*
 * Models the server's JSON reply for a playback URL request as a Gson-mapped object whose fields
 * are filled by name from the JSON keys. Callers read it through getters, and some of them turn
 * missing or empty values into defaults. getUrl fills device and time placeholders at read time,
 * drawing on Build, URLUtils and the session's GAID. debugSuccessResponse builds a fixed
 * successful reply in code without any JSON.
 */
package co.cytero.core.api.model.response;

import android.os.Build;

import co.cytero.core.BaseSession;
import co.cytero.core.api.model.util.URLUtils;

import com.google.gson.annotations.SerializedName;

public class CyteroUrlResponse {
    /**
     * Sets only the URL and success flag, so every other getter returns its null or false default.
     */
    public static CyteroUrlResponse debugSuccessResponse() {
        CyteroUrlResponse response = new CyteroUrlResponse();
        response.mUrl = "http://distribution.bbb3d.renderfarming.net/video/mp4/bbb_sunflower_1080p_60fps_normal.mp4";
        response.mSuccess = true;
        return response;
    }

    /**
     * Kept as a boxed Boolean so that a reply without "success" can be told apart from an explicit
     * false.
     */
    @SerializedName("success")
    private Boolean mSuccess;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("type")
    private String mType;

    @SerializedName("notCytero")
    private Boolean mIsNotCytero;

    @SerializedName("msg")
    private String mMessage;

    @SerializedName("code")
    private String mCode;

    @SerializedName("message")
    private String mErrorMessage;

    @SerializedName("bundleId")
    private String mRecommendedBundleId;

    /**
     * Primitive, so a reply without "paidAccess" reads as false; the same holds for
     * mRequiresLogin.
     */
    @SerializedName("paidAccess")
    private boolean mPaidAccess;

    @SerializedName("bundleIds")
    private String[] mBundleIds;

    @SerializedName("requiresLogin")
    private boolean mRequiresLogin;

    @SerializedName("drmType")
    private String mDrmType;

    @SerializedName("licenseUrl")
    private String mLicenseUrl;

    @SerializedName("authToken")
    private String mAuthToken;

    /**
     * A missing "success" key counts as success, and only an explicit false fails.
     */
    public boolean isSuccess() {
        return mSuccess == null || mSuccess;
    }

    public String getUrl() {
        // Null and empty URLs both come back as null. Placeholders are replaced on every call, so
        // two calls differ at least in the [CB] value.
        return (mUrl == null || mUrl.isEmpty()) ? null : replaceURLPlaceholders(mUrl);
    }

    public String getType() { return mType; }

    public Boolean isNotCytero() {
        // A missing or null "notCytero" reads as false.
        return mIsNotCytero == Boolean.TRUE;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getErrorMessage() { return mErrorMessage; }

    public String getRecommendedBundleId() {
        return mRecommendedBundleId;
    }

    public String[] getBundleIds() {
        return mBundleIds;
    }

    public boolean isPaidAccess() {
        return mPaidAccess;
    }

    public boolean isRequiresLogin() {
        return mRequiresLogin;
    }

    public String getDrmType() {
        return mDrmType;
    }

    public String getLicenseUrl() {
        return mLicenseUrl;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    /**
     * Model, brand and OS release are URL-encoded before insertion; the GAID goes in as returned.
     * [CB] becomes the current epoch milliseconds, for example "1700000000000", giving each call a
     * fresh value.
     */
    private static String replaceURLPlaceholders(String url) {
        return url.replace("[DEVICE_MODEL]", URLUtils.encodeURLParameterValue(Build.MODEL))
                .replace("[DEVICE_MAKE]", URLUtils.encodeURLParameterValue(Build.BRAND))
                .replace("[DEVICE_VERSION]", URLUtils.encodeURLParameterValue(Build.VERSION.RELEASE))
                .replace("[DEVICE_ID]", BaseSession.getBaseInstance().getGAID())
                .replace("[CB]", String.valueOf(System.currentTimeMillis()));
    }
}
