package com.talvalix.core.net

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds Origin, Referer and Accept headers to every request, and echoes the
 * CSRF cookie back in the x-csrf-token header on any request other than
 * GET and HEAD.
 */
class SessionInterceptor(
    private val csrfTokenFor: (HttpUrl) -> String?,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // header() replaces any value the caller already set.
        val builder = request.newBuilder()
            .header("Origin", "https://academy.example")
            .header("Referer", "https://academy.example/")
            .header("Accept", "application/json")

        // Only requests other than GET and HEAD get the token. With no CSRF cookie for the URL,
        // the request goes out without the header.
        if (request.method != "GET" && request.method != "HEAD") {
            csrfTokenFor(request.url)?.let { builder.header("x-csrf-token", it) }
        }
        return chain.proceed(builder.build())
    }
}
