/*
 * Merges the devices of a group tree into one list holding each id once, and builds a fixed sample
 * tree. flattenDevices walks the groups depth-first, then appends the ungrouped devices;
 * demoGroupsTree returns hand-built data in the same shape.
 */
package ir.zallarex.trackpro.customer.ui.devices

import ir.zallarex.trackpro.customer.network.DeviceGroupNodeDto
import ir.zallarex.trackpro.customer.network.GroupsTreeDto
import ir.zallarex.trackpro.customer.network.TreeDeviceDto

/**
 * A null tree, null group list or null device list counts as empty, and the first occurrence of an
 * id wins over later ones.
 */
fun flattenDevices(tree: GroupsTreeDto?): List<TreeDeviceDto> {
    if (tree == null) return emptyList()
    val out = mutableListOf<TreeDeviceDto>()
    val seen = mutableSetOf<Long>()
    fun walk(nodes: List<DeviceGroupNodeDto>?) {
        nodes?.forEach { n ->
            n.devices?.forEach { d ->
                if (seen.add(d.id)) out.add(d)
            }
            walk(n.children)
        }
    }
    // For demoGroupsTree this yields ids 3, 1, 2, 4: a group's own devices come before its
    // children's, and ungrouped devices come last.
    walk(tree.tree)
    tree.ungrouped?.forEach { d ->
        if (seen.add(d.id)) out.add(d)
    }
    return out
}

fun demoGroupsTree(): GroupsTreeDto {
    val d1 = TreeDeviceDto(1L, "۰۰۱", "001")
    val d2 = TreeDeviceDto(2L, "۰۰۲", "002")
    val d3 = TreeDeviceDto(3L, "۱۰", "10")
    return GroupsTreeDto(
        tree =
            listOf(
                DeviceGroupNodeDto(
                    id = 1L,
                    name = "ناوگان تهران",
                    children = listOf(
                        DeviceGroupNodeDto(
                            id = 2L,
                            name = "گروه شمال",
                            devices = listOf(d1, d2),
                        ),
                    ),
                    devices = listOf(d3),
                ),
            ),
        ungrouped = listOf(TreeDeviceDto(4L, "۵۰۱", "501")),
    )
}
