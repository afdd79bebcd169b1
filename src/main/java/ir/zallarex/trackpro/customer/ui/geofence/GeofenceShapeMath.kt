/*
 * Pixel-space geometry for drawing geofences: vertex lists for regular polygons and rectangles,
 * conversion of a vertex ring to coordinates through GeofenceMapProjection, and a hit test of a
 * point against a polygon.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.ui.geometry.Offset
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

fun regularPolygonOffsets(
    center: Offset,
    radiusPx: Float,
    sides: Int,
    rotationRad: Float = -PI.toFloat() / 2f,
): List<Offset> {
    // Sides are clamped to 3..24; the default rotation of -π/2 puts vertex 0 straight above the
    // center, so sides = 4 yields top, right, bottom, left.
    val n = sides.coerceIn(3, 24)
    return (0 until n).map { i ->
        val a = rotationRad + (2f * PI.toFloat() * i / n)
        Offset(
            x = center.x + radiusPx * cos(a),
            y = center.y + radiusPx * sin(a),
        )
    }
}

fun offsetsToLatLngRing(offsets: List<Offset>, width: Float, height: Float): List<LatLng> =
    offsets.map { GeofenceMapProjection.toLatLng(it.x, it.y, width, height) }

fun rectCornersFromCenter(center: Offset, halfW: Float, halfH: Float): List<Offset> = listOf(
    Offset(center.x - halfW, center.y - halfH),
    Offset(center.x - halfW, center.y + halfH),
    Offset(center.x + halfW, center.y + halfH),
    Offset(center.x + halfW, center.y - halfH),
)

/** Ray-casting test; the small epsilon avoids division by zero on horizontal edges. */
fun pointInPolygon(p: Offset, poly: List<Offset>): Boolean {
    if (poly.size < 3) return false
    var inside = false
    // j trails i, starting at the last vertex, so the closing edge is tested; each edge crossed by
    // the rightward ray flips inside.
    var j = poly.size - 1
    for (i in poly.indices) {
        val pi = poly[i]
        val pj = poly[j]
        val crosses = ((pi.y > p.y) != (pj.y > p.y)) &&
            (p.x < (pj.x - pi.x) * (p.y - pi.y) / ((pj.y - pi.y + 1e-6f)) + pi.x)
        if (crosses) inside = !inside
        j = i
    }
    return inside
}
