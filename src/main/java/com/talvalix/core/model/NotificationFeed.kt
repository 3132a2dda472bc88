/*
 * Holds a serializable list of notifications and an unread count; a missing field decodes as empty
 * or zero.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class NotificationFeed(
  val notifications: List<AppNotification> = emptyList(),
  val unreadCount: Int = 0,
)
