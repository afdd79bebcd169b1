/*
 * Geofence update body whose fields are all nullable; Moshi omits nulls by default, so only the
 * fields that are set get sent.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class UpdateGeofenceBody(
    val name: String? = null,
    val enabled: Boolean? = null,
    @Json(name = "deviceIds") val deviceIds: List<Long>? = null,
    @Json(name = "groupIds") val groupIds: List<Long>? = null,
)
