/*
 * Flips a geofence's enabled flag on the server, sending only enabled in the update body, then
 * reloads the list. Any failure sets error.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.runtime.MutableState
import ir.zallarex.trackpro.customer.network.GeofenceDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.network.UpdateGeofenceBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun toggleGeofenceEnabled(
    isDemo: Boolean,
    api: TrackProApi,
    dto: GeofenceDto,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    geofences: MutableState<List<GeofenceDto>>,
    scope: CoroutineScope
) {
    scope.launch {
        runCatching {
            // The new value is derived from the dto passed in, so a stale dto sends its own old
            // state inverted.
            api.updateGeofence(dto.id, UpdateGeofenceBody(enabled = !dto.enabled))
            reload(scope, isDemo, loading, error, api, geofences)
        }.onFailure { error.value = it.message }
    }
}
