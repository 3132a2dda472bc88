package com.talvalix.core.net

import com.talvalix.core.model.ApiError
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException

/** The outcome of an API call: its data, or the HTTP status (0 when there was none) and a message. */
sealed class ApiResult<out T> {
    data class Ok<out T>(val data: T) : ApiResult<T>()
    data class Err(val code: Int, val message: String) : ApiResult<Nothing>()

    inline fun onSuccess(action: (T) -> Unit): ApiResult<T> {
        if (this is Ok) action(data)
        return this
    }

    inline fun onFailure(action: (Err) -> Unit): ApiResult<T> {
        if (this is Err) action(this)
        return this
    }
}

/**
 * Runs [call] and wraps its outcome. An HTTP error carries the body's "error" message; a failure
 * that never got an HTTP status becomes code 0.
 */
suspend fun <T> safeApi(call: suspend () -> T): ApiResult<T> =
    try {
        ApiResult.Ok(call())
    } catch (e: HttpException) {
        val body = e.response()?.errorBody()?.string().orEmpty()
        val error = runCatching { Network.json.decodeFromString(ApiError.serializer(), body) }
            .getOrDefault(ApiError())
        ApiResult.Err(e.code(), error.error)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ApiResult.Err(0, e.message ?: "Request failed")
    }
