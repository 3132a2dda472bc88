/*
 * Presents the wishlist screen and, when a course is picked, pushes a route built from its slug,
 * e.g. slug kotlin-basics gives course/kotlin-basics.
 */
package com.talvalix.learner.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class LearnerHomeWishlist(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
            WishlistScreen(onOpenCourse = { slug ->
                navController.navigate("course/$slug")
            })
          }
}
