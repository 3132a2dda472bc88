/*
 * Two screens load learner data from graph.student and hand it to StateContent as a UiState, which
 * shows loading, error or data. The list screen fetches assessments, and tapping a card passes its
 * id to onOpenAttempt. The attempt screen starts an attempt for the given id. It keeps answers,
 * result and submitting in remembered state and passes that state to AttemptContent.
 */
package com.talvalix.learner.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvalix.core.di.LocalGraph
import com.talvalix.core.model.AssessmentSummary
import com.talvalix.core.model.Attempt
import com.talvalix.core.model.AttemptResult
import com.talvalix.core.net.ApiResult
import com.talvalix.core.ui.EmptyState
import com.talvalix.core.ui.StateContent
import com.talvalix.core.ui.TsTopBar
import com.talvalix.core.ui.UiState

@Composable
fun AssessmentsScreen(onBack: () -> Unit, onOpenAttempt: (String) -> Unit) {
    val graph = LocalGraph.current
    var state by remember { mutableStateOf<UiState<List<AssessmentSummary>>>(UiState.Loading) }
    // Bumping this counter re-runs the load effect.
    var reload by remember { mutableStateOf(0) }
    // Keyed on reload, so the effect runs once on entry and again whenever the retry callback
    // increments the counter.
    LaunchedEffect(reload) {
        // Resetting to Loading before the call means a retry shows loading instead of the previous
        // error while the request runs.
        state = UiState.Loading
        state = when (val r = graph.student.assessments()) {
            is ApiResult.Ok -> UiState.Data(r.data)
            is ApiResult.Err -> UiState.Error(r.message)
        }
    }
    Scaffold(topBar = { TsTopBar("Assessments", onBack) }) { pad ->
        StateContent(state, { reload++ }, Modifier.padding(pad)) { list ->
            AssessmentsContent(list, onOpenAttempt)
        }
    }
}

@Composable
fun AttemptScreen(assessmentId: String, onBack: () -> Unit) {
    val graph = LocalGraph.current
    val scope = rememberCoroutineScope()
    var state by remember { mutableStateOf<UiState<Attempt>>(UiState.Loading) }
    // A snapshot-state map, so changes to any answer recompose its readers. Keys are Strings and
    // values are Ints, and a repeated key overwrites the earlier entry.
    val answers = remember { mutableStateMapOf<String, Int>() }
    // Passed on as a MutableState object, not a delegated value, so AttemptContent can both read
    // and write it.
    val result = remember { mutableStateOf<AttemptResult?>(null) }
    val submitting = remember { mutableStateOf(false) }

    // Keyed on assessmentId, so recomposition does not start a second attempt, but a different id
    // cancels the old effect and starts a new one.
    LaunchedEffect(assessmentId) {
        state = UiState.Loading
        state = when (val r = graph.student.startAttempt(assessmentId)) {
            is ApiResult.Ok -> UiState.Data(r.data)
            is ApiResult.Err -> UiState.Error(r.message)
        }
    }
    Scaffold(topBar = { TsTopBar("Assessment", onBack) }) { pad ->
        StateContent(state, { }, Modifier.padding(pad)) { attempt ->
            AttemptContent(
                scope, graph,
                result,
                onBack, answers,
                submitting,
            ).invoke(attempt)
        }
    }
}

/** The assessments of the learner's courses; one opens an attempt. */
@Composable
fun AssessmentsContent(list: List<AssessmentSummary>, onOpenAttempt: (String) -> Unit) {
    // With an empty list, EmptyState is shown and the function returns before building the
    // LazyColumn.
    if (list.isEmpty()) {
        EmptyState("No assessments yet", "Assessments of your courses show up here.")
        return
    }
    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Keying by id keeps each item's identity stable when the list changes, so ids must be
        // unique within the list.
        items(list, key = { it.id }) { a ->
            Card(onClick = { onOpenAttempt(a.id) }, modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    Text(a.title, fontWeight = FontWeight.Bold)
                    // The course line is shown only when courseTitle is non-null.
                    a.courseTitle?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    Text("${a.questionCount} questions", style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
