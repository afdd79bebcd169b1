/*
 * Recursive group tree node: children nest more nodes, each may list devices; deviceCount defaults
 * to 0.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class DeviceGroupNodeDto(
    val id: Long? = null,
    val name: String? = null,
    val login: String? = null,
    val children: List<DeviceGroupNodeDto>? = null,
    val devices: List<TreeDeviceDto>? = null,
    @Json(name = "deviceCount") val deviceCount: Int = 0,
)
