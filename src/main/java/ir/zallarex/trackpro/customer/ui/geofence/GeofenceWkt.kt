/*
 * Builds POLYGON, LINESTRING and CIRCLE strings with each point written latitude first, then
 * longitude, and measures great-circle distance in meters.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object GeofenceWkt {
    fun haversineM(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        // Mean Earth radius in meters, so the haversine result is in meters.
        val r = 6_371_000.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2).pow(2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
        return 2 * r * atan2(sqrt(a), sqrt(1 - a))
    }

    fun rectangleWkt(a: LatLng, b: LatLng): String {
        // min/max normalize the corners, so any two opposite corners in either order give the same
        // ring.
        val minLat = min(a.lat, b.lat)
        val maxLat = max(a.lat, b.lat)
        val minLng = min(a.lng, b.lng)
        val maxLng = max(a.lng, b.lng)
        return "POLYGON (($minLat $minLng, $minLat $maxLng, $maxLat $maxLng, $maxLat $minLng, $minLat $minLng))"
    }

    fun squareWkt(a: LatLng, b: LatLng): String {
        val dLat = abs(b.lat - a.lat)
        val dLng = abs(b.lng - a.lng)
        // The side is the larger degree span, grown from the minimum corner: spans of 0.002 and
        // 0.005 become a 0.005 square.
        val size = max(dLat, dLng)
        val minLat = min(a.lat, b.lat)
        val minLng = min(a.lng, b.lng)
        val maxLat = minLat + size
        val maxLng = minLng + size
        return "POLYGON (($minLat $minLng, $minLat $maxLng, $maxLat $maxLng, $maxLat $minLng, $minLat $minLng))"
    }

    fun polygonWkt(points: List<LatLng>): String {
        // Fewer than three points yield an empty string rather than a polygon.
        if (points.size < 3) return ""
        val ring = points + points.first()
        val coords = ring.joinToString(", ") { "${it.lat} ${it.lng}" }
        return "POLYGON (($coords))"
    }

    fun lineWkt(points: List<LatLng>): String {
        val coords = points.joinToString(", ") { "${it.lat} ${it.lng}" }
        return "LINESTRING ($coords)"
    }

    fun circleWkt(center: LatLng, radiusM: Double): String {
        // Truncates toward zero to one decimal: 123.456 becomes 1234 / 10.0 = 123.4.
        val r = (radiusM * 10).toInt() / 10.0
        return "CIRCLE (${center.lat} ${center.lng}, $r)"
    }
}
