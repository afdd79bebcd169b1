/*
 * Device record read from JSON by Moshi; only id has no default, so other fields fall back to null
 * or false.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class TreeDeviceDto(
    val id: Long,
    val name: String? = null,
    val serial: String? = null,
    @Json(name = "uniqueId") val uniqueId: String? = null,
    val online: Boolean = false,
)
