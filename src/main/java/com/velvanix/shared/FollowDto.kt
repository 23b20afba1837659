package com.velvanix.shared

import kotlinx.serialization.Serializable

/** A follow relationship between a follower and a wearer. */
@Serializable
data class FollowDto(
    val id: String,
    val follower: PersonDto,
    val wearer: PersonDto,
    val createdAt: String,
    /** Notification preferences; defaults to [NotificationPrefsDto]'s own defaults. */
    val prefs: NotificationPrefsDto = NotificationPrefsDto(),
    /** True when the wearer's plan is covered by an organization. */
    val coveredByOrg: Boolean = false,
    /** "CAREGIVER" or "FAMILY" — see [FollowRelation]. */
    val relation: String = FollowRelation.FAMILY,
    /** Caregiver settings, if any. */
    val caregiver: CaregiverSettingsDto? = null,
    /** Name of the organization covering the wearer's plan, if any. */
    val coveredByOrgName: String? = null,
)
