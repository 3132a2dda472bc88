/*
 * A serializable order request for one course, with an optional campaign code that defaults to
 * null.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class OrderRequest(
  val courseId: String,
  val campaignCode: String? = null,
)
