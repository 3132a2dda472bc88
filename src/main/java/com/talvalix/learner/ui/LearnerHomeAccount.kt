/*
 * Binds the account screen to navigation, translating its three callbacks into route pushes on the
 * held NavHostController.
 */
package com.talvalix.learner.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class LearnerHomeAccount(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
            // Each callback pushes a back-stack entry; a certificate code such as A7 yields route
            // certificate/A7.
            AccountScreen(
            onOpenAssessments = { navController.navigate("assessments") },
            onOpenCertificate = { code -> navController.navigate("certificate/$code") },
            onOpenSettings = { navController.navigate("settings") }
        )
          }
}
