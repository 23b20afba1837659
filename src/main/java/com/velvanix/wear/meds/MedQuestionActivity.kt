package com.velvanix.wear.meds

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.core.app.NotificationManagerCompat
import com.velvanix.shared.MedicationLogStatus
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.ui.MedQuestionContent
import com.velvanix.wear.ui.theme.WearTheme

/** "İlacını aldın mı?": taken records TAKEN; not yet records SNOOZED and asks again later. */
class MedQuestionActivity : ComponentActivity() {

    // singleTop: another dose due meanwhile arrives through onNewIntent and is asked instead; the
    // earlier one keeps its notification.
    private val dose = mutableStateOf(Intent())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setShowWhenLocked(true)
        setTurnScreenOn(true)
        dose.value = intent
        setContent {
            WearTheme(WearPrefs.display.collectAsState().value) {
                val key = dose.value.getStringExtra(MedScheduler.EXTRA_KEY) ?: ""
                val time = dose.value.getStringExtra(MedScheduler.EXTRA_TIME) ?: ""
                val med = WearPrefs.medications.value.firstOrNull { (it.id ?: it.name) == key }
                val answer = { status: MedicationLogStatus ->
                    MedScheduler.record(this, key, time, status)
                    if (status == MedicationLogStatus.SNOOZED) MedScheduler.snooze(this, key, time)
                    NotificationManagerCompat.from(this).cancel(MedScheduler.requestCode(key, time))
                    finish()
                }
                MedQuestionContent(
                    name = med?.name ?: key,
                    schedule = med?.dose,
                    time = time,
                    onTaken = { answer(MedicationLogStatus.TAKEN) },
                    onNotYet = { answer(MedicationLogStatus.SNOOZED) },
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        dose.value = intent
    }
}
