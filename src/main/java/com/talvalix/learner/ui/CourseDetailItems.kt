/*
 * Renders one course page as separate Compose pieces: a header, a prerequisite link, a
 * description, preview lessons, the outline, reviews and a bottom spacer. The per-item pieces take
 * the whole CourseDetail plus an index and read one element of a course list. A preview item
 * fetches a playback URL in the caller's scope and writes it into a shared MutableState, and
 * PreviewPlayer shows a given URL in a fixed-height web view. The two suspend actions call the
 * student repository and turn the ApiResult into a one-line message written into a shared
 * MutableState.
 */
package com.talvalix.learner.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talvalix.core.di.Graph
import com.talvalix.core.model.CourseDetail
import com.talvalix.core.model.PrerequisiteRef
import com.talvalix.core.net.ApiResult
import com.talvalix.core.ui.WebViewScreen
import com.talvalix.core.ui.formatMoney
import com.talvalix.core.ui.minutesLabel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The items of CourseDetailContent's list, and the two actions of its price card.

@Composable
fun CourseHeader(course: CourseDetail) {
    Column {
        Text(course.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        // A null trainer name or headline omits that line entirely rather than showing an empty
        // Text.
        course.trainerName?.let { Text(it, style = MaterialTheme.typography.titleSmall) }
        course.instructorHeadline?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        // With no average rating the prefix is empty, so only the learner count shows; a rating of
        // 4.56 with 12 ratings and 340 enrolled gives "4.6 ★ (12) · 340 learners".
        val rating = course.averageRating?.let { String.format("%.1f ★ (%d) · ", it, course.ratingCount) }.orEmpty()
        Text("$rating${course.enrolledCount} learners", style = MaterialTheme.typography.labelMedium)
    }
}

@Composable
fun PrerequisiteNotice(onOpenCourse: (String) -> Unit, prerequisite: PrerequisiteRef) {
    // The slug, not the title, is handed to the navigation callback.
    TextButton(onClick = { onOpenCourse(prerequisite.slug) }) { Text("Take first: ${prerequisite.title}") }
}

@Composable
fun CourseDescription(course: CourseDetail) {
    Text(course.description, style = MaterialTheme.typography.bodyMedium)
}

@Composable
fun PreviewLessonsHeader() {
    Text("Free previews", style = MaterialTheme.typography.titleMedium)
}

/** Tapping a preview lesson fetches its playback URL into [previewUrl]. */
@Composable
fun PreviewLessonItem(course: CourseDetail, scope: CoroutineScope, graph: Graph, previewUrl: MutableState<String?>, index: Int) {
    // The index must lie within previewLessons, or the list read throws.
    val lesson = course.previewLessons[index]
    TextButton(onClick = {
        scope.launch {
            // Runs in the caller's scope, so it is tied to that scope's lifetime; an Err is
            // ignored and previewUrl keeps whatever it held before.
            val r = graph.catalog.previewPlayback(lesson.id)
            if (r is ApiResult.Ok) previewUrl.value = r.data.playbackUrl
        }
    }) { Text("▶ ${lesson.title} · ${minutesLabel(lesson.durationSeconds)}") }
}

@Composable
fun PreviewPlayer(url: String) {
    WebViewScreen(url, Modifier.fillMaxWidth().height(210.dp))
}

@Composable
fun OutlineHeader() {
    Text("Course outline", style = MaterialTheme.typography.titleMedium)
}

@Composable
fun OutlineItem(course: CourseDetail, index: Int) {
    val item = course.outline[index]
    Column {
        // Module and topic sequences are joined with a dot, for example "1.1 Rows and columns".
        Text("${item.moduleSequence}.${item.topicSequence} ${item.topicTitle}", fontWeight = FontWeight.Medium)
        Text(item.moduleTitle, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
fun ReviewsHeader() {
    Text("Reviews", style = MaterialTheme.typography.titleMedium)
}

@Composable
fun ReviewItem(course: CourseDetail, index: Int) {
    val review = course.reviews[index]
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            // The rating is shown as that many stars, so 5 gives "★★★★★ Asha Rao"; repeat throws
            // on a negative count.
            Text("${"★".repeat(review.rating)} ${review.studentName}", style = MaterialTheme.typography.labelMedium)
            Text(review.comment, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Room below the last item. */
@Composable
fun FooterItem() {
    Spacer(Modifier.height(24.dp))
}

/** "Simulate purchase": places an order and shows the server's answer. */
suspend fun simulatePurchase(graph: Graph, course: CourseDetail, message: MutableState<String?>) {
    // The empty second argument sends no campaign code, so the full price is charged. A null
    // status reads "placed", and a missing amount or message is dropped by listOfNotNull, giving
    // for example "Order created · INR 499.00 · Awaiting payment".
    message.value = when (val r = graph.student.createOrder(course.id, "")) {
        is ApiResult.Ok -> listOfNotNull(
            "Order ${r.data.status ?: "placed"}",
            r.data.amountCents?.let { formatMoney(it, course.currency) },
            r.data.message,
        ).joinToString(" · ")
        is ApiResult.Err -> r.message
    }
}

/** "Start": tells whether the course is open to this learner. */
suspend fun startCourse(graph: Graph, course: CourseDetail, message: MutableState<String?>) {
    // The returned learning data is not read: any Ok counts as enrolled, and an Err shows the
    // server's text, such as "You are not enrolled in this course".
    message.value = when (val r = graph.student.learning(course.id)) {
        is ApiResult.Ok -> "You're enrolled: find it under My Learning."
        is ApiResult.Err -> r.message
    }
}
