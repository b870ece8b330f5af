/*
 * Declares the website-host endpoints behind SolneRoServices.webApi: viewer country, homepage
 * sliders and an A–Z movie list. Defaulted parameters are always sent, so getMoviesByLetter("a")
 * requests page 1 with limit 42, sorted by modified.time in descending order.
 */
package me.solnero.mobile.data

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface SolneRoWebApi {
    @Headers("Cache-Control: no-cache")
    @GET("api/viewer-country")
    suspend fun getViewerCountry(): ViewerCountryResponse

    @GET("api/homepage-sliders")
    suspend fun getHomepageSliders(
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 6
    ): SliderResponse

    @GET("api/phim/az")
    suspend fun getMoviesByLetter(
        @Query("startsWith") startsWith: String,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 42,
        @Query("sortField") sortField: String = "modified.time",
        @Query("sortType") sortType: String = "desc"
    ): MovieListResponse
}
