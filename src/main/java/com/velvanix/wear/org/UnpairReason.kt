package com.velvanix.wear.org

/** Why the watch stopped being paired; NONE when it never was or left on purpose. */
enum class UnpairReason { NONE, REVOKED, INVALID }
