/*
 * Shows a course's details as one lazy list: header, actions, optional prerequisite notice,
 * description, then preview lessons, outline and reviews, each only when non-empty, and a footer.
 * Items share the message and previewUrl states, and a set previewUrl adds a player after the
 * lessons.
 */
package com.talvalix.learner.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.talvalix.core.di.Graph
import com.talvalix.core.model.CourseDetail

import kotlinx.coroutines.CoroutineScope

@Composable
fun CourseDetailContent(
    course: CourseDetail,
    scope: CoroutineScope,
    graph: Graph,
    onOpenCourse: (String) -> Unit,
    message: MutableState<String?>,
    previewUrl: MutableState<String?>,
) {
    // The two states are not remember keys, so the same state objects stay captured, and
    // previewUrl.value is read whenever LazyColumn runs this builder.
    val content: LazyListScope.() -> Unit = remember(course, scope, graph, onOpenCourse) {
        {
            item { CourseHeader(course) }
            // CourseDetailItem returns a function, which is called here with the LazyItemScope.
            item { CourseDetailItem(course, scope, graph, message)(this) }
            course.prerequisite?.let { item { PrerequisiteNotice(onOpenCourse, it) } }
            item { CourseDescription(course) }
            if (course.previewLessons.isNotEmpty()) {
                item { PreviewLessonsHeader() }
                // Items are built by index, so three preview lessons produce indices 0, 1 and 2,
                // each passed to PreviewLessonItem.
                items(course.previewLessons.size) { index ->
                    PreviewLessonItem(course, scope, graph, previewUrl, index)
                }
                previewUrl.value?.let { item { PreviewPlayer(it) } }
            }
            if (course.outline.isNotEmpty()) {
                item { OutlineHeader() }
                items(course.outline.size) { index -> OutlineItem(course, index) }
            }
            if (course.reviews.isNotEmpty()) {
                item { ReviewsHeader() }
                items(course.reviews.size) { index -> ReviewItem(course, index) }
            }
            item { FooterItem() }
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content
    )
}
