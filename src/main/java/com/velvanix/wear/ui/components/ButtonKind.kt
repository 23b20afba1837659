package com.velvanix.wear.ui.components

/** Visual weight of a [BigButton]: the main action, a plain row, or a destructive/urgent one. */
enum class ButtonKind { PRIMARY, NEUTRAL, DANGER }
