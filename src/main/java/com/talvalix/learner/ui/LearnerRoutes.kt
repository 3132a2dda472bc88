/*
 * Binds NavHost routes to screens. Each route reads its string arguments from the back-stack entry
 * and substitutes an empty string when an argument is missing. Every onBack pops the stack, and
 * forward links navigate by building a route string. The bottom-bar items navigate so that the
 * stack keeps Discover at its base and holds at most one copy of a tab.
 */
package com.talvalix.learner.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

// The NavHost destinations of LearnerRoot that are not LearnerHome* classes.

@Composable
fun CatalogRoute(navController: NavHostController) =
    CatalogScreen(onOpenCourse = { slug -> navController.navigate("course/$slug") })

/**
 * Missing courseId or title arguments become empty strings rather than failing.
 */
@Composable
fun PlayerRoute(navController: NavHostController, entry: NavBackStackEntry) = CoursePlayerScreen(
    entry.arguments?.getString("courseId").orEmpty(), entry.arguments?.getString("title").orEmpty(),
    onBack = { navController.popBackStack() },
)

/**
 * The attempt route is built from the assessment id, for example "attempt/a1".
 */
@Composable
fun AssessmentsRoute(navController: NavHostController) = AssessmentsScreen(
    onBack = { navController.popBackStack() },
    onOpenAttempt = { id -> navController.navigate("attempt/$id") },
)

/**
 * AttemptScreen gets an empty id if the route carries no assessmentId.
 */
@Composable
fun AttemptRoute(navController: NavHostController, entry: NavBackStackEntry) =
    AttemptScreen(entry.arguments?.getString("assessmentId").orEmpty(), onBack = { navController.popBackStack() })

/**
 * The certificate code argument is passed through unchanged, or as an empty string if absent.
 */
@Composable
fun CertificateRoute(navController: NavHostController, entry: NavBackStackEntry) =
    CertificateScreen(entry.arguments?.getString("code").orEmpty(), onBack = { navController.popBackStack() })

/** One bottom-bar item per [Tab]; a tab opens on top of Discover, once. */
@Composable
fun RowScope.LearnerNavItems(currentRoute: String?, navController: NavHostController) {
    Tab.entries.forEach { tab ->
        NavigationBarItem(
            selected = currentRoute == tab.route,
            onClick = {
                navController.navigate(tab.route) {
                    // Pops back to the catalog route without removing it, so Back from any tab
                    // returns to Discover and tabs do not pile up.
                    popUpTo(Tab.Catalog.route)
                    // Re-tapping the current tab does not push a second copy of it.
                    launchSingleTop = true
                }
            },
            icon = { Icon(tab.icon, contentDescription = null) },
            label = { Text(tab.label) },
        )
    }
}
