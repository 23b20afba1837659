/*
 * Holds the display data for one dose row; dose and status may be null.
 */
package com.velvanix.wear.ui

import com.velvanix.shared.MedicationLogStatus

data class DoseUi(
    val key: String,
    val medId: String,
    val name: String,
    val dose: String?,
    val time: String,
    val status: MedicationLogStatus?,
)
