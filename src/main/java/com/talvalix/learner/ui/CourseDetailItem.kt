/*
 * Renders one course as a Compose card with its formatted price, module, skill and assessment
 * counts, two action buttons and an optional status line. The instance holds the course, a
 * coroutine scope, the graph and a message state supplied by the caller, and calling it as a
 * composable draws the card. Each button launches a coroutine in that scope that passes the graph,
 * the course and the same message state to simulatePurchase or startCourse. The text under the
 * buttons shows whatever that state holds.
 */
package com.talvalix.learner.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talvalix.core.di.Graph
import com.talvalix.core.model.CourseDetail
import com.talvalix.core.ui.formatMoney

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The message state belongs to the caller, so anything else holding the same state object shares
 * its text with this card.
 */
internal class CourseDetailItem(
    private val course: CourseDetail,
    private val scope: CoroutineScope,
    private val graph: Graph,
    private val message: MutableState<String?>
) {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(item: LazyItemScope) {
        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)) {
            Column(
                Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The price is kept as cents plus a currency, and formatMoney turns the two into
                // display text.
                Text(
                    formatMoney(course.priceCents, course.currency),
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineMedium,
                )
                Text(
                    "${course.moduleCount} modules · ${course.skillCount} skills · ${course.assessmentCount} assessments",
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(12.dp))
                Row(
                    Modifier,
                    horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top
                ) {
                    // Both buttons take weight 1f, so they split the row width equally after the
                    // 10 dp gap. Each click starts its own coroutine, so the click handler returns
                    // at once and the work runs for as long as scope is active.
                    Button(
                        modifier = Modifier.weight(1f),
                        onClick = { scope.launch { simulatePurchase(graph, course, message) } },
                    ) { Text("Simulate purchase") }
                    OutlinedButton(
                        modifier = Modifier.weight(1f),
                        onClick = { scope.launch { startCourse(graph, course, message) } },
                    ) { Text("Start") }
                }
                // Reading message.value here subscribes this composable to the state. Setting it
                // to a string redraws the card with that line, and setting it to null removes both
                // the spacer and the text.
                message.value?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}
