/*
 * Fills the device picker's state from demo data or from the server, then sets a first selection;
 * the setters always run in the order tree, flat list, selection.
 */
package ir.zallarex.trackpro.customer.ui.shell

import ir.zallarex.trackpro.customer.network.GroupsTreeDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.network.TreeDeviceDto
import ir.zallarex.trackpro.customer.ui.devices.demoGroupsTree
import ir.zallarex.trackpro.customer.ui.devices.flattenDevices

/**
 * Demo mode uses the demo tree; otherwise devices/data gives its groupsTree, or its devices as the
 * ungrouped ones. A failed load gives an empty tree. The caller hands only setters, so the current
 * selection can't be read: the first device is selected on each load, and syncSelectedDevice then
 * keeps the selection on a listed device.
 */
fun loadDeviceTree(
    isDemo: Boolean,
    setTree: (GroupsTreeDto) -> Unit,
    api: TrackProApi,
    setDevices: (List<TreeDeviceDto>) -> Unit,
    setSelected: (Long) -> Unit,
) {
    // runCatching catches any failure of the fetch, so a network or parse error becomes an empty
    // GroupsTreeDto instead of an exception.
    val tree = if (isDemo) demoGroupsTree() else runCatching {
        val data = api.fetchDeviceData()
        // When the reply has no groupsTree, its flat devices list becomes the ungrouped part of a
        // new tree.
        data.groupsTree ?: GroupsTreeDto(ungrouped = data.devices)
    }.getOrElse { GroupsTreeDto() }
    val devices = flattenDevices(tree)
    setTree(tree)
    setDevices(devices)
    // An empty list skips setSelected, so the previous id stays until the next sync.
    devices.firstOrNull()?.let { setSelected(it.id) }
}
