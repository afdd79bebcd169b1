/*
 * Fetches a province or city boundary in a coroutine and stages it in pendingRegion as a
 * GeofenceDraft, with the tab state choosing the endpoint. regionLoading stays true for the whole
 * request, and error is cleared first and set to the exception message on failure.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.runtime.MutableState
import ir.zallarex.trackpro.customer.network.ProvinceDto
import ir.zallarex.trackpro.customer.network.RegionBoundaryDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun loadRegionBoundary(
    api: TrackProApi,
    tab: MutableState<String>,
    provinces: MutableState<List<ProvinceDto>>,
    selectedProvince: MutableState<String>,
    selectedCity: MutableState<String>,
    regionLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    pendingRegion: MutableState<GeofenceDraft?>,
    scope: CoroutineScope
) {
    scope.launch {
        regionLoading.value = true
        error.value = null
        try {
            // Only the exact tab value "province" calls the province endpoint. Any other tab asks
            // for a city boundary by province and city name.
            val remote: RegionBoundaryDto = if (tab.value == "province") {
                // Fall back to the selected name when no province with that name is known
                val pid = provinces.value.find { it.name == selectedProvince.value }?.id ?: selectedProvince.value
                api.fetchProvinceBoundary(pid)
            } else {
                api.fetchCityBoundary(selectedProvince.value, selectedCity.value)
            }
            // The tab string serves as both fenceType and shape. A non-null province or city from
            // the server takes precedence over the user's selections.
            pendingRegion.value = GeofenceDraft(
                fenceType = tab.value,
                shape = tab.value,
                area = remote.area,
                province = remote.province ?: selectedProvince.value,
                city = remote.city ?: selectedCity.value,
            )
        } catch (e: Exception) {
            error.value = e.message
        } finally {
            regionLoading.value = false
        }
    }
}
