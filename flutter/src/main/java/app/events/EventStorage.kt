/*
 * Connects event persistence to an analytics client. Storage is created on first read, either from
 * a supplied instance or through the client. A suspend block loads saved events, and a Boolean
 * callback turns an upload outcome into a state string on the shared upload state.
 */
package app.events

import app.analytics.AnalyticsClient
import app.storage.Storage
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.CoroutineScope

class EventStorage(
    private val config: StorageConfig,
    private val uploadState: UploadState,
    private val analyticsClient: AnalyticsClient,
    private val storageDir: File,
    cached: Storage? = null
) {

    /**
     * Resolved once through StorageLazy, so the client is asked to create storage at most once per
     * instance.
     */
    val storage: Storage by lazy(StorageLazy(cached, this))

    // Loads the stored events; a missing storage file is only logged
    val fileCheck: suspend CoroutineScope.() -> Unit? = {
        try {
            analyticsClient.loadEvents()
        } catch (e: FileNotFoundException) {
            // An exception with a null message is swallowed without a log line, while other
            // exception types propagate to the coroutine.
            e.message?.let { message ->
                config.logger().error("Event storage file not found: $message")
            }
        }
    }

    class StorageLazy(private var cached: Storage?, private var storage: EventStorage) : () -> Storage {

        override fun invoke(): Storage {
            return cached ?: storage.analyticsClient.createStorage(
                storage,
                storage.config.storageKey(),
                storage.storageDir,
                storage.config.maxStorageSize()
            )
        }

    }

    class UploadStateReporter(private var storage: EventStorage) : (Boolean) -> Unit {

        override fun invoke(success: Boolean) {
            val upInvoke = reportUploadState(storage, success)
            return upInvoke
        }

        fun reportUploadState(upstorage: EventStorage, success: Boolean) {
            // true selects the upload string and false the retry-limit string; the Boolean is the
            // only input.
            val uploadstate = if (success) "#!upload" else "#!maxRetryAttemptReached"

            upstorage.uploadState.setState(uploadstate)
        }

    }
}
