/*
 * Declares the HTTP endpoints that Retrofit turns into the app's API client, grouped into auth,
 * catalog, student learning, assessments, discussions, notifications, commerce and trainer tools.
 * Every path is relative, so Retrofit resolves it under the base URL set in Network.api. Each
 * method is a suspend call whose response is decoded with the shared Json; endpoints with no typed
 * reply return a raw JsonElement. Requests other than GET and HEAD get the CSRF header from
 * SessionInterceptor, so those calls depend on a CSRF cookie already held in the cookie jar.
 */
package com.talvalix.core.net

import com.talvalix.core.model.Achievements
import com.talvalix.core.model.Announcement
import com.talvalix.core.model.AnnouncementRequest
import com.talvalix.core.model.AnswerRequest
import com.talvalix.core.model.AppVersionManifest
import com.talvalix.core.model.AskQuestionRequest
import com.talvalix.core.model.AssessmentSummary
import com.talvalix.core.model.Attempt
import com.talvalix.core.model.AttemptResult
import com.talvalix.core.model.AttemptSubmission
import com.talvalix.core.model.Campaign
import com.talvalix.core.model.CheckpointRequest
import com.talvalix.core.model.CompleteResult
import com.talvalix.core.model.CourseDetail
import com.talvalix.core.model.CourseSummary
import com.talvalix.core.model.CreateCampaignRequest
import com.talvalix.core.model.CreateCourseRequest
import com.talvalix.core.model.CreateModuleRequest
import com.talvalix.core.model.CreatePayoutRequest
import com.talvalix.core.model.DiscussionPost
import com.talvalix.core.model.DiscussionRequest
import com.talvalix.core.model.DiscussionView
import com.talvalix.core.model.EnrolledCourse
import com.talvalix.core.model.LearningView
import com.talvalix.core.model.LessonNote
import com.talvalix.core.model.LoginRequest
import com.talvalix.core.model.Me
import com.talvalix.core.model.NoteRequest
import com.talvalix.core.model.NotificationFeed
import com.talvalix.core.model.OrderRequest
import com.talvalix.core.model.OrderResponse
import com.talvalix.core.model.PasswordResetRequest
import com.talvalix.core.model.PayoutRequestItem
import com.talvalix.core.model.PayoutState
import com.talvalix.core.model.Playback
import com.talvalix.core.model.PreviewRequest
import com.talvalix.core.model.StudentDashboard
import com.talvalix.core.model.StudentRegisterRequest
import com.talvalix.core.model.StudioView
import com.talvalix.core.model.TeacherApplicationRequest
import com.talvalix.core.model.TrainerAnalytics
import com.talvalix.core.model.TrainerCourse
import com.talvalix.core.model.TrainerDashboard
import com.talvalix.core.model.TrainerProfile
import com.talvalix.core.model.TrainerProfileUpdate
import com.talvalix.core.model.TrainerQuestion
import com.talvalix.core.model.VideoQuestion
import com.talvalix.core.model.Wallet
import com.talvalix.core.model.WishlistRequest
import kotlinx.serialization.json.JsonElement
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Suspend methods return the decoded body directly. A non-2xx status is thrown as an HttpException
 * rather than returned as null or an error value, so callers must catch it.
 */
interface TalvaLixApi {

    // ── Auth ────────────────────────────────────────────────────────────
    @POST("api/auth/login")
    suspend fun login(@Body body: LoginRequest): JsonElement

    /**
     * The EmptyBody default lets callers invoke logout() with no arguments while the POST still
     * carries a body through the JSON converter. Because the method is POST, the CSRF header is
     * attached.
     */
    @POST("api/auth/logout")
    suspend fun logout(@Body body: EmptyBody = EmptyBody()): JsonElement

    /**
     * This is a GET, so no CSRF header is sent; the response is decoded straight into Me with the
     * tolerant Json settings.
     */
    @GET("api/auth/me")
    suspend fun me(): Me

    @POST("api/auth/password/request")
    suspend fun requestPasswordReset(@Body body: PasswordResetRequest): JsonElement

    @POST("api/auth/register/student")
    suspend fun registerStudent(@Body body: StudentRegisterRequest): JsonElement

    @POST("api/auth/teacher-applications")
    suspend fun applyTeacher(@Body body: TeacherApplicationRequest): JsonElement

    // ── App version ─────────────────────────────────────────────────────
    @GET("app/version.json")
    suspend fun appVersion(): AppVersionManifest

    // ── Catalog ─────────────────────────────────────────────────────────
    @GET("api/catalog/recommendations")
    suspend fun recommendations(): List<CourseSummary>

    /**
     * Retrofit drops any query parameter whose value is null. So catalogCourses() with no
     * arguments fetches the unfiltered list, while catalogCourses(query = "kotlin", maxPrice =
     * 500) requests api/catalog/courses?q=kotlin&maxPrice=500.
     */
    @GET("api/catalog/courses")
    suspend fun catalogCourses(
        @Query("q") query: String? = null,
        @Query("category") category: String? = null,
        @Query("sort") sort: String? = null,
        @Query("maxPrice") maxPrice: Long? = null,
        @Query("minRating") minRating: Int? = null,
    ): List<CourseSummary>

    @GET("api/catalog/categories")
    suspend fun categories(): List<String>

    /**
     * The slug is percent-encoded into a single path segment, so a slash inside it becomes %2F
     * instead of adding a path level.
     */
    @GET("api/catalog/courses/{slug}")
    suspend fun courseDetail(@Path("slug") slug: String): CourseDetail

    /**
     * Preview playback lives under the catalog path, separate from the student playback call
     * below, though both decode into Playback.
     */
    @GET("api/catalog/preview/{mediaId}/playback")
    suspend fun previewPlayback(@Path("mediaId") mediaId: String): Playback

    // ── Student ─────────────────────────────────────────────────────────
    @GET("api/student/dashboard")
    suspend fun studentDashboard(): StudentDashboard

    @GET("api/student/courses")
    suspend fun studentCourses(): List<EnrolledCourse>

    @GET("api/student/courses/{courseId}/learning")
    suspend fun learning(@Path("courseId") courseId: String): LearningView

    @GET("api/student/media/{mediaId}/playback")
    suspend fun playback(@Path("mediaId") mediaId: String): Playback

    /**
     * Marking and unmarking completion use the same path with POST and DELETE; only the POST
     * response is decoded into CompleteResult.
     */
    @POST("api/student/media/{mediaId}/complete")
    suspend fun markComplete(
        @Path("mediaId") mediaId: String,
        @Body body: EmptyBody = EmptyBody(),
    ): CompleteResult

    /**
     * This DELETE sends no body, yet as a request other than GET or HEAD it still receives the
     * CSRF header.
     */
    @DELETE("api/student/media/{mediaId}/complete")
    suspend fun unmarkComplete(@Path("mediaId") mediaId: String): JsonElement

    /**
     * Checkpoints post a CheckpointRequest and return the reply as raw JSON, with no typed model.
     */
    @POST("api/student/media/{mediaId}/checkpoints")
    suspend fun checkpoint(
        @Path("mediaId") mediaId: String,
        @Body body: CheckpointRequest,
    ): JsonElement

    @GET("api/student/media/{mediaId}/notes")
    suspend fun notes(@Path("mediaId") mediaId: String): List<LessonNote>

    @POST("api/student/media/{mediaId}/notes")
    suspend fun addNote(
        @Path("mediaId") mediaId: String,
        @Body body: NoteRequest,
    ): LessonNote

    /**
     * Notes are created per media item but deleted by note ID alone. Callers therefore need the ID
     * from the LessonNote that addNote returned.
     */
    @DELETE("api/student/notes/{noteId}")
    suspend fun deleteNote(@Path("noteId") noteId: String): JsonElement

    @GET("api/student/media/{mediaId}/questions")
    suspend fun mediaQuestions(@Path("mediaId") mediaId: String): List<VideoQuestion>

    /**
     * Asking returns raw JSON rather than a VideoQuestion; the typed list comes only from
     * mediaQuestions.
     */
    @POST("api/student/media/{mediaId}/questions")
    suspend fun askQuestion(
        @Path("mediaId") mediaId: String,
        @Body body: AskQuestionRequest,
    ): JsonElement

    @GET("api/student/achievements")
    suspend fun achievements(): Achievements

    @GET("api/student/wishlist")
    suspend fun wishlist(): List<CourseSummary>

    /**
     * Adding takes a WishlistRequest body, while removeWishlist identifies the course by courseId
     * in the path; both return raw JSON.
     */
    @POST("api/student/wishlist")
    suspend fun addWishlist(@Body body: WishlistRequest): JsonElement

    @DELETE("api/student/wishlist/{courseId}")
    suspend fun removeWishlist(@Path("courseId") courseId: String): JsonElement

    @GET("api/student/announcements")
    suspend fun studentAnnouncements(): List<Announcement>

    // ── Assessments ─────────────────────────────────────────────────────
    @GET("api/student/assessments")
    suspend fun assessments(): List<AssessmentSummary>

    /**
     * Starting an attempt needs only the assessment ID, so an EmptyBody default fills the POST
     * body. submitAttempt is then keyed by attempt ID rather than by assessment ID.
     */
    @POST("api/student/assessments/{assessmentId}/attempts")
    suspend fun startAttempt(
        @Path("assessmentId") assessmentId: String,
        @Body body: EmptyBody = EmptyBody(),
    ): Attempt

    @POST("api/student/attempts/{attemptId}/submit")
    suspend fun submitAttempt(
        @Path("attemptId") attemptId: String,
        @Body body: AttemptSubmission,
    ): AttemptResult

    // ── Discussions ─────────────────────────────────────────────────────
    @GET("api/courses/{courseId}/discussions")
    suspend fun discussions(@Path("courseId") courseId: String): DiscussionView

    @POST("api/courses/{courseId}/discussions")
    suspend fun postDiscussion(
        @Path("courseId") courseId: String,
        @Body body: DiscussionRequest,
    ): DiscussionPost

    /**
     * Retrofit substitutes both IDs into the path by name, so each must match its own placeholder.
     */
    @DELETE("api/courses/{courseId}/discussions/{postId}")
    suspend fun deleteDiscussion(
        @Path("courseId") courseId: String,
        @Path("postId") postId: String,
    ): JsonElement

    // ── Notifications ───────────────────────────────────────────────────
    @GET("api/notifications")
    suspend fun notifications(): NotificationFeed

    /**
     * Marks the feed read in one call; the EmptyBody default means the request names no single
     * notification.
     */
    @POST("api/notifications/read")
    suspend fun markNotificationsRead(@Body body: EmptyBody = EmptyBody()): JsonElement

    // ── Commerce ────────────────────────────────────────────────────────
    @POST("api/commerce/orders")
    suspend fun createOrder(@Body body: OrderRequest): OrderResponse

    // ── Trainer ─────────────────────────────────────────────────────────
    @GET("api/trainer/dashboard")
    suspend fun trainerDashboard(): TrainerDashboard

    @GET("api/trainer/analytics")
    suspend fun analytics(): TrainerAnalytics

    @GET("api/trainer/qa")
    suspend fun trainerQa(): List<TrainerQuestion>

    /**
     * The answer targets the question by its ID only, with no course or media ID, unlike the
     * student-side question endpoints.
     */
    @POST("api/trainer/questions/{questionId}/answer")
    suspend fun answerQuestion(
        @Path("questionId") questionId: String,
        @Body body: AnswerRequest,
    ): JsonElement

    @GET("api/trainer/courses")
    suspend fun trainerCourses(): List<TrainerCourse>

    @POST("api/trainer/courses")
    suspend fun createCourse(@Body body: CreateCourseRequest): TrainerCourse

    @GET("api/trainer/courses/{courseId}/studio")
    suspend fun studio(@Path("courseId") courseId: String): StudioView

    @POST("api/trainer/courses/{courseId}/modules")
    suspend fun createModule(
        @Path("courseId") courseId: String,
        @Body body: CreateModuleRequest,
    ): JsonElement

    /**
     * This is a POST with an EmptyBody default; the course ID in the path is its only input.
     */
    @POST("api/trainer/courses/{courseId}/media-collection")
    suspend fun createMediaCollection(
        @Path("courseId") courseId: String,
        @Body body: EmptyBody = EmptyBody(),
    ): JsonElement

    /**
     * SessionInterceptor treats PATCH as a method other than GET or HEAD, so this call carries the
     * CSRF header just like POST and DELETE.
     */
    @PATCH("api/trainer/media/{mediaId}/preview")
    suspend fun setPreview(
        @Path("mediaId") mediaId: String,
        @Body body: PreviewRequest,
    ): JsonElement

    /**
     * Publishing sends only the course ID; the EmptyBody default keeps the request a POST with a
     * body.
     */
    @POST("api/trainer/courses/{courseId}/publish")
    suspend fun publishCourse(
        @Path("courseId") courseId: String,
        @Body body: EmptyBody = EmptyBody(),
    ): JsonElement

    /**
     * Trainer announcements are read and created per course, whereas studentAnnouncements takes no
     * course ID.
     */
    @GET("api/trainer/courses/{courseId}/announcements")
    suspend fun trainerAnnouncements(@Path("courseId") courseId: String): List<Announcement>

    @POST("api/trainer/courses/{courseId}/announcements")
    suspend fun createAnnouncement(
        @Path("courseId") courseId: String,
        @Body body: AnnouncementRequest,
    ): JsonElement

    @GET("api/trainer/courses/{courseId}/campaigns")
    suspend fun campaigns(@Path("courseId") courseId: String): List<Campaign>

    @POST("api/trainer/courses/{courseId}/campaigns")
    suspend fun createCampaign(
        @Path("courseId") courseId: String,
        @Body body: CreateCampaignRequest,
    ): JsonElement

    /**
     * One path serves both reading payout state (GET) and creating a request (POST), and the POST
     * returns just the new PayoutRequestItem.
     */
    @GET("api/trainer/payouts")
    suspend fun payouts(): PayoutState

    @POST("api/trainer/payouts")
    suspend fun createPayout(@Body body: CreatePayoutRequest): PayoutRequestItem

    @GET("api/trainer/wallet")
    suspend fun wallet(): Wallet

    @GET("api/trainer/profile")
    suspend fun trainerProfile(): TrainerProfile

    /**
     * Reading and updating the profile share one path; this PATCH returns the updated
     * TrainerProfile, decoded with the same tolerant Json settings.
     */
    @PATCH("api/trainer/profile")
    suspend fun updateProfile(@Body body: TrainerProfileUpdate): TrainerProfile
}
