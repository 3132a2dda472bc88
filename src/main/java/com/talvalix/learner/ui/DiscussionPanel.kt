/*
 * Shows a course's discussion thread: it loads posts through the graph's student service, lists
 * top-level posts as cards with their direct replies under each, and offers a composer for new
 * posts plus a reply field on each card. Post, reply and delete run in a coroutine tied to the
 * composition, and each receives the reload counter's state holder; changing that counter re-runs
 * the fetch effect. All panel state is remembered per courseId, so switching course starts from
 * fresh state. Timestamps go through fmtDateTimeFull, which falls back to the raw string when
 * parsing fails and gives empty text for null.
 */
package com.talvalix.learner.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.unit.dp
import com.talvalix.core.di.LocalGraph
import com.talvalix.core.model.DiscussionView
import com.talvalix.core.net.ApiResult
import com.talvalix.core.ui.EmptyState
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.launch

/** Discussion thread with replies + new-post composer. */
@Composable
fun DiscussionPanel(courseId: String) {
    val graph = LocalGraph.current
    // Coroutines launched from button clicks run in this scope, which is cancelled when the panel
    // leaves composition.
    val scope = rememberCoroutineScope()
    // Null until the first successful fetch. A failed fetch leaves the previous value in place.
    var data by remember(courseId) { mutableStateOf<DiscussionView?>(null) }
    // The holder is kept, not only its value, so the helper functions can read and write the draft
    // outside this composition.
    val newPostState = remember(courseId) { mutableStateOf("") }
    var newPost by newPostState
    // Id of the post whose card currently owns the reply draft, or null when no card does.
    val replyToState = remember(courseId) { mutableStateOf<String?>(null) }
    var replyTo by replyToState
    val replyTextState = remember(courseId) { mutableStateOf("") }
    var replyText by replyTextState
    // Used only as an effect key. Only a change in its value matters, not the number itself.
    val reloadState = remember(courseId) { mutableStateOf(0) }
    val reload by reloadState
    // Message from the last failed fetch, cleared by the next successful one.
    val error = remember(courseId) { mutableStateOf<String?>(null) }

    // Keyed on courseId as well, so another course is fetched. Incrementing reload after a post
    // or reply re-runs this fetch so the new post appears.
    LaunchedEffect(courseId, reload) {
        when (val r = graph.student.discussions(courseId)) {
            is ApiResult.Ok -> { data = r.data; error.value = null }
            is ApiResult.Err -> error.value = r.message
        }
    }

    Column {
        // Composer
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(value = newPost, onValueChange = { newPost = it },
                label = { Text("New post") }, singleLine = true, modifier = Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            // A blank draft makes the click do nothing, while the button stays enabled.
            Button(onClick = {
                if (newPost.isBlank()) return@Button
                scope.launch { postDiscussion(graph, courseId, newPostState, reloadState) }
            }) { Text("Post") }
        }
        // Drawn above the thread, so an error from a refresh appears while the older posts stay
        // visible.
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }

        val d = data
        // Nothing below renders until data arrives. If the first fetch fails, the loading text
        // stays under the error message.
        if (d == null) { Text("Loading discussion…", style = MaterialTheme.typography.bodySmall); return@Column }
        // Posts with no parentId are top-level. The rest appear only under the card whose id
        // matches their parentId, so replies are shown one level deep.
        val topLevel = d.posts.filter { it.parentId == null }
        // For an empty list the forEach below renders nothing, so this message is the only
        // content.
        if (topLevel.isEmpty()) EmptyState("No posts yet. Start the conversation.")
        topLevel.forEach { post ->
            Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                Column(modifier = Modifier.padding(12.dp)) {
                    // A post without an author name is shown as "Anon".
                    Text("${post.authorName.ifEmpty { "Anon" }} · ${fmtDateTimeFull(post.createdAt)}",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Text(post.body, modifier = Modifier.padding(vertical = 4.dp))
                    // Only the author's own posts offer Delete.
                    if (post.authorId == d.viewerId) {
                        TextButton(onClick = { scope.launch { deleteDiscussion(graph, courseId, post, reloadState) } }) {
                            Text("Delete")
                        }
                    }
                    // existing replies
                    d.posts.filter { it.parentId == post.id }.forEach { reply ->
                        Text("↳ ${reply.authorName.ifEmpty { "Anon" }}: ${reply.body}",
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.padding(start = 12.dp))
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // All cards share one draft. A card's field shows replyText only while
                        // replyTo is that card. Typing "a" in another card's empty field sets
                        // replyTo to it and replaces the draft with "a". Send posts the draft only
                        // from that card.
                        OutlinedTextField(
                            value = if (replyTo == post.id) replyText else "",
                            onValueChange = { replyTo = post.id; replyText = it },
                            placeholder = { Text("Reply…") }, singleLine = true,
                            modifier = Modifier.weight(1f), textStyle = MaterialTheme.typography.bodySmall)
                        // Clicking Send on a card that doesn't own the draft, or with a blank
                        // draft, does nothing.
                        TextButton(onClick = {
                            if (replyTo == post.id && replyText.isNotBlank()) scope.launch {
                                // Gets the draft, owner and reload holders rather than their
                                // values, so it sees them as they are when the coroutine runs.
                                replyDiscussion(graph, courseId, post, replyTextState, replyToState, reloadState)
                            }
                        }) { Text("Send") }
                    }
                }
            }
        }
    }
}

/** An ISO-8601 time as date and time of day, e.g. "17 Dec 2026, 05:20"; empty when absent. */
fun fmtDateTimeFull(iso: String?): String =
    iso?.let { runCatching { OffsetDateTime.parse(it).format(DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm", Locale.US)) }.getOrDefault(it) }
        .orEmpty()
