/*
 * Runs as a WorkManager job that pushes state into every Glance widget instance of one widget
 * class: first a placeholder, then the result of loadState, or a failure state if an exception
 * occurs. Subclasses supply the states, the widget, its state store and its class. The companion
 * schedules or cancels one uniquely named job per worker class.
 */
package com.fenrovo.fenrovo.homewidget.model.base

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.appwidget.updateAll
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.datastore.AppState
import app.datastore.SerializedDataStore

abstract class BaseGlanceWorker<T: AppState>(private val context: Context, workerParameters: WorkerParameters): CoroutineWorker(context, workerParameters) {

    companion object {
        /**
         * The worker's simple class name is the unique work name, so REPLACE cancels any pending
         * or running job of the same class.
         */
        fun enqueueUniqueWork(context: Context, workerClass: Class<out CoroutineWorker>) {
            WorkManager.getInstance(context).enqueueUniqueWork(
                workerClass.simpleName,
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequest.Builder(workerClass).build()
            )
        }

        fun cancelUniqueWork(context: Context, workerClass: Class<out CoroutineWorker>) {
            WorkManager.getInstance(context).cancelUniqueWork(workerClass.simpleName)
        }
    }

    abstract fun getPlaceholderState(): T
    abstract fun loadState(): T
    abstract fun failureState(errorMessage: String): T
    abstract fun getGlanceWidget(): GlanceAppWidget
    abstract fun getStateDefinition(): SerializedDataStore<T>
    abstract fun getWidgetClass(): Class<out GlanceAppWidget>


    /**
     * Each instance's stored state is overwritten with newState, and its previous value is
     * ignored; updateAll then recomposes every instance.
     */
    private suspend fun updateWidgets(glanceIds: List<GlanceId>, newState: T) {
        glanceIds.forEach { glanceId ->
            updateAppWidgetState(context, getStateDefinition(), glanceId) {
                newState
            }
        }
        getGlanceWidget().updateAll(context)
    }

    override suspend fun doWork(): Result {
        // The ids are read once, so all three states go to the same instances.
        val glanceIds =
            GlanceAppWidgetManager(context).getGlanceIds(getWidgetClass())

        try {
            // Placeholder for when it is loading
            updateWidgets(glanceIds, getPlaceholderState())

            // Load data
            val loadedState = loadState()

            updateWidgets(glanceIds, loadedState)
            return Result.success()
        } catch (e: Exception) {
            updateWidgets(glanceIds, failureState(e.message ?: ""))
        }
        // This line is reached only after an exception. Runs with runAttemptCount 0 to 9 retry,
        // and the eleventh run returns failure.
        return if (runAttemptCount < 10)
            Result.retry()
        else
            Result.failure()
    }
}
