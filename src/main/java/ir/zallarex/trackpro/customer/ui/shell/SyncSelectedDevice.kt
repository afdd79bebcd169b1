/*
 * Reconciles a stored selection with the current device list and, for serial logins, narrows the
 * list to that one tracker.
 */
package ir.zallarex.trackpro.customer.ui.shell

import ir.zallarex.trackpro.customer.network.TreeDeviceDto

/**
 * Keeps the selection on a listed device: the first one when selectedId isn't listed, 0 when the
 * list is empty. For a serial login the list becomes that one selected tracker.
 */
fun syncSelectedDevice(
    serialLogin: Boolean,
    devices: List<TreeDeviceDto>,
    selectedId: Long,
    setDevices: (List<TreeDeviceDto>) -> Unit,
    setSelected: (Long) -> Unit,
) {
    // Example: ids [5, 7] with selectedId 9 fall back to 5; with selectedId 7 the selection stays
    // 7.
    val selected = devices.find { it.id == selectedId } ?: devices.firstOrNull()
    // Narrowing happens only when a device was found, so an empty list is left unchanged.
    if (serialLogin && selected != null) setDevices(listOf(selected))
    setSelected(selected?.id ?: 0L)
}
