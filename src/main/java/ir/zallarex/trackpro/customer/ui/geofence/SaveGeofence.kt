/*
 * Saves the geofence dialog. With an editTarget it updates only the name, device ids and group
 * ids. Otherwise it creates a geofence from the current draft and resets the draft, pending region
 * and tab. Either path closes the dialog, clears editTarget and reloads, and saving stays true
 * until the coroutine ends.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.runtime.MutableState
import ir.zallarex.trackpro.customer.network.CreateGeofenceBody
import ir.zallarex.trackpro.customer.network.GeofenceDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.network.UpdateGeofenceBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun saveGeofence(
    isDemo: Boolean,
    api: TrackProApi,
    name: String,
    deviceIds: List<Long>,
    groupIds: List<Long>,
    saving: MutableState<Boolean>,
    editTarget: MutableState<GeofenceDto?>,
    draft: MutableState<GeofenceDraft?>,
    pendingRegion: MutableState<GeofenceDraft?>,
    tab: MutableState<String>,
    showSave: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    geofences: MutableState<List<GeofenceDto>>,
    scope: CoroutineScope
) {
    scope.launch {
        saving.value = true
        try {
            if (editTarget.value != null) {
                api.updateGeofence(
                    editTarget.value!!.id,
                    UpdateGeofenceBody(name = name, deviceIds = deviceIds, groupIds = groupIds),
                )
            } else {
                // With no draft the coroutine returns early. finally still clears saving, but the
                // dialog stays open and nothing reloads.
                val d = draft.value ?: return@launch
                api.createGeofence(
                    CreateGeofenceBody(
                        name = name,
                        area = d.area,
                        fenceType = d.fenceType,
                        shape = d.shape,
                        province = d.province,
                        city = d.city,
                        deviceIds = deviceIds,
                        groupIds = groupIds,
                        polylineDistance = d.polylineDistance,
                    )
                )
                // Drafting state is cleared only after createGeofence succeeds, so a failed create
                // keeps the draft and the current tab.
                pendingRegion.value = null
                draft.value = null
                tab.value = "manage"
            }
            showSave.value = false
            editTarget.value = null
            reload(scope, isDemo, loading, error, api, geofences)
        } catch (e: Exception) {
            // A failing update or create skips the resets above, which leaves the dialog and
            // editTarget as they were.
            error.value = e.message
        } finally {
            saving.value = false
        }
    }
}
