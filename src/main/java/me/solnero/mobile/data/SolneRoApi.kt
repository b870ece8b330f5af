/*
 * Declares the backend REST endpoints as Retrofit suspend functions, which SolneRoServices
 * implements against the API base URL and its interceptor chain. Each call resolves its relative
 * path against that base and converts the JSON reply with the shared Moshi converter. On a non-2xx
 * status a call throws Retrofit's HttpException instead of returning a body. Signed-in calls take
 * the complete Authorization header value from the caller, and Retrofit sends it unchanged.
 * Nullable query and header parameters are left out of the request when null.
 */
package me.solnero.mobile.data

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SolneRoApi {
    @GET("phim/hot")
    suspend fun getHotMovies(@Query("limit") limit: Int): MovieListResponse

    @GET("phim/filters/options")
    suspend fun getMovieFilterOptions(): MovieFilterOptions

    /**
     * Defaulted parameters are always sent while null ones are dropped: getMovies(limit = 20)
     * requests phim?page=1&limit=20&sortField=modified.time&sortType=desc, and setting bilingual =
     * true adds songNgu=true.
     */
    @GET("phim")
    suspend fun getMovies(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int,
        @Query("sortField") sortField: String = "modified.time",
        @Query("sortType") sortType: String = "desc",
        @Query("keyword") keyword: String? = null,
        @Query("category") category: String? = null,
        @Query("country") country: String? = null,
        @Query("year") year: String? = null,
        @Query("sortLang") sortLang: String? = null,
        @Query("movieKind") movieKind: String? = null,
        @Query("status") status: String? = null,
        @Query("format") format: String? = null,
        @Query("isHot") isHot: Boolean? = null,
        @Query("songNgu") bilingual: Boolean? = null
    ): MovieListResponse

    /**
     * Path values are URL-encoded, so a slash inside a slug is sent as %2F rather than starting a
     * new path segment.
     */
    @GET("phim/{slug}")
    suspend fun getMovieDetail(@Path("slug") slug: String): MovieDetail

    /**
     * The no-cache request header makes any HTTP cache revalidate instead of reusing an earlier
     * playback URL; route is omitted when null.
     */
    @Headers("Cache-Control: no-cache")
    @GET("phim/episodes/{episodeId}/playback-url")
    suspend fun getEpisodePlaybackUrl(
        @Path("episodeId") episodeId: String,
        @Query("route") route: String? = null
    ): EpisodePlaybackUrl

    @GET("phim/{slug}/comments")
    suspend fun getMovieComments(@Path("slug") slug: String): MovieCommentsResponse

    /**
     * Creating a comment and setting a reaction both return the same response type as
     * getMovieComments rather than a single comment.
     */
    @POST("phim/{slug}/comments")
    suspend fun createMovieComment(
        @Header("Authorization") authorization: String,
        @Path("slug") slug: String,
        @Body request: CreateMovieCommentRequest
    ): MovieCommentsResponse

    @GET("phim/comments/latest")
    suspend fun getLatestComments(@Query("limit") limit: Int): CommentsResponse

    @POST("phim/{slug}/comments/{commentId}/reaction")
    suspend fun setMovieCommentReaction(
        @Header("Authorization") authorization: String,
        @Path("slug") slug: String,
        @Path("commentId") commentId: String,
        @Body request: MovieCommentReactionRequest
    ): MovieCommentsResponse

    @GET("phim/topics")
    suspend fun getTopics(): TopicResponse

    @GET("phim/topics/slug/{slug}")
    suspend fun getTopicBySlug(@Path("slug") slug: String): TopicResponse

    @GET("phim/favorites/me")
    suspend fun getFavorites(@Header("Authorization") authorization: String): FavoritesEnvelope

    /**
     * Removing a favorite sends only the token and the movie slug, with no request body.
     */
    @DELETE("phim/{slug}/favorite")
    suspend fun removeFavorite(
        @Header("Authorization") authorization: String,
        @Path("slug") slug: String
    ): FavoriteMutationResponse

    /**
     * no-cache makes any HTTP cache revalidate rather than return an earlier copy of the history
     * list.
     */
    @Headers("Cache-Control: no-cache")
    @GET("phim/history/me")
    suspend fun getWatchHistory(@Header("Authorization") authorization: String): WatchHistoryEnvelope

    /**
     * Recording and removing history both return WatchHistoryMutation; removal addresses the movie
     * by slug under history/movie/.
     */
    @POST("phim/{slug}/history")
    suspend fun recordWatchHistory(
        @Header("Authorization") authorization: String,
        @Path("slug") slug: String,
        @Body request: RecordWatchHistoryRequest
    ): WatchHistoryMutation

    @DELETE("phim/history/movie/{slug}")
    suspend fun removeWatchHistoryMovie(
        @Header("Authorization") authorization: String,
        @Path("slug") slug: String
    ): WatchHistoryMutation

    /**
     * Authorization is nullable here, so a heartbeat made with null is sent with no Authorization
     * header at all; the platform header is fixed.
     */
    @Headers("X-Client-Platform: android")
    @POST("analytics/active-visitors")
    suspend fun trackActiveVisitor(
        @Header("Authorization") authorization: String?,
        @Body request: ActiveVisitorHeartbeatRequest
    ): ActiveVisitorHeartbeatResponse

    /**
     * Views are keyed by the install id header, and this call takes no Authorization header.
     */
    @POST("movie-views/app")
    suspend fun recordMovieView(
        @Header("X-SolneRo-Install-Id") installId: String,
        @Body request: RecordMovieViewRequest
    ): RecordMovieViewEnvelope

    /**
     * Profile and preferences each read with GET and update with PATCH on the same path, and both
     * methods on a path return the same envelope type.
     */
    @GET("auth/me")
    suspend fun getCurrentUser(@Header("Authorization") authorization: String): UserEnvelope

    @PATCH("auth/me")
    suspend fun updateCurrentUser(
        @Header("Authorization") authorization: String,
        @Body request: UpdateProfileRequest
    ): UserEnvelope

    @GET("auth/preferences")
    suspend fun getUserPreferences(@Header("Authorization") authorization: String): UserPreferencesEnvelope

    @PATCH("auth/preferences")
    suspend fun updateUserPreferences(
        @Header("Authorization") authorization: String,
        @Body request: UpdatePreferencesRequest
    ): UserPreferencesEnvelope

    /**
     * Pairing starts with a POST that creates a code; status checks and device disconnects address
     * a pairing by id in the path.
     */
    @POST("auth/tv/code")
    suspend fun createTvPairingCode(@Header("Authorization") authorization: String): TvPairingEnvelope

    @GET("auth/tv/code/{id}")
    suspend fun getTvPairingStatus(
        @Header("Authorization") authorization: String,
        @Path("id") pairingId: String
    ): TvPairingEnvelope

    @GET("auth/tv/devices")
    suspend fun getConnectedTvDevices(@Header("Authorization") authorization: String): TvDevicesEnvelope

    @DELETE("auth/tv/devices/{id}")
    suspend fun disconnectTvDevice(
        @Header("Authorization") authorization: String,
        @Path("id") pairingId: String
    ): TvDisconnectResponse

    @GET("site-settings")
    suspend fun getSiteSettings(): SettingsResponse

    @GET("app-version")
    suspend fun getAppVersion(): AppVersionInfo

    @GET("notifications")
    suspend fun getNotifications(@Header("Authorization") authorization: String): NotificationsEnvelope

    /**
     * Marking one notification puts its id in the path, while patchNotifications sends an action
     * body to the whole collection; both return the notification envelope.
     */
    @PATCH("notifications/{id}")
    suspend fun markNotificationRead(
        @Header("Authorization") authorization: String,
        @Path("id") id: String,
        @Body request: NotificationReadRequest
    ): NotificationsEnvelope

    @PATCH("notifications")
    suspend fun patchNotifications(
        @Header("Authorization") authorization: String,
        @Body request: NotificationActionRequest
    ): NotificationsEnvelope

    /**
     * Creating a movie request and replying to one both return a single-item envelope, while
     * listing the user's own requests returns the list envelope.
     */
    @POST("phim/requests")
    suspend fun createMovieRequest(
        @Header("Authorization") authorization: String,
        @Body request: CreateMovieRequest
    ): MovieRequestItemEnvelope

    @GET("phim/requests/me")
    suspend fun getMyMovieRequests(@Header("Authorization") authorization: String): MovieRequestsEnvelope

    @POST("phim/requests/{id}/replies")
    suspend fun replyMovieRequest(
        @Header("Authorization") authorization: String,
        @Path("id") id: String,
        @Body request: ReplyMovieRequest
    ): MovieRequestItemEnvelope

    /**
     * These four auth calls send a caller-supplied Firebase App Check token plus a fixed platform
     * header, and none takes an Authorization header.
     */
    @Headers("X-Client-Platform: android")
    @POST("auth/register")
    suspend fun register(
        @Header("X-Firebase-AppCheck") appCheckToken: String,
        @Body request: RegisterRequest
    ): AuthSession

    @Headers("X-Client-Platform: android")
    @POST("auth/login")
    suspend fun login(
        @Header("X-Firebase-AppCheck") appCheckToken: String,
        @Body request: LoginRequest
    ): AuthSession

    @Headers("X-Client-Platform: android")
    @POST("auth/forgot-password")
    suspend fun requestPasswordReset(
        @Header("X-Firebase-AppCheck") appCheckToken: String,
        @Body request: PasswordResetRequest
    ): PasswordResetResponse

    @Headers("X-Client-Platform: android")
    @POST("auth/google")
    suspend fun loginWithGoogle(
        @Header("X-Firebase-AppCheck") appCheckToken: String,
        @Body request: GoogleLoginRequest
    ): AuthSession
}
