/*
 * Refers to a device by its required id; name and uniqueId default to null.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class GeofenceDeviceRef(
    val id: Long,
    val name: String? = null,
    @Json(name = "uniqueId") val uniqueId: String? = null,
)
