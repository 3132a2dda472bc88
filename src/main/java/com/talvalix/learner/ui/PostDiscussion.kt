/*
 * Posts the trimmed draft as a top-level course discussion message.
 */
package com.talvalix.learner.ui

import androidx.compose.runtime.MutableState
import com.talvalix.core.di.Graph
import com.talvalix.core.net.ApiResult

internal suspend fun postDiscussion(graph: Graph, courseId: String, newPost: MutableState<String>, reload: MutableState<Int>) {
    val body = newPost.value.trim()
    val r = graph.student.postDiscussion(courseId, body, parentId = null)
    // Only success clears the draft and increments reload; failure keeps the typed text.
    if (r is ApiResult.Ok) { newPost.value = ""; reload.value++ }
}
