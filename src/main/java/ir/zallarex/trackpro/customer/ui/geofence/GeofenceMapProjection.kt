/*
 * Maps canvas pixels to coordinates and back; toOffset exactly inverts toLatLng, and both axes
 * share one degrees-per-pixel scale.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.ui.geometry.Offset

/** Linear projection between canvas pixels and coordinates around a fixed map center. */
object GeofenceMapProjection {
    private const val CENTER_LAT = 35.6892
    private const val CENTER_LNG = 51.3890
    private const val DEG_PER_PX = 0.00006

    fun toLatLng(x: Float, y: Float, width: Float, height: Float): LatLng {
        val lng = CENTER_LNG + (x - width / 2f) * DEG_PER_PX
        // Screen y grows downward, so latitude falls as y grows: 100 px below center gives
        // CENTER_LAT - 0.006.
        val lat = CENTER_LAT - (y - height / 2f) * DEG_PER_PX
        return LatLng(lat, lng)
    }

    fun toOffset(lat: Double, lng: Double, width: Float, height: Float): Offset {
        val x = (lng - CENTER_LNG) / DEG_PER_PX + width / 2f
        val y = (CENTER_LAT - lat) / DEG_PER_PX + height / 2f
        return Offset(x.toFloat(), y.toFloat())
    }
}
