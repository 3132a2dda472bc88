/*
 * Shows one course's detail: a keyed effect fetches the course for the slug from the graph's
 * catalog and turns the result into a loading, data or error state. StateContent renders that
 * state inside a scaffold. Retry bumps a counter that is one of the effect's keys, so the fetch
 * runs again.
 */
package com.talvalix.learner.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.talvalix.core.di.LocalGraph
import com.talvalix.core.model.CourseDetail
import com.talvalix.core.net.ApiResult
import com.talvalix.core.ui.StateContent
import com.talvalix.core.ui.TsTopBar
import com.talvalix.core.ui.UiState

/** Course detail screen; loads the course by slug and reloads it on retry. */
@Composable
fun CourseDetailScreen(slug: String, onBack: () -> Unit, onOpenCourse: (String) -> Unit) {
    val graph = LocalGraph.current
    val scope = rememberCoroutineScope()
    var state by remember { mutableStateOf<UiState<CourseDetail>>(UiState.Loading) }
    // These holders are passed down as MutableState rather than as values, so the content can both
    // read and set them.
    val message = remember { mutableStateOf<String?>(null) }
    val previewUrl = remember { mutableStateOf<String?>(null) }
    var reload by remember { mutableStateOf(0) }

    // When slug or reload changes, the running fetch is cancelled and a new one starts.
    LaunchedEffect(slug, reload) {
        // Resetting to Loading first makes a retry show loading again instead of the old error.
        state = UiState.Loading
        state = when (val r = graph.catalog.detail(slug)) {
            is ApiResult.Ok -> UiState.Data(r.data)
            is ApiResult.Err -> UiState.Error(r.message)
        }
    }

    Scaffold(topBar = { TsTopBar("Course", onBack = onBack) }) { pad ->
        StateContent(state, onRetry = { reload++ }, modifier = Modifier.padding(pad)) { detail ->
            CourseDetailContent(
                detail, scope, graph, onOpenCourse,
                message,
                previewUrl,
            )
        }
    }
}
