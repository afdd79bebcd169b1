/*
 * Pairs a flat device list with a group tree; both are nullable.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class DeviceDataResponse(
    val devices: List<TreeDeviceDto>? = null,
    @Json(name = "groupsTree") val groupsTree: GroupsTreeDto? = null,
)
