/*
 * Renders the enrolled courses as a scrollable padded column whose rows are built by CourseItem
 * from the shared list, an index and the open-player callback.
 */
package com.talvalix.learner.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.talvalix.core.model.EnrolledCourse
import com.talvalix.core.ui.EmptyState

// Lists the enrolled courses, or shows a hint when there are none.
@Composable
fun CoursesListContent(courses: List<EnrolledCourse>, onOpenPlayer: (String, String) -> Unit) {
    if (courses.isEmpty()) {
        EmptyState("You're not enrolled in any course yet. Explore the catalogue to begin.")
        // The early return keeps the LazyColumn from being composed alongside the empty hint.
        return
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Keying rows by course id keeps each row's state with its course when the list changes;
        // ids must be unique, since LazyColumn rejects duplicate keys.
        items(courses.size, key = { courses[it].id }) { CourseItem(courses, onOpenPlayer, it) }
    }
}
