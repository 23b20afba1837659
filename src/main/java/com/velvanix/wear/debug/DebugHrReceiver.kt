package com.velvanix.wear.debug

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.velvanix.wear.AppScope
import com.velvanix.wear.hr.HrPipeline
import com.velvanix.wear.link.Uplink
import com.velvanix.wear.org.OrgSync
import com.velvanix.wear.status.StatusReporter
import kotlinx.coroutines.launch

/**
 * Diagnostic receiver:
 *
 *   adb shell am broadcast -n com.velvanix.app/com.velvanix.wear.debug.DebugHrReceiver \
 *       --ei bpm 72 --ei minutes 20
 *
 * Injects `minutes` of backdated samples through HrPipeline, then sends the
 * HR batch and status and flushes Uplink.
 *
 * Extras: bpm (72), minutes (0, clamped to 0..120), step (10 seconds, clamped
 * to 1..600), sync (false → if true runs one OrgSync.tick instead).
 */
class DebugHrReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val app = context.applicationContext
        // goAsync keeps the broadcast alive after onReceive returns. The finally ensures finish
        // runs on the sync early return and on exceptions.
        val pending = goAsync()
        AppScope.launch {
            try {
                // With sync set, no samples are injected and nothing is sent or flushed.
                if (intent.getBooleanExtra("sync", false)) {
                    OrgSync.tick(app)
                    return@launch
                }
                val bpm = intent.getIntExtra("bpm", 72)
                val minutes = intent.getIntExtra("minutes", 0).coerceIn(0, 120)
                val stepSec = intent.getIntExtra("step", 10).coerceIn(1, 600)
                val now = System.currentTimeMillis()
                val span = minutes * 60_000L
                var ts = now - span
                var n = 0
                // The loop includes both ends, giving minutes*60/step + 1 samples, rounded down
                // before adding one. For example, 20 min at 10 s gives 121 samples, and 0 min
                // gives one sample at now.
                while (ts <= now) {
                    HrPipeline.onSample(app, bpm, ts)   // backdated timestamp
                    ts += stepSec * 1000L
                    n++
                }
                Log.i("DebugHr", "injected $n samples bpm=$bpm over ${minutes}min")
                StatusReporter.sendHrBatch(app)
                StatusReporter.sendStatus(app)
                Uplink.flush(app)
            } finally {
                pending.finish()
            }
        }
    }
}
