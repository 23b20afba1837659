/*
 * Enum of four states, ordered from NOTICE first to ERROR last.
 */
package com.velvanix.wear.ui

enum class PairPhase { NOTICE, ENTER, BUSY, ERROR }
