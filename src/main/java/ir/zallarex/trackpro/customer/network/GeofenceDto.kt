/*
 * Geofence record that gives its devices and groups twice, as id lists and as reference objects.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

/**
 * Only id and name lack defaults; enabled starts true, fenceType area, shape polygon, lists empty.
 */
data class GeofenceDto(
    val id: Long,
    val name: String,
    val description: String? = null,
    val area: String? = null,
    val enabled: Boolean = true,
    @Json(name = "fenceType") val fenceType: String = "area",
    val shape: String = "polygon",
    val province: String = "",
    val city: String = "",
    @Json(name = "deviceIds") val deviceIds: List<Long> = emptyList(),
    @Json(name = "groupIds") val groupIds: List<Long> = emptyList(),
    val devices: List<GeofenceDeviceRef> = emptyList(),
    val groups: List<GeofenceGroupRef> = emptyList(),
)
