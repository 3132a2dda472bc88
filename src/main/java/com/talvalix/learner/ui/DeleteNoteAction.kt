package com.talvalix.learner.ui

import androidx.compose.runtime.MutableState

import com.talvalix.core.di.Graph
import com.talvalix.core.model.LessonNote

// Deletes the note and triggers a reload regardless of the result.
fun DeleteNoteAction(graph: Graph, note: LessonNote, reload: MutableState<Int>): suspend () -> Unit {
    return {
        graph.student.deleteNote(note.id)
        // The delete result is ignored; the reload runs even when the delete fails.
        reload.value = reload.value + 1
    }
}
