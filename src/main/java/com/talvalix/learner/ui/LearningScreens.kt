/*
 * Compose screens for a learner: a list of enrolled courses and a course player that lists
 * chapters, their lessons and a discussion panel. Each screen keeps a UiState in remembered state
 * and fetches it in a LaunchedEffect keyed on a reload counter; the ApiResult is mapped to Data or
 * Error, and bumping the counter fetches again. The player owns the expanded-lesson id. A
 * LessonCard fetches its playback URL on first expansion and reports completion back through
 * onProgressChanged, which bumps the player's reload. The notes and Q&A panels pass their draft
 * and reload state objects to action objects, so those actions can change the panel's state.
 */
package com.talvalix.learner.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talvalix.core.di.LocalGraph
import com.talvalix.core.model.EnrolledCourse
import com.talvalix.core.model.LearningView
import com.talvalix.core.model.LessonMedia
import com.talvalix.core.model.LessonNote
import com.talvalix.core.model.VideoQuestion
import com.talvalix.core.net.ApiResult
import com.talvalix.core.ui.StateContent
import com.talvalix.core.ui.formatTimestamp
import com.talvalix.core.ui.minutesLabel
import com.talvalix.core.ui.TsTopBar
import com.talvalix.core.ui.UiState
import com.talvalix.core.ui.WebViewScreen

import kotlinx.coroutines.launch

/**
 * My Learning: enrolled courses, with a tile on top that opens the assessments.
 */
@Composable
fun MyLearningScreen(onOpenPlayer: (String, String) -> Unit, onOpenAssessments: () -> Unit) {
    // The graph comes from a composition local, and its student service makes every network call
    // in this file.
    val graph = LocalGraph.current
    var state by remember { mutableStateOf<UiState<List<EnrolledCourse>>>(UiState.Loading) }
    var reload by remember { mutableStateOf(0) }
    // This effect runs on first composition and again each time reload changes. Setting Loading
    // first means a retry shows the loading state instead of the old error while the call is
    // suspended.
    LaunchedEffect(reload) {
        state = UiState.Loading
        state = when (val r = graph.student.enrolledCourses()) {
            is ApiResult.Ok -> UiState.Data(r.data)
            is ApiResult.Err -> UiState.Error(r.message)
        }
    }
    Scaffold(topBar = { TsTopBar("My Learning") }) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // The whole tile is clickable and only calls onOpenAssessments; nothing is loaded for
            // it here.
            Card(
                onClick = onOpenAssessments,
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.secondaryContainer,
                ),
            ) {
                Row(
                    modifier = Modifier.padding(16.dp).fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text("Assessments", fontWeight = FontWeight.Bold)
                        Text(
                            "Results visible on the web portal (read-only)",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSecondaryContainer,
                        )
                    }
                    Text("—", fontWeight = FontWeight.Bold)
                }
            }
            // The retry lambda increments reload, which restarts the effect above. The course list
            // is handed on together with the player callback.
            StateContent(state, { reload++ }) { courses ->
                CoursesListContent(courses, onOpenPlayer)
            }
        }
    }
}

/** An enrolled course's card: title, category and trainer, and progress; it opens the player. */
@Composable
fun CourseItem(courses: List<EnrolledCourse>, onOpenPlayer: (String, String) -> Unit, index: Int) {
    // Precondition: index must be within 0 until courses.size, or the lookup throws
    // IndexOutOfBoundsException.
    val c = courses[index]
    // A tap passes the course id first and then the title.
    Card(
        onClick = { onOpenPlayer(c.id, c.title) },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        colors = CardDefaults.cardColors(),
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(c.title, fontWeight = FontWeight.Bold)
            Text(
                "${c.category} · ${c.trainerName}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(8.dp))
            // coerceIn keeps the bar fraction within 0..1. For example, 45 gives 0.45, 130 gives
            // 1.0 and -5 gives 0.0, while the label below still prints the raw value, such as
            // "130% complete".
            LinearProgressIndicator(
                progress = { c.progressPercent.coerceIn(0, 100) / 100f },
                modifier = Modifier.fillMaxWidth(),
            )
            Text(
                "${c.progressPercent}% complete",
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/** Course player: chapters with their lessons, each lesson with playback, notes and Q&A panels. */
@Composable
fun CoursePlayerScreen(courseId: String, courseTitle: String, onBack: () -> Unit) {
    val graph = LocalGraph.current
    var state by remember { mutableStateOf<UiState<LearningView>>(UiState.Loading) }
    var reload by remember { mutableStateOf(0) }
    // Holds the id of the one open lesson, or null. Because it lives here rather than in each
    // card, opening a lesson collapses the one that was open.
    var expandedMedia by remember { mutableStateOf<String?>(null) }
    // Keyed on both courseId and reload, so switching course or bumping reload fetches again.
    LaunchedEffect(courseId, reload) {
        // A reload keeps the loaded view on screen, so an open lesson keeps its playback.
        if (state !is UiState.Data) state = UiState.Loading
        // An Err result replaces even an already loaded view with the Error state.
        state = when (val r = graph.student.learning(courseId)) {
            is ApiResult.Ok -> UiState.Data(r.data)
            is ApiResult.Err -> UiState.Error(r.message)
        }
    }
    Scaffold(topBar = { TsTopBar(courseTitle, onBack) }) { padding ->
        StateContent(state, { reload++ }, Modifier.padding(padding)) { view ->
            Column(Modifier.fillMaxSize()) {
                // Progress header
                Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        LinearProgressIndicator(
                            progress = { view.progress.progressPercent.coerceIn(0, 100) / 100f },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Text("${view.progress.progressPercent}% complete", style = MaterialTheme.typography.labelSmall)
                    }
                }
                // The total line appears only for a positive duration; zero hides it.
                if (view.totalDurationSeconds > 0) {
                    Text(
                        "Total ${minutesLabel(view.totalDurationSeconds)}",
                        style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(horizontal = 12.dp),
                    )
                }
                LazyColumn(Modifier.fillMaxSize()) {
                    // Chapter indexes are the item keys, so they must be unique.
                    items(view.chapters, key = { it.index }) { chapter ->
                        Row(
                            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                if (chapter.completed) Icons.Filled.CheckCircle else Icons.Filled.PlayArrow,
                                contentDescription = null,
                                tint = if (chapter.completed)
                                    MaterialTheme.colorScheme.primary
                                else MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            Spacer(Modifier.width(8.dp))
                            Column(Modifier.weight(1f)) {
                                Text(chapter.title, fontWeight = FontWeight.SemiBold)
                                Text(
                                    "${chapter.slideCount} slides · ${minutesLabel(chapter.durationSeconds)}",
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                            // This is an exact, case-sensitive string match. The chip's onClick
                            // does nothing, so it serves only as a label.
                            if (chapter.status == "required") {
                                AssistChip(onClick = {}, label = { Text("Required") })
                            }
                        }
                        // Lessons are drawn inside their chapter's lazy item rather than as items
                        // of their own. Toggling sets expandedMedia to null if this lesson is
                        // already open, otherwise to its id, which replaces any other open lesson.
                        chapter.lessons.forEach { lesson ->
                            LessonCard(
                                media = lesson,
                                expanded = expandedMedia == lesson.id,
                                onToggle = { expandedMedia = if (expandedMedia == lesson.id) null else lesson.id },
                                onProgressChanged = { reload++ },
                            )
                        }
                    }
                    // The course discussion is the last lazy item, after all chapters.
                    item { Box(Modifier.padding(12.dp)) { DiscussionPanel(courseId) } }
                }
            }
        }
    }
}

/**
 * One lesson row that can expand into playback, a completion button and notes or Q&A panels. Its
 * state is remembered per media.id, so a different lesson in the same slot starts fresh. completed
 * is seeded from media.completed only when it is first remembered for that id, and a later refetch
 * with the same id does not overwrite it. panelOpen uses "" for no panel, "notes" or "qa".
 */
@Composable
private fun LessonCard(
    media: LessonMedia,
    expanded: Boolean,
    onToggle: () -> Unit,
    onProgressChanged: () -> Unit,
) {
    val graph = LocalGraph.current
    val scope = rememberCoroutineScope()
    var playbackUrl by remember(media.id) { mutableStateOf<String?>(null) }
    var completed by remember(media.id) { mutableStateOf(media.completed) }
    var panelOpen by remember(media.id) { mutableStateOf("") }
    var error by remember(media.id) { mutableStateOf<String?>(null) }
    // Runs whenever expanded changes but fetches only when expanding with no cached URL.
    // Collapsing keeps the URL, so reopening does not fetch again. After an error the URL stays
    // null, so the next expansion retries.
    LaunchedEffect(expanded) {
        if (expanded && playbackUrl == null) {
            when (val r = graph.student.playback(media.id)) {
                is ApiResult.Ok -> {
                    // The URL is stored before the started checkpoint is sent. The checkpoint's
                    // own result is not checked.
                    playbackUrl = r.data.playbackUrl
                    error = null
                    // report that playback of this lesson has started
                    graph.student.checkpoint(media.id, 0, "started")
                }
                is ApiResult.Err -> error = r.message
            }
        }
    }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    if (completed) Icons.Filled.CheckCircle else Icons.Filled.PlayArrow,
                    contentDescription = null,
                    tint = if (completed) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    Text(media.title, fontWeight = FontWeight.Medium)
                    Text(
                        minutesLabel(media.durationSeconds),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                TextButton(onClick = onToggle) { Text(if (expanded) "Hide" else "Play") }
            }
            // Collapsing removes the player and panels from composition, but panelOpen stays
            // remembered, so reopening shows the same panel again.
            if (expanded) {
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                playbackUrl?.let { url ->
                    Spacer(Modifier.height(8.dp))
                    // The playback page is shown at a fixed height of 210dp across the full width.
                    WebViewScreen(
                        url,
                        Modifier.fillMaxWidth().height(210.dp),
                    )
                }
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(
                        onClick = {
                            scope.launch {
                                // Completion is reported at position 0. Only an Ok result flips
                                // the local flag and notifies the parent; an Err changes nothing
                                // and shows no message. The button stays enabled after completion.
                                if (graph.student.checkpoint(media.id, 0, "completed") is ApiResult.Ok) {
                                    completed = true
                                    // This bumps the player's reload so the header percentage and
                                    // chapter ticks are fetched again. The player keeps showing
                                    // its Data during that reload, so this card stays composed and
                                    // keeps its URL and panel.
                                    onProgressChanged()
                                }
                            }
                        },
                    ) { Text(if (completed) "Completed" else "Mark complete") }
                    // Tapping the open chip closes its panel; tapping the other chip switches
                    // straight to that panel.
                    AssistChip(
                        onClick = { panelOpen = if (panelOpen == "notes") "" else "notes" },
                        label = { Text("Notes") },
                    )
                    AssistChip(
                        onClick = { panelOpen = if (panelOpen == "qa") "" else "qa" },
                        label = { Text("Q&A") },
                    )
                }
                // An empty panelOpen matches neither branch, so no panel is drawn.
                when (panelOpen) {
                    "notes" -> NotesPanel(media.id)
                    "qa" -> QaPanel(media.id)
                }
            }
        }
    }
}

@Composable
private fun NotesPanel(mediaId: String) {
    val graph = LocalGraph.current
    val scope = rememberCoroutineScope()
    // The draft and reload values are kept as MutableState objects, read through delegates, so the
    // objects themselves can be given to the note actions. All of them reset when mediaId changes.
    var notes by remember(mediaId) { mutableStateOf<List<LessonNote>>(emptyList()) }
    val draftState = remember(mediaId) { mutableStateOf("") }
    var draft by draftState
    val reloadState = remember(mediaId) { mutableStateOf(0) }
    val reload by reloadState
    // Runs when the panel enters composition and after each reload bump. An Err keeps the previous
    // list and is not shown.
    LaunchedEffect(reload) {
        val r = graph.student.notes(mediaId)
        if (r is ApiResult.Ok) notes = r.data
    }
    Column(Modifier.padding(top = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = draft,
                onValueChange = { draft = it },
                modifier = Modifier.weight(1f),
                label = { Text("Add a note at current time") },
                singleLine = true,
            )
            IconButton(
                onClick = {
                    if (draft.isNotBlank()) {
                        // The action is built and then invoked inside the coroutine. The scope
                        // comes from rememberCoroutineScope, so the call is cancelled if the panel
                        // leaves composition.
                        scope.launch { AddNoteAction(graph, mediaId, draftState, reloadState)() }
                    }
                },
            ) { Icon(Icons.Filled.Add, contentDescription = "Add note") }
        }
        notes.forEach { n ->
            Row(
                Modifier.fillMaxWidth().padding(vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each note is prefixed with its formatted timestamp, for example "@" followed by
                // the formatted time and a space.
                Text(
                    "@${formatTimestamp(n.timestampSeconds)} ",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary,
                )
                Text(n.body, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                // The whole note is passed to the delete action together with the reload state.
                TextButton(onClick = {
                    scope.launch { DeleteNoteAction(graph, n, reloadState)() }
                }) { Text("Delete") }
            }
        }
    }
}

@Composable
private fun QaPanel(mediaId: String) {
    val graph = LocalGraph.current
    val scope = rememberCoroutineScope()
    // Mirrors NotesPanel: the question list, draft and reload state reset when mediaId changes.
    var questions by remember(mediaId) { mutableStateOf<List<VideoQuestion>>(emptyList()) }
    val draftState = remember(mediaId) { mutableStateOf("") }
    var draft by draftState
    val reloadState = remember(mediaId) { mutableStateOf(0) }
    val reload by reloadState
    // Fetched on entry and after each reload bump; an Err keeps the previous list.
    LaunchedEffect(reload) {
        val r = graph.student.questions(mediaId)
        if (r is ApiResult.Ok) questions = r.data
    }
    Column(Modifier.padding(top = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = draft,
                onValueChange = { draft = it },
                modifier = Modifier.weight(1f),
                label = { Text("Ask a question") },
                singleLine = true,
            )
            Button(
                onClick = {
                    if (draft.isNotBlank()) {
                        // As with notes, only a non-blank draft is sent, and the draft and reload
                        // state objects go to the action.
                        scope.launch { AskQuestionAction(graph, mediaId, draftState, reloadState)() }
                    }
                },
            ) { Text("Submit (anonymous)") }
        }
        questions.forEach { q ->
            Column(Modifier.padding(vertical = 4.dp)) {
                Text("Q: ${q.question}", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodySmall)
                // The answer line is drawn only when the answer is non-null, so unanswered
                // questions show just the question.
                q.answer?.let {
                    Text("A: $it", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
