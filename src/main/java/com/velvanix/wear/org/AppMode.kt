package com.velvanix.wear.org

/** The mode the app runs in; exactly one mode is active. */
enum class AppMode {
    /** No mode chosen yet. */
    UNSET,
    /** Single-device personal mode. */
    PERSONAL,
    /** Paired to an organization. */
    ORG,
}
