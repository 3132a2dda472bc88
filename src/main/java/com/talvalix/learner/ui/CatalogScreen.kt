package com.talvalix.learner.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import com.talvalix.core.model.CourseSummary
import com.talvalix.core.net.ApiResult
import com.talvalix.core.ui.StateContent
import com.talvalix.core.ui.TsTopBar
import com.talvalix.core.ui.UiState
import com.talvalix.core.ui.formatMoney

import kotlinx.coroutines.launch

/** Discover: the catalogue's courses, narrowed by the search text; the heart saves a course. */
@Composable
fun CatalogScreen(onOpenCourse: (String) -> Unit) {
    val graph = LocalGraph.current
    val scope = rememberCoroutineScope()
    var query by remember { mutableStateOf("") }
    var state by remember { mutableStateOf<UiState<List<CourseSummary>>>(UiState.Loading) }
    var reload by remember { mutableStateOf(0) }
    var saved by remember { mutableStateOf(setOf<String>()) }
    LaunchedEffect(query, reload) {
        state = UiState.Loading
        state = when (val r = graph.catalog.courses(query.trim().ifEmpty { null })) {
            is ApiResult.Ok -> UiState.Data(r.data)
            is ApiResult.Err -> UiState.Error(r.message)
        }
    }
    Scaffold(topBar = { TsTopBar("Discover") }) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                label = { Text("Search courses") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            )
            StateContent(state, { reload++ }) { courses ->
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    items(courses, key = { it.id }) { c ->
                        CourseListItem(
                            course = c,
                            onClick = { onOpenCourse(c.slug) },
                            trailing = {
                                IconButton(onClick = {
                                    scope.launch {
                                        if (graph.student.addWishlist(c.id) is ApiResult.Ok) saved = saved + c.id
                                    }
                                }) {
                                    if (c.id in saved) Icon(Icons.Filled.Favorite, "Saved")
                                    else Icon(Icons.Filled.FavoriteBorder, "Save")
                                }
                            },
                        )
                    }
                }
            }
        }
    }
}

/** A catalogue course as a card: title, trainer and price, with [trailing] at its end. */
@Composable
fun CourseListItem(course: CourseSummary, onClick: () -> Unit, trailing: @Composable () -> Unit = {}) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(course.title, fontWeight = FontWeight.Bold)
                course.trainerName?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                Text(formatMoney(course.priceCents, course.currency), style = MaterialTheme.typography.labelLarge)
            }
            trailing()
        }
    }
}
