/*
 * Immutable latitude/longitude pair in degrees, compared by value.
 */
package ir.zallarex.trackpro.customer.ui.geofence

data class LatLng(val lat: Double, val lng: Double)
