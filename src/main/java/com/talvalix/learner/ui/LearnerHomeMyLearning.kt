/*
 * Connects the learning list screen to navigation, pushing the player or assessments route from
 * its callbacks.
 */
package com.talvalix.learner.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class LearnerHomeMyLearning(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
            MyLearningScreen(
            onOpenPlayer = { id, title ->
                navController.navigate("player/$id/${Uri.encode(title)}")
            },
            onOpenAssessments = { navController.navigate("assessments") }
        )
          }
}
