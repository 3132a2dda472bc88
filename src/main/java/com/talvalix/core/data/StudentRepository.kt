/*
 * Student screens call these suspend methods to reach the backend. Every method makes exactly one
 * TalvaLixApi call inside safeApi and returns its ApiResult unchanged. The class keeps no state
 * beyond the api reference, so the calls are independent and can run in any order. Some methods
 * take loose parameters and build the request object themselves (CheckpointRequest, NoteRequest,
 * AskQuestionRequest, WishlistRequest, AttemptSubmission, DiscussionRequest, OrderRequest), so
 * callers never construct those. Endpoints without a typed response come back as a raw
 * JsonElement.
 */
package com.talvalix.core.data

import com.talvalix.core.model.Achievements
import com.talvalix.core.model.Announcement
import com.talvalix.core.model.AskQuestionRequest
import com.talvalix.core.model.AssessmentSummary
import com.talvalix.core.model.Attempt
import com.talvalix.core.model.AttemptAnswer
import com.talvalix.core.model.AttemptResult
import com.talvalix.core.model.AttemptSubmission
import com.talvalix.core.model.CheckpointRequest
import com.talvalix.core.model.CompleteResult
import com.talvalix.core.model.CourseSummary
import com.talvalix.core.model.DiscussionPost
import com.talvalix.core.model.DiscussionRequest
import com.talvalix.core.model.DiscussionView
import com.talvalix.core.model.EnrolledCourse
import com.talvalix.core.model.LearningView
import com.talvalix.core.model.LessonNote
import com.talvalix.core.model.NoteRequest
import com.talvalix.core.model.NotificationFeed
import com.talvalix.core.model.OrderRequest
import com.talvalix.core.model.OrderResponse
import com.talvalix.core.model.Playback
import com.talvalix.core.model.StudentDashboard
import com.talvalix.core.model.StudentRegisterRequest
import com.talvalix.core.model.VideoQuestion
import com.talvalix.core.model.WishlistRequest
import com.talvalix.core.net.ApiResult
import com.talvalix.core.net.TalvaLixApi
import com.talvalix.core.net.safeApi

import kotlinx.serialization.json.JsonElement

/**
 * Repository for all student-side API calls. Each method wraps the
 * corresponding [TalvaLixApi] call in [safeApi] and returns its [ApiResult].
 */
class StudentRepository(private val api: TalvaLixApi) {

    // ── Registration ─────────────────────────────────────────────────────────
    suspend fun register(req: StudentRegisterRequest): ApiResult<JsonElement> =
        safeApi { api.registerStudent(req) }

    // ── Courses ──────────────────────────────────────────────────────────────
    suspend fun enrolledCourses(): ApiResult<List<EnrolledCourse>> =
        safeApi { api.studentCourses() }

    /**
     * Nothing is cached here, so every call goes to api.studentDashboard again.
     */
    suspend fun dashboard(): ApiResult<StudentDashboard> =
        safeApi { api.studentDashboard() }

    /**
     * The courseId is not checked before it is forwarded, so a blank id reaches api.learning as it
     * is.
     */
    suspend fun learning(courseId: String): ApiResult<LearningView> =
        safeApi { api.learning(courseId) }

    // ── Player ───────────────────────────────────────────────────────────────
    suspend fun playback(mediaId: String): ApiResult<Playback> =
        safeApi { api.playback(mediaId) }

    /**
     * This returns a typed CompleteResult, while the reverse call below returns only a
     * JsonElement.
     */
    suspend fun markComplete(mediaId: String): ApiResult<CompleteResult> =
        safeApi { api.markComplete(mediaId) }

    /**
     * Callers that undo a completion must read the raw JSON themselves, because no model is
     * decoded here.
     */
    suspend fun unmarkComplete(mediaId: String): ApiResult<JsonElement> =
        safeApi { api.unmarkComplete(mediaId) }

    /**
     * The mediaId goes to the api as its own argument, and position and event are packed into the
     * body. For example, checkpoint("m1", 90, "pause") sends CheckpointRequest(90, "pause") for
     * m1. The event string is passed along without any check.
     */
    suspend fun checkpoint(mediaId: String, position: Int, event: String): ApiResult<JsonElement> =
        safeApi { api.checkpoint(mediaId, CheckpointRequest(position, event)) }

    // ── Notes ────────────────────────────────────────────────────────────────
    suspend fun notes(mediaId: String): ApiResult<List<LessonNote>> =
        safeApi { api.notes(mediaId) }

    /**
     * NoteRequest takes timestamp first and body second, so the argument order here has to match.
     */
    suspend fun addNote(mediaId: String, timestamp: Int, body: String): ApiResult<LessonNote> =
        safeApi { api.addNote(mediaId, NoteRequest(timestamp, body)) }

    /**
     * Only the note's own id is needed here, with no mediaId, so callers must keep the id from a
     * LessonNote they got earlier from notes or addNote.
     */
    suspend fun deleteNote(noteId: String): ApiResult<JsonElement> =
        safeApi { api.deleteNote(noteId) }

    // ── Q&A ──────────────────────────────────────────────────────────────────
    suspend fun questions(mediaId: String): ApiResult<List<VideoQuestion>> =
        safeApi { api.mediaQuestions(mediaId) }

    /**
     * The new question comes back only as a JsonElement and not as a VideoQuestion, so showing it
     * in typed form needs another call to questions.
     */
    suspend fun ask(mediaId: String, timestamp: Int, question: String): ApiResult<JsonElement> =
        safeApi { api.askQuestion(mediaId, AskQuestionRequest(timestamp, question)) }

    // ── Wishlist ─────────────────────────────────────────────────────────────
    suspend fun wishlist(): ApiResult<List<CourseSummary>> =
        safeApi { api.wishlist() }

    /**
     * The course id goes inside a WishlistRequest body here, but removeWishlist passes it as a
     * bare argument.
     */
    suspend fun addWishlist(courseId: String): ApiResult<JsonElement> =
        safeApi { api.addWishlist(WishlistRequest(courseId)) }

    /**
     * This returns a JsonElement, the same as addWishlist.
     */
    suspend fun removeWishlist(courseId: String): ApiResult<JsonElement> =
        safeApi { api.removeWishlist(courseId) }

    // ── Achievements + announcements ─────────────────────────────────────────
    suspend fun achievements(): ApiResult<Achievements> =
        safeApi { api.achievements() }

    /**
     * This maps to the api.studentAnnouncements endpoint, not to a general announcements call.
     */
    suspend fun announcements(): ApiResult<List<Announcement>> =
        safeApi { api.studentAnnouncements() }

    // ── Exams ────────────────────────────────────────────────────────────────
    suspend fun assessments(): ApiResult<List<AssessmentSummary>> =
        safeApi { api.assessments() }

    /**
     * This takes an assessment id, while submitAttempt takes an attempt id, so the two ids must
     * not be swapped.
     */
    suspend fun startAttempt(assessmentId: String): ApiResult<Attempt> =
        safeApi { api.startAttempt(assessmentId) }

    /**
     * The whole answers list is wrapped in one AttemptSubmission, and an empty list is passed
     * through as it is.
     */
    suspend fun submitAttempt(attemptId: String, answers: List<AttemptAnswer>): ApiResult<AttemptResult> =
        safeApi { api.submitAttempt(attemptId, AttemptSubmission(answers)) }

    // ── Discussions ──────────────────────────────────────────────────────────
    suspend fun discussions(courseId: String): ApiResult<DiscussionView> =
        safeApi { api.discussions(courseId) }

    /**
     * A nullable parentId is forwarded inside DiscussionRequest together with body, without any
     * change.
     */
    suspend fun postDiscussion(courseId: String, body: String, parentId: String?): ApiResult<DiscussionPost> =
        safeApi { api.postDiscussion(courseId, DiscussionRequest(body, parentId)) }

    /**
     * Deleting a post needs both its course id and its post id.
     */
    suspend fun deleteDiscussion(courseId: String, postId: String): ApiResult<JsonElement> =
        safeApi { api.deleteDiscussion(courseId, postId) }

    // ── Checkout ─────────────────────────────────────────────────────────────
    suspend fun createOrder(courseId: String, code: String): ApiResult<OrderResponse> =
        safeApi { api.createOrder(OrderRequest(courseId, code)) }

    // ── Notifications ────────────────────────────────────────────────────────
    suspend fun notifications(): ApiResult<NotificationFeed> =
        safeApi { api.notifications() }

    /**
     * No ids are passed, so this call cannot pick out single entries from the notifications feed.
     */
    suspend fun markNotificationsRead(): ApiResult<JsonElement> =
        safeApi { api.markNotificationsRead() }
}
