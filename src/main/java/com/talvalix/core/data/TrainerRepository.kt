/*
 * Gives the trainer screens their server calls, each returning a result value instead of making
 * callers handle the network directly. Most methods pass straight to the matching TalvaLixApi call
 * inside safeApi, and some first wrap plain arguments in a small request model. Media upload skips
 * the API interface. It builds its own URL from Network.baseUrl, streams a caller-supplied
 * InputStream through the shared OkHttpClient on the IO dispatcher, and maps the HTTP status or
 * any exception to ApiResult.
 */
package com.talvalix.core.data

import com.talvalix.core.model.AnnouncementRequest
import com.talvalix.core.model.AnswerRequest
import com.talvalix.core.model.CreateCampaignRequest
import com.talvalix.core.model.CreateCourseRequest
import com.talvalix.core.model.CreateModuleRequest
import com.talvalix.core.model.CreatePayoutRequest
import com.talvalix.core.model.PreviewRequest
import com.talvalix.core.model.TeacherApplicationRequest
import com.talvalix.core.model.TrainerProfileUpdate
import com.talvalix.core.net.ApiResult
import com.talvalix.core.net.Network
import com.talvalix.core.net.TalvaLixApi
import com.talvalix.core.net.safeApi

import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import okio.BufferedSink
import okio.source

/** Trainer Studio + teacher application. */
class TrainerRepository(
    private val api: TalvaLixApi,
    internal val client: OkHttpClient,
) {
    suspend fun apply(req: TeacherApplicationRequest) = safeApi { api.applyTeacher(req) }
    suspend fun dashboard() = safeApi { api.trainerDashboard() }
    suspend fun courses() = safeApi { api.trainerCourses() }
    suspend fun createCourse(req: CreateCourseRequest) = safeApi { api.createCourse(req) }
    suspend fun studio(courseId: String) = safeApi { api.studio(courseId) }
    suspend fun createModule(courseId: String, req: CreateModuleRequest) =
        safeApi { api.createModule(courseId, req) }
    suspend fun enableMediaLibrary(courseId: String) =
        safeApi { api.createMediaCollection(courseId) }
    suspend fun setPreview(mediaId: String, isPreview: Boolean) =
        safeApi { api.setPreview(mediaId, PreviewRequest(isPreview)) }
    suspend fun announce(courseId: String, req: AnnouncementRequest) =
        safeApi { api.createAnnouncement(courseId, req) }
    suspend fun announcements(courseId: String) = safeApi { api.trainerAnnouncements(courseId) }
    suspend fun publish(courseId: String) = safeApi { api.publishCourse(courseId) }

    // Wallet + payouts.
    suspend fun wallet() = safeApi { api.wallet() }
    suspend fun payouts() = safeApi { api.payouts() }
    suspend fun requestPayout(amountCents: Long) =
        safeApi { api.createPayout(CreatePayoutRequest(amountCents)) }

    suspend fun analytics() = safeApi { api.analytics() }
    suspend fun qa() = safeApi { api.trainerQa() }
    suspend fun answer(questionId: String, answer: String) =
        safeApi { api.answerQuestion(questionId, AnswerRequest(answer)) }
    suspend fun profile() = safeApi { api.trainerProfile() }
    suspend fun updateProfile(req: TrainerProfileUpdate) = safeApi { api.updateProfile(req) }
    suspend fun campaigns(courseId: String) = safeApi { api.campaigns(courseId) }
    suspend fun createCampaign(courseId: String, name: String, discount: Int) =
        safeApi { api.createCampaign(courseId, CreateCampaignRequest(name, discount)) }

    /**
     * Streams a picked file up as a raw-binary body
     * (POST .../media/uploads?title=, x-upload-filename header).
     * `openStream` is invoked when the body is written, so the bytes
     * stream from the source rather than being loaded into memory.
     */
    suspend fun uploadMedia(topicId: String, title: String, fileName: String,
                            mime: String, contentLength: Long,
                            openStream: () -> InputStream): ApiResult<Unit> =
        withContext(Dispatchers.IO) {
            try {
                // The base URL is joined by plain concatenation, so it must end with a slash.
                // topicId is inserted as is, but title goes through addQueryParameter, which
                // percent-encodes it.
                val url = "${Network.baseUrl}api/trainer/topics/$topicId/media/uploads"
                    .toHttpUrl().newBuilder().addQueryParameter("title", title).build()
                val body = object : RequestBody() {
                    override fun contentType() = mime.toMediaTypeOrNull()
                    // OkHttp sends this as Content-Length, so it must equal the number of bytes
                    // the stream yields. A value of -1 marks the length as unknown.
                    override fun contentLength() = contentLength
                    override fun writeTo(sink: BufferedSink) {
                        // A new stream is opened on every write and closed afterwards, so if
                        // OkHttp writes the body again, openStream is called again.
                        openStream().use { sink.writeAll(it.source()) }
                    }
                }
                val request = Request.Builder().url(url).post(body)
                    .header("x-upload-filename", fileName).build()
                // execute() blocks, which is why the whole call runs under Dispatchers.IO. `use`
                // closes the response, and any status outside 2xx becomes Err carrying that code.
                client.newCall(request).execute().use { resp ->
                    if (resp.isSuccessful) ApiResult.Ok(Unit)
                    else ApiResult.Err(resp.code, "Upload failed (${resp.code})")
                }
            } catch (e: Exception) {
                // Exceptions thrown while building the request or during transport map to code 0,
                // which sets them apart from HTTP error codes.
                ApiResult.Err(0, e.message ?: "Upload failed")
            }
        }
}
