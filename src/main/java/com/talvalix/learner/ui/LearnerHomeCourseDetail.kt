/*
 * Hosts the course detail screen as a destination, reading its slug from the back-stack arguments
 * and wiring back and related-course navigation.
 */
package com.talvalix.learner.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class LearnerHomeCourseDetail(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing bundle or key yields an empty slug rather than null.
        val slug = backStackEntry.arguments?.getString("slug") ?: ""
            CourseDetailScreen(
            slug = slug,
            onBack = { navController.popBackStack() },
            onOpenCourse = { relatedSlug -> navController.navigate("course/$relatedSlug") }
        )
          }
}
