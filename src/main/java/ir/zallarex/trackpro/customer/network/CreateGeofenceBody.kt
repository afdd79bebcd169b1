/*
 * Moshi request body for creating a geofence: name, area, fence type and shape must be given,
 * while description, location, device and group ids, enabled and polyline distance have defaults.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class CreateGeofenceBody(
    val name: String,
    val area: String,
    val description: String = "",
    @Json(name = "fenceType") val fenceType: String,
    val shape: String,
    val province: String = "",
    val city: String = "",
    @Json(name = "deviceIds") val deviceIds: List<Long> = emptyList(),
    @Json(name = "groupIds") val groupIds: List<Long> = emptyList(),
    val enabled: Boolean = true,
    @Json(name = "polylineDistance") val polylineDistance: Double? = null,
)
