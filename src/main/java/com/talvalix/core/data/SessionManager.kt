package com.talvalix.core.data

import com.talvalix.core.model.LoginRequest
import com.talvalix.core.model.Me
import com.talvalix.core.model.PasswordResetRequest
import com.talvalix.core.net.ApiResult
import com.talvalix.core.net.AppCookieJar
import com.talvalix.core.net.TalvaLixApi
import com.talvalix.core.net.safeApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.JsonElement

/**
 * Owns the in-memory session: who is logged in and bootstrap on app start.
 *
 * The session itself lives in the cookie persisted by [AppCookieJar].
 */
class SessionManager(
    private val api: TalvaLixApi,
    private val cookieJar: AppCookieJar,
) {
    private val _me = MutableStateFlow<Me?>(null)
    val me: StateFlow<Me?> = _me.asStateFlow()

    /** False until the first bootstrap attempt resolves. */
    private val _initialized = MutableStateFlow(false)
    val initialized: StateFlow<Boolean> = _initialized.asStateFlow()

    /** If a session cookie exists, confirm it with /me. */
    suspend fun bootstrap(): Me? {
        if (cookieJar.hasSession()) {
            when (val r = safeApi { api.me() }) {
                is ApiResult.Ok -> _me.value = r.data
                is ApiResult.Err -> { /* treated as logged out */ }
            }
        }
        // Set on every path, including no cookie or a failed /me.
        _initialized.value = true
        return _me.value
    }

    suspend fun login(email: String, password: String): ApiResult<Me> {
        // Only the email is trimmed; the password is sent unchanged.
        val loginResult = safeApi { api.login(LoginRequest(email.trim(), password)) }
        if (loginResult is ApiResult.Err) return loginResult
        // The login response body is unused; the user is read from /me instead. If /me fails, its
        // error is returned and me keeps its previous value.
        return when (val r = safeApi { api.me() }) {
            is ApiResult.Ok -> {
                _me.value = r.data
                ApiResult.Ok(r.data)
            }
            is ApiResult.Err -> r
        }
    }

    suspend fun logout() {
        // The result is ignored, so the cookie and user are cleared even if the server call fails.
        safeApi { api.logout() }
        cookieJar.clear()
        _me.value = null
    }

    suspend fun requestPasswordReset(email: String): ApiResult<JsonElement> =
        safeApi { api.requestPasswordReset(PasswordResetRequest(email.trim())) }
}
