package com.talvalix.learner.ui

import androidx.compose.runtime.MutableState

import com.talvalix.core.di.Graph
import com.talvalix.core.net.ApiResult

// Saves the trimmed note text; on success clears the input and triggers a reload.
fun AddNoteAction(graph: Graph, mediaId: String, text: MutableState<String>, reload: MutableState<Int>): suspend () -> Unit {
    return {
        val r = graph.student.addNote(mediaId, 0, text.value.trim())
        // On failure the typed note is kept for a retry; only success clears it and bumps the
        // reload counter.
        if (r is ApiResult.Ok) {
            text.value = ""
            reload.value = reload.value + 1
        }
    }
}
