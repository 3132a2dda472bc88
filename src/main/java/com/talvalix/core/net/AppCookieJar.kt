package com.talvalix.core.net

import android.content.Context
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Keeps the server's cookies, the session among them, in the app's preferences, so a session
 * outlives the process.
 */
class AppCookieJar(context: Context) : CookieJar {
    private val prefs = context.getSharedPreferences("talvalix_cookies", Context.MODE_PRIVATE)
    private val cookies: MutableList<Cookie> = prefs.getStringSet("cookies", emptySet())!!
        .mapNotNull { line ->
            val (url, header) = line.split('\n', limit = 2)
            Cookie.parse(url.toHttpUrl(), header)
        }
        .toMutableList()

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        for (cookie in cookies) {
            this.cookies.removeAll { it.name == cookie.name && it.domain == cookie.domain && it.path == cookie.path }
            this.cookies += cookie
        }
        persist()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        if (cookies.removeAll { it.expiresAt < now }) persist()
        return cookies.filter { it.matches(url) }
    }

    fun cookieValue(url: HttpUrl, name: String): String? =
        loadForRequest(url).firstOrNull { it.name == name }?.value

    @Synchronized
    fun hasSession(): Boolean {
        val now = System.currentTimeMillis()
        return cookies.any { it.expiresAt >= now }
    }

    @Synchronized
    fun clear() {
        cookies.clear()
        persist()
    }

    private fun persist() {
        val lines = cookies.map { "http://${it.domain}${it.path}\n$it" }.toSet()
        prefs.edit().putStringSet("cookies", lines).commit()
    }
}
