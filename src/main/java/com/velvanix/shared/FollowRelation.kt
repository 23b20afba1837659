package com.velvanix.shared

// Values for FollowDto.relation.
object FollowRelation {
    const val CAREGIVER = "CAREGIVER"
    /**
     * FAMILY is the default relation for a FollowDto built without one.
     */
    const val FAMILY = "FAMILY"
}
