package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.runtime.MutableState
import ir.zallarex.trackpro.customer.network.GeofenceDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Refetches the geofence list, or the demo list in demo mode. On failure the list is emptied and
 * the exception message is shown.
 */
fun reload(
    scope: CoroutineScope,
    isDemo: Boolean,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: TrackProApi,
    geofences: MutableState<List<GeofenceDto>>,
) {
    scope.launch {
        loading.value = true; error.value = null
        geofences.value = if (isDemo) demoList() else runCatching { api.fetchGeofences() }.getOrElse {
            error.value = it.message; emptyList()
        }
        loading.value = false
    }
}

/**
 * A finished shape becomes the draft and opens the save sheet. Demo mode draws the same way; its
 * save is refused by the screen.
 */
internal fun onDrawComplete(
    isDemo: Boolean,
    draft: MutableState<GeofenceDraft?>,
    showSave: MutableState<Boolean>,
    result: GeofenceDrawResult,
) {
    draft.value = GeofenceDraft(
        fenceType = result.fenceType,
        shape = result.shape,
        area = result.area,
        polylineDistance = result.polylineDistance,
    )
    showSave.value = true
}
