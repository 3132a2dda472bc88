/*
 * Defines the app's tabs, each pairing a route string with a display label and icon.
 */
package com.talvalix.learner.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.School
import androidx.compose.ui.graphics.vector.ImageVector

enum class Tab(val route: String, val label: String, val icon: ImageVector) {
    /**
     * The label "Discover" differs from both the enum name and the route, so the label cannot
     * stand in for the route.
     */
    Catalog("catalog", "Discover", Icons.Filled.Explore),
    Learning("learning", "Learning", Icons.Filled.School),
    /**
     * Likewise shown as "Saved" while the route stays "wishlist".
     */
    Wishlist("wishlist", "Saved", Icons.Filled.FavoriteBorder),
    Alerts("alerts", "Alerts", Icons.Filled.Notifications),
    Account("account", "Account", Icons.Filled.Person),
}
