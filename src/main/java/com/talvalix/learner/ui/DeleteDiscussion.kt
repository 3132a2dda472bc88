package com.talvalix.learner.ui

import androidx.compose.runtime.MutableState
import com.talvalix.core.di.Graph
import com.talvalix.core.model.DiscussionPost

internal suspend fun deleteDiscussion(graph: Graph, courseId: String, post: DiscussionPost, reload: MutableState<Int>) {
    // The result is never read, so nothing here reports a failed delete.
    graph.student.deleteDiscussion(courseId, post.id)
    // Reload the panel whatever the result of the delete.
    reload.value++
}
