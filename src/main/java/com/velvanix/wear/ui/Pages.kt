package com.velvanix.wear.ui

/** Page indices of the watch pager. */
object Pages {
    const val HOME = 0; const val MEDS = 1; const val WATER = 2
    const val SOS = 3; const val SPORT = 4; const val SETTINGS = 5
    /**
     * Must equal the number of pages above; valid indices are 0 until COUNT.
     */
    const val COUNT = 6
}
