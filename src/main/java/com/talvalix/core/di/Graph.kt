package com.talvalix.core.di

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf
import com.talvalix.core.data.CatalogRepository
import com.talvalix.core.data.SessionManager
import com.talvalix.core.data.StudentRepository
import com.talvalix.core.data.UpdateRepository
import com.talvalix.core.net.AppCookieJar
import com.talvalix.core.net.Network

/** The app's object graph: one cookie jar, client and API behind the session and repositories. */
class Graph(context: Context, debug: Boolean) {
    private val cookieJar = AppCookieJar(context)
    private val client = Network.client(cookieJar, debug)
    private val api = Network.api(client)

    val session = SessionManager(api, cookieJar)
    val student = StudentRepository(api)
    val catalog = CatalogRepository(api)
    val updates = UpdateRepository(api, client)
}

val LocalGraph = staticCompositionLocalOf<Graph> { error("No Graph provided") }
