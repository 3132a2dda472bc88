/*
 * Builds the networking stack in two steps. client() gives OkHttp a cookie jar and a
 * SessionInterceptor that reads the CSRF cookie from that same jar. api() then hands such a client
 * to Retrofit, which converts bodies with the shared json settings. Callers build the client first
 * and pass it to api().
 */
package com.talvalix.core.net

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

/** Composition root: builds the shared Json, OkHttp client and Retrofit API. */
object Network {
    /**
     * Decoding is tolerant. Unknown keys are skipped, and coerceInputValues replaces a null for a
     * non-nullable property, or an unknown enum value, with the property default where one exists.
     * When encoding, explicitNulls = false leaves null fields out, while encodeDefaults = true
     * still writes default values.
     */
    val json: Json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
        explicitNulls = false
        encodeDefaults = true
    }

    fun client(cookieJar: AppCookieJar, debug: Boolean): OkHttpClient {
        val logging = HttpLoggingInterceptor().apply {
            level = if (debug) HttpLoggingInterceptor.Level.BASIC
                    else HttpLoggingInterceptor.Level.NONE
        }
        return OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .addInterceptor(SessionInterceptor { url ->
                cookieJar.cookieValue(url, "__Host-talvalix_csrf")
            })
            .addInterceptor(logging)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(45, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /** The API's base URL: the system property talvalix.baseUrl, else the production server. */
    val baseUrl: String
        get() = System.getProperty("talvalix.baseUrl", "https://academy.example/")

    fun api(client: OkHttpClient): TalvaLixApi =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(
                json.asConverterFactory("application/json".toMediaType())
            )
            .build()
            .create(TalvaLixApi::class.java)
}
