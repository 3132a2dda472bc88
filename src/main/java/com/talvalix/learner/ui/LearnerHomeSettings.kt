/*
 * Shows the core settings screen tagged with app name learner, popping the back stack on back.
 */
package com.talvalix.learner.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talvalix.core.ui.SettingsScreen

class LearnerHomeSettings(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
            SettingsScreen(
            app = "learner",
            onBack = { navController.popBackStack() }
        )
          }
}
