package com.velvanix.wear.alarm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.core.app.NotificationManagerCompat
import com.velvanix.shared.EventDto
import com.velvanix.shared.EventType
import com.velvanix.wear.Notifications
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.events.EventSender
import com.velvanix.wear.ui.AlarmContent
import com.velvanix.wear.ui.theme.WearTheme

/** Full-screen alarm; "İyiyim" confirms the event as OK. */
class AlarmActivity : ComponentActivity() {

    // singleTop: a newer alarm arrives through onNewIntent and replaces the one shown.
    private val alarm = mutableStateOf(Intent())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setShowWhenLocked(true)
        setTurnScreenOn(true)
        alarm.value = intent
        setContent {
            WearTheme(WearPrefs.display.collectAsState().value) {
                val shown = alarm.value
                val type = EventType.valueOf(shown.getStringExtra(EXTRA_TYPE) ?: EventType.HR_HIGH.name)
                val bpm = if (shown.hasExtra(EXTRA_BPM)) shown.getIntExtra(EXTRA_BPM, 0) else null
                AlarmContent(type, bpm, AlarmNotifier.message(this, type, bpm)) {
                    EventSender.sendOkConfirmed(this, shown.getStringExtra(EXTRA_ID))
                    NotificationManagerCompat.from(this).cancel(Notifications.ID_ALARM)
                    finish()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        alarm.value = intent
    }

    companion object {
        private const val EXTRA_ID = "clientEventId"
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_BPM = "bpm"

        fun intent(context: Context, event: EventDto): Intent =
            Intent(context, AlarmActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_ID, event.clientEventId)
                .putExtra(EXTRA_TYPE, event.type.name)
                .apply { event.bpm?.let { putExtra(EXTRA_BPM, it) } }
    }
}
