package com.talvalix.learner.ui

import androidx.compose.runtime.MutableState

import com.talvalix.core.di.Graph
import com.talvalix.core.net.ApiResult

// Posts the trimmed question; on success clears the input and triggers a reload.
fun AskQuestionAction(graph: Graph, mediaId: String, text: MutableState<String>, reload: MutableState<Int>): suspend () -> Unit {
    return {
        val r = graph.student.ask(mediaId, 0, text.value.trim())
        // A failed post leaves the question in the input so it can be resent unchanged.
        if (r is ApiResult.Ok) {
            text.value = ""
            reload.value = reload.value + 1
        }
    }
}
