/*
 * Holds an optional group-node tree and an ungrouped device list, both defaulting to null.
 */
package ir.zallarex.trackpro.customer.network

data class GroupsTreeDto(
    val tree: List<DeviceGroupNodeDto>? = null,
    val ungrouped: List<TreeDeviceDto>? = null,
)
