package me.solnero.mobile.data

import android.content.Context
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Records at most one successful view per movie slug for the lifetime of this reporter. Calls are
 * deduped; failures are swallowed and the slug is forgotten so it can be recorded again.
 */
class MovieViewReporter(
    private val installId: String,
    private val scope: CoroutineScope,
    private val send: suspend (installId: String, movieSlug: String) -> Unit,
) {
    /**
     * Both the calling thread and coroutines in scope touch this set, so every access locks on it.
     */
    private val recorded = mutableSetOf<String>()

    fun record(slug: String) {
        // Trimmed so that padded and unpadded forms of a slug share one entry. Blank slugs are
        // never sent.
        val key = slug.trim()
        if (key.isEmpty()) return
        synchronized(recorded) {
            // The slug is claimed before launching, so a repeat call while a send is in flight
            // returns early instead of sending twice.
            if (!recorded.add(key)) return
        }
        scope.launch {
            try {
                send(installId, key)
            } catch (cancelled: CancellationException) {
                // Releases the slug so a later call can retry, and rethrows so the coroutine still
                // ends as cancelled.
                forget(key)
                throw cancelled
            } catch (error: Throwable) {
                // Count is best-effort.
                forget(key)
            }
        }
    }

    private fun forget(key: String) {
        synchronized(recorded) { recorded.remove(key) }
    }

    companion object {
        fun create(
            context: Context,
            scope: CoroutineScope,
            api: SolneRoApi = SolneRoServices.api,
        ): MovieViewReporter {
            return MovieViewReporter(
                installId = solneRoInstallId(context),
                scope = scope,
            ) { installId, slug ->
                api.recordMovieView(installId, RecordMovieViewRequest(slug))
            }
        }
    }
}
