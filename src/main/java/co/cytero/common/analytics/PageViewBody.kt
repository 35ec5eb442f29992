/*
 * Gson body for a page view; mPage serializes as page.
 */
package co.cytero.common.analytics

import com.google.gson.annotations.SerializedName

data class PageViewBody(
        @SerializedName("page")
        val mPage : String)
