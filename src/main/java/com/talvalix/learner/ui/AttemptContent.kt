/*
 * Renders a quiz attempt as a scrollable list of questions with selectable choices, then swaps to
 * a pass/fail summary once a result exists. The caller owns all state: the answers map, the
 * submitting flag and the result holder. Taps write choice indexes into the answers map. Submit
 * sends those answers through the graph's student service and stores the reply in the result
 * holder. Each recomposition reads that state to pick which view to draw.
 */
package com.talvalix.learner.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvalix.core.di.Graph
import com.talvalix.core.model.Attempt
import com.talvalix.core.model.AttemptAnswer
import com.talvalix.core.model.AttemptQuestion
import com.talvalix.core.model.AttemptResult
import com.talvalix.core.net.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The answers map holds question id to the zero-based index of the chosen option, and is the
 * single source both for the selection marks and for what gets submitted.
 */
internal class AttemptContent(
    private val scope: CoroutineScope,
    private val graph: Graph,
    private val result: MutableState<AttemptResult?>,
    private val onBack: () -> Unit,
    private val answers: SnapshotStateMap<String, Int>,
    private val submitting: MutableState<Boolean>,
) {
    @Composable
    fun invoke(attempt: Attempt) {
        val res = result.value
        // A non-null result replaces the question list entirely; the return at the end of this
        // branch keeps the list from also being drawn.
        if (res != null) {
            Column(
                modifier = Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = if (res.passed) "Passed 🎉" else "Not passed",
                    style = MaterialTheme.typography.headlineSmall,
                    color = if (res.passed) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                )
                // The score line is skipped when the score is null; "%.0f" drops the decimals, so
                // 87.4 shows as "Score: 87%".
                res.scorePercent?.let { s -> Text("Score: ${"%.0f".format(s)}%") }
                Spacer(Modifier.height(16.dp))
                Button(onClick = onBack) { Text("Back") }
            }
            return
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            items(
                attempt.questions,
                key = { it.id },
            ) { q: AttemptQuestion ->
                Column {
                    Text(text = q.prompt, style = MaterialTheme.typography.titleMedium)
                    q.choices.forEachIndexed { idx, choice ->
                        val selected = answers[q.id] == idx
                        TextButton(
                            onClick = { answers[q.id] = idx },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text(if (selected) "(x) $choice" else "( ) $choice")
                        }
                    }
                }
            }
            item {
                // Only presence of a key is checked, not the index value; with an empty question
                // list all() returns true and Submit is enabled.
                val allAnswered = attempt.questions.all { q ->
                    q.id in answers.keys
                }
                // Submitting is set true synchronously in the click handler, which disables the
                // button before the coroutine starts and blocks a second tap from sending twice.
                Button(
                    enabled = allAnswered && !submitting.value,
                    onClick = {
                        submitting.value = true
                        scope.launch {
                            // Copies the answers into a plain list before the suspending call, so
                            // taps made while the request is in flight do not change what is sent.
                            val final =
                                answers
                                    .entries
                                    .map { (q, choice) -> AttemptAnswer(q, choice) }
                            // On success the stored result triggers the summary view on the next
                            // recomposition. On error only the flag is reset, leaving answers in
                            // place so Submit can be pressed again.
                            when (val r = graph.student.submitAttempt(attemptId = attempt.id, answers = final)) {
                                is ApiResult.Ok -> {
                                    result.value = r.data
                                    submitting.value = false
                                }
                                is ApiResult.Err -> {
                                    submitting.value = false
                                }
                            }
                        }
                    },
                ) {
                    // The label follows the same flag that disables the button.
                    Text(if (submitting.value) "Submitting..." else "Submit")
                }
            }
        }
    }
}
