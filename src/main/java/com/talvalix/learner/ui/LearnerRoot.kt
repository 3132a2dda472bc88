/*
 * Picks the learner screen tree from two session state flows: a loading box until the session
 * reports it is initialized, the login and register pair while no user is present, and the tabbed
 * home otherwise. AuthFlow keeps only local remembered state, while LearnerHome owns one nav
 * controller that every route receives. The current back-stack route decides whether the bottom
 * bar is drawn.
 */
package com.talvalix.learner.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.talvalix.core.di.LocalGraph
import com.talvalix.core.ui.LoadingBox
import com.talvalix.core.ui.UpdateGate

/** Learner root: auth gate, then the main nav with detail routes; the bottom
 *  bar shows only on tab routes. The update gate overlays once initialized. */
@Composable
fun LearnerRoot() {
    val graph = LocalGraph.current
    val initialized by graph.session.initialized.collectAsState()
    val me by graph.session.me.collectAsState()

    // Keyed on Unit, so bootstrap is launched once when this enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { graph.session.bootstrap() }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
        ) {
            // Branch order matters: a null user is only read as signed out after initialization,
            // so it shows the loading box rather than the login screen.
            when {
                !initialized -> LoadingBox()
                me == null -> AuthFlow()
                else -> LearnerHome()
            }
        }
        // Declared after the Surface inside the same Box, so it is drawn on top of whichever
        // branch is showing.
        if (initialized) UpdateGate(appKey = "learner")
    }
}

@Composable
private fun AuthFlow() {
    // These states live only while AuthFlow is composed; once a user appears and LearnerHome
    // replaces it, both are dropped.
    var showRegister by remember { mutableStateOf(false) }
    var notice by remember { mutableStateOf<String?>(null) }
    if (showRegister) {
        // A successful registration returns to login carrying its message as the notice.
        RegisterScreen(
            onBack = { showRegister = false },
            onRegistered = { msg -> notice = msg; showRegister = false },
        )
    } else {
        // The notice is cleared before opening registration, so an earlier message is not shown
        // again on the next return to login.
        LoginScreen(
            onOpenRegister = { notice = null; showRegister = true },
            notice = notice,
        )
    }
}

@Composable
private fun LearnerHome() {
    val navController = rememberNavController()
    val backStack by navController.currentBackStackEntryAsState()
    val currentRoute = backStack?.destination?.route
    // The bar appears only when the route string equals a tab route exactly. Templated routes such
    // as course/{slug}, plus settings and assessments, never match, and neither does a null route,
    // so those screens hide it.
    val showBar = Tab.entries.any { it.route == currentRoute }

    Scaffold(
        bottomBar = {
            if (showBar) {
                NavigationBar {
                    LearnerNavItems(currentRoute, navController)
                }
            }
        },
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = Tab.Catalog.route,
            modifier = Modifier.padding(padding),
        ) {
            composable(Tab.Catalog.route) { CatalogRoute(navController) }
            // Each LearnerHome helper returns a function that is then called with this composable
            // scope and the back-stack entry.
            composable(Tab.Learning.route) { LearnerHomeMyLearning(navController)(this, it) }
            composable(Tab.Wishlist.route) { LearnerHomeWishlist(navController)(this, it) }
            composable(Tab.Alerts.route) { NotificationsScreen() }
            composable(Tab.Account.route) { LearnerHomeAccount(navController)(this, it) }
            composable("settings") { LearnerHomeSettings(navController)(this, it) }
            // Path arguments are declared as strings; the entry passed to each handler carries
            // their values.
            composable(
                "course/{slug}",
                arguments = listOf(navArgument("slug") { type = NavType.StringType }),
            ) { LearnerHomeCourseDetail(navController)(this, it) }
            composable(
                "player/{courseId}/{title}",
                arguments = listOf(
                    navArgument("courseId") { type = NavType.StringType },
                    navArgument("title") { type = NavType.StringType },
                ),
            ) { PlayerRoute(navController, it) }
            composable("assessments") { AssessmentsRoute(navController) }
            composable(
                "attempt/{assessmentId}",
                arguments = listOf(navArgument("assessmentId") { type = NavType.StringType }),
            ) { AttemptRoute(navController, it) }
            composable(
                "certificate/{code}",
                arguments = listOf(navArgument("code") { type = NavType.StringType }),
            ) { CertificateRoute(navController, it) }
        }
    }
}
