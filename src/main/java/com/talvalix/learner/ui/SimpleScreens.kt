/*
 * Compose screens for the learner's wishlist, notifications, account and certificate views. The
 * wishlist and notifications screens work the same way. Each keeps a remembered UiState and an
 * integer reload counter, and a LaunchedEffect keyed on that counter fetches from graph.student
 * and maps ApiResult.Ok to Data and ApiResult.Err to Error. StateContent draws that state and gets
 * a retry lambda that increments reload, and user actions also increment reload after their call
 * so the list is fetched again. The account screen reads the signed-in user from a session flow
 * and loads badges and certificates once. The certificate screen shows a web page chosen by the
 * verification code.
 */
package com.talvalix.learner.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.talvalix.core.di.LocalGraph
import com.talvalix.core.model.AppNotification
import com.talvalix.core.model.Badge
import com.talvalix.core.model.Certificate
import com.talvalix.core.model.CourseSummary
import com.talvalix.core.net.ApiResult
import com.talvalix.core.ui.EmptyState
import com.talvalix.core.ui.StateContent
import com.talvalix.core.ui.TsTopBar
import com.talvalix.core.ui.UiState
import com.talvalix.core.ui.WebViewScreen

import kotlinx.coroutines.launch

/** Wishlist — saved courses. */
@Composable
fun WishlistScreen(onOpenCourse: (String) -> Unit) {
    val graph = LocalGraph.current
    val scope = rememberCoroutineScope()
    var state by remember { mutableStateOf<UiState<List<CourseSummary>>>(UiState.Loading) }
    var reload by remember { mutableStateOf(0) }
    // Because the effect is keyed on reload, each increment cancels any fetch still running and
    // starts a new one. For example, reload going from 0 to 1 after a removal refetches the whole
    // list. Setting Loading first makes StateContent show progress again instead of the old list.
    LaunchedEffect(reload) {
        state = UiState.Loading
        state = when (val r = graph.student.wishlist()) {
            is ApiResult.Ok -> UiState.Data(r.data)
            is ApiResult.Err -> UiState.Error(r.message)
        }
    }

    Scaffold(
        topBar = {},
    ) { padding ->
        StateContent(state, { reload++ }, Modifier.padding(padding)) { items ->
            if (items.isEmpty()) {
                EmptyState(
                    title = "No saved courses",
                    body = "Tap the heart on a course to save it for later.",
                )
            } else {
                // This list is only built when the fetch returned at least one course. An empty
                // result shows the EmptyState hint instead.
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Rows are keyed by course id, so remaining rows keep their identity when a
                    // removal replaces the whole list.
                    items(items, key = { it.id }) { c ->
                        CourseListItem(
                            course = c,
                            onClick = { onOpenCourse(c.slug) },
                            trailing = {
                                IconButton(onClick = {
                                    scope.launch {
                                        graph.student.removeWishlist(c.id)
                                        // This runs in the same coroutine, after removeWishlist
                                        // has returned. The refetch therefore starts only once the
                                        // removal call has finished, and the new list shows
                                        // whether the course is gone.
                                        reload++
                                    }
                                }) { Icon(Icons.Default.Favorite, "Remove") }
                            },
                        )
                    }
                }
            }
        }
    }
}

/** Notifications — the learner's alerts. */
@Composable
fun NotificationsScreen() {
    val graph = LocalGraph.current
    val scope = rememberCoroutineScope()
    var state by remember { mutableStateOf<UiState<List<AppNotification>>>(UiState.Loading) }
    var reload by remember { mutableStateOf(0) }
    LaunchedEffect(reload) {
        state = UiState.Loading
        // The response wraps the list, so only its notifications field becomes the screen's data.
        state = when (val r = graph.student.notifications()) {
            is ApiResult.Ok -> UiState.Data(r.data.notifications)
            is ApiResult.Err -> UiState.Error(r.message)
        }
    }

    // "Mark all read" calls markNotificationsRead and then increments reload inside one coroutine.
    // The NEW chips therefore disappear only after the list has been fetched again.
    Scaffold(
        topBar = {
            TsTopBar("Notifications", actions = {
                TextButton(onClick = {
                    scope.launch { graph.student.markNotificationsRead(); reload++ }
                }) { Text("Mark all read") }
            })
        },
    ) { padding ->
        StateContent(state, { reload++ }, Modifier.padding(padding)) { items ->
            if (items.isEmpty()) {
                EmptyState(title = "You're all caught up", body = "New alerts will show up here.")
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                    contentPadding = PaddingValues(vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Cards are keyed by notification id, so a refetch that changes only read
                    // flags updates the existing cards in place.
                    items(items, key = { it.id }) { n ->
                        Card(Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(12.dp)) {
                                // Only unread notifications get the NEW chip. Read ones show just
                                // their title.
                                if (n.unread) {
                                    Surface(
                                        modifier = Modifier.padding(bottom = 4.dp),
                                        shape = RoundedCornerShape(6.dp),
                                        color = MaterialTheme.colorScheme.primaryContainer,
                                    ) {
                                        Text("NEW", style = MaterialTheme.typography.labelSmall,
                                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp))
                                    }
                                }
                                Text(n.title)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Account — profile + shortcuts (Assessments, Certificates, Settings, sign out). */
@Composable
fun AccountScreen(
    onOpenAssessments: () -> Unit,
    onOpenCertificate: (String) -> Unit,
    onOpenSettings: () -> Unit,
) {
    val graph = LocalGraph.current
    val scope = rememberCoroutineScope()
    // me follows the session's flow as Compose state. While it is null, the header below shows an
    // empty string through orEmpty.
    val me by graph.session.me.collectAsState()
    var badges by remember { mutableStateOf<List<Badge>>(emptyList()) }
    var certs by remember { mutableStateOf<List<Certificate>>(emptyList()) }

    // The Unit key makes this run once while the screen stays composed. Achievements are fetched
    // first and then the dashboard. Any result that is not Ok is dropped and its list stays empty,
    // which hides that section without an error message.
    LaunchedEffect(Unit) {
        (graph.student.achievements() as? ApiResult.Ok)?.let { badges = it.data.badges }
        (graph.student.dashboard() as? ApiResult.Ok)?.let { certs = it.data.certificates }
    }

    Scaffold(topBar = {}) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Profile header
            item {
                Text(me?.fullName.orEmpty(), style = MaterialTheme.typography.titleLarge)
            }
            item {
                OutlinedButton(onClick = onOpenAssessments, modifier = Modifier.fillMaxWidth()) {
                    Text("Assessments")
                }
            }
            item {
                OutlinedButton(onClick = onOpenSettings, modifier = Modifier.fillMaxWidth()) {
                    Text("Settings")
                }
            }

            // The certificates heading and its rows are added only when at least one certificate
            // was loaded. The badges section below follows the same rule.
            if (certs.isNotEmpty()) {
                item { Text("Certificates", style = MaterialTheme.typography.titleMedium) }
                // The verificationCode is both the row key and the value passed to
                // onOpenCertificate. That value later reaches CertificateScreen as code.
                items(certs, key = { it.verificationCode }) { c ->
                    TextButton(onClick = { onOpenCertificate(c.verificationCode) }) { Text(c.courseTitle) }
                }
            }

            if (badges.isNotEmpty()) {
                item { Text("Badges", style = MaterialTheme.typography.titleMedium) }
                // Badge rows are keyed by each badge's key field, and each row shows the badge's
                // label as plain text.
                items(badges, key = { it.key }) { b ->
                    Text(b.label)
                }
            }

            // Sign out
            item {
                // Signing out only launches session.logout in this screen's scope. Nothing here
                // navigates, so any screen change after sign-out has to come from elsewhere.
                TextButton(onClick = { scope.launch { graph.session.logout() } }) { Text("Sign out") }
            }
        }
    }
}

/** Certificate — renders the hosted certificate page. */
@Composable
fun CertificateScreen(code: String, onBack: () -> Unit) {
    // The page address is a fixed base followed directly by the code, and the web view fills the
    // area inside the scaffold's padding. onBack is passed to the top bar as its back action.
    Scaffold(topBar = { TsTopBar("Certificate", onBack) }) { padding ->
        WebViewScreen("https://learning.example/certificate/" + code, Modifier.fillMaxSize().padding(padding))
    }
}
