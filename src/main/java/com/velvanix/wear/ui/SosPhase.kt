package com.velvanix.wear.ui

/** SOS page flow: waiting for the 3 s hold, counting down to the send, then sent (or queued). */
enum class SosPhase { IDLE, COUNTDOWN, SENT }
