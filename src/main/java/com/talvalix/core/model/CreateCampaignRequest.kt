/*
 * Serializable request body carrying a campaign's name and integer discount percentage.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable data class CreateCampaignRequest(val name: String, val discountPercent: Int)
