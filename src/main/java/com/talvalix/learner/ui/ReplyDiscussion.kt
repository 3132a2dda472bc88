package com.talvalix.learner.ui

import androidx.compose.runtime.MutableState
import com.talvalix.core.di.Graph
import com.talvalix.core.model.DiscussionPost
import com.talvalix.core.net.ApiResult

/** Posts the reply; resets the composer state on success. */
internal suspend fun replyDiscussion(
    graph: Graph, courseId: String, post: DiscussionPost,
    replyText: MutableState<String>, replyTo: MutableState<String?>, reload: MutableState<Int>,
) {
    // Only the sent body is trimmed; the stored replyText keeps its spacing.
    val body = replyText.value.trim()
    // Same call as a new post, but parentId = post.id makes it a reply.
    when (graph.student.postDiscussion(courseId, body, parentId = post.id)) {
        is ApiResult.Ok -> {
            replyText.value = ""
            replyTo.value = null
            reload.value++
        }
        else -> return // keep the typed text on failure
    }
}
