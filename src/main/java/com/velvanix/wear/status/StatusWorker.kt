package com.velvanix.wear.status

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.velvanix.wear.link.Uplink
import com.velvanix.wear.org.OrgPrefs
import com.velvanix.wear.org.OrgSync
import java.util.concurrent.TimeUnit

/** Periodic uplink sweep: status, steps, HR batch and outbox flush, plus an
 *  org sync pass on org watches. */
class StatusWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val ctx = applicationContext
        StatusReporter.sendStatus(ctx)
        StatusReporter.sendStepsIfDue(ctx)
        StatusReporter.sendHrBatch(ctx)
        // Flush runs after the three sends, so it covers whatever they queued in this pass.
        Uplink.flush(ctx)
        // Org watches also start the org sync and run one pass right away.
        if (OrgPrefs.isOrg) {
            OrgSync.start(ctx)
            OrgSync.tick(ctx)
        }
        // Success is returned unconditionally, so WorkManager never retries a sweep; the next
        // period does the work.
        return Result.success()
    }

    companion object {
        private const val NAME = "velvanix_status"

        /** Enqueues the 15-minute periodic sweep, keeping one that is already scheduled. */
        fun schedule(context: Context) {
            // Fifteen minutes is WorkManager's minimum periodic interval.
            val req = PeriodicWorkRequestBuilder<StatusWorker>(15, TimeUnit.MINUTES).build()
            // KEEP leaves an existing schedule and its timing untouched when this is called again.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                NAME, ExistingPeriodicWorkPolicy.KEEP, req,
            )
        }
    }
}
