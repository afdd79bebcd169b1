/*
 * Deletes a geofence by id in a coroutine, then reloads the list, putting any thrown message into
 * error.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.runtime.MutableState
import ir.zallarex.trackpro.customer.network.GeofenceDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun removeGeofence(
    isDemo: Boolean,
    api: TrackProApi,
    id: Long,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    geofences: MutableState<List<GeofenceDto>>,
    scope: CoroutineScope
) {
    scope.launch {
        // reload runs only after deleteGeofence returns, so a failed delete leaves the list as it
        // was.
        runCatching { api.deleteGeofence(id); reload(scope, isDemo, loading, error, api, geofences) }
            .onFailure { error.value = it.message }
    }
}
