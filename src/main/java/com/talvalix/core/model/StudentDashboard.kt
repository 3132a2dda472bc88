/*
 * Serializable dashboard payload whose certificate list defaults to empty when omitted.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class StudentDashboard(
    val certificates: List<Certificate> = emptyList(),
)
