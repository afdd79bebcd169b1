/*
 * Wraps GeofenceDeviceRef entries under a devices list, empty by default.
 */
package ir.zallarex.trackpro.customer.network

data class DeviceDataPayload(
    val devices: List<GeofenceDeviceRef> = emptyList(),
)
