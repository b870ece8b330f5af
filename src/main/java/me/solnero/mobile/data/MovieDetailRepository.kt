/*
 * Loads a movie's detail by slug through the API, using the shared service instance by default.
 */
package me.solnero.mobile.data

class MovieDetailRepository(
    private val api: SolneRoApi = SolneRoServices.api
) {
    suspend fun getMovie(slug: String): MovieDetail = api.getMovieDetail(slug)
}
