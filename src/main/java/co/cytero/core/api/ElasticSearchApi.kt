/*
 * Retrofit endpoints that post a JSON body to the Elasticsearch search-template endpoint of the
 * cytero_v2 index and parse the hits as videos or series.
 */
package co.cytero.core.api

import co.cytero.core.api.model.response.SearchSeriesResponse
import co.cytero.core.api.model.response.SearchVideosResponse
import com.google.gson.JsonElement
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface ElasticSearchApi {
    @POST("/cytero_v2/_search/template")
    @Headers("Content-Type: application/json", )
    fun search(@Body body: JsonElement): Call<SearchVideosResponse>

    /**
     * Same path as search; only the response type differs.
     */
    @POST("/cytero_v2/_search/template")
    @Headers("Content-Type: application/json", )
    fun searchSeries(@Body body: JsonElement): Call<SearchSeriesResponse>
}
