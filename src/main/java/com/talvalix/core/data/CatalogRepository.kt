package com.talvalix.core.data

import com.talvalix.core.net.TalvaLixApi
import com.talvalix.core.net.safeApi

/** The public catalogue: course list, course detail by slug, and preview playback. */
class CatalogRepository(private val api: TalvaLixApi) {
    suspend fun courses(query: String?) = safeApi { api.catalogCourses(query = query) }
    suspend fun detail(slug: String) = safeApi { api.courseDetail(slug) }
    suspend fun previewPlayback(mediaId: String) = safeApi { api.previewPlayback(mediaId) }
}
