/*
 * Checks the pure geofence helpers against fixed numbers: the WKT writers, the crossing-count
 * point test, the screen-to-map projection, regular polygon vertices and group tree flattening.
 * They need no UI, though the class still inherits AppTestBase's server setup.
 */
package ir.zallarex.trackpro.customer.geofence

import androidx.compose.ui.geometry.Offset
import ir.zallarex.trackpro.customer.AppTestBase
import ir.zallarex.trackpro.customer.network.GroupTreeNode
import ir.zallarex.trackpro.customer.ui.geofence.FlatGroup
import ir.zallarex.trackpro.customer.ui.geofence.GeofenceMapProjection
import ir.zallarex.trackpro.customer.ui.geofence.GeofenceWkt
import ir.zallarex.trackpro.customer.ui.geofence.LatLng
import ir.zallarex.trackpro.customer.ui.geofence.flattenGroups
import ir.zallarex.trackpro.customer.ui.geofence.pointInPolygon
import ir.zallarex.trackpro.customer.ui.geofence.regularPolygonOffsets
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GeofenceRulesTest : AppTestBase() {
    @Test
    fun wktShapesWriteLatBeforeLngAndCloseTheirRings() {
        val a = LatLng(1.2, 1.5)
        val b = LatLng(1.0, 1.0)
        // The rectangle ring starts at the smaller corner (1.0 1.0), runs lng up, lat up, lng
        // down, then repeats the start, whatever the order of a and b.
        assertEquals("POLYGON ((1.0 1.0, 1.0 1.5, 1.2 1.5, 1.2 1.0, 1.0 1.0))", GeofenceWkt.rectangleWkt(a, b))
        // The square takes the larger span, 0.5 in longitude, for both sides, so its latitude runs
        // 1.0 to 1.5 instead of 1.0 to 1.2.
        assertEquals("POLYGON ((1.0 1.0, 1.0 1.5, 1.5 1.5, 1.5 1.0, 1.0 1.0))", GeofenceWkt.squareWkt(a, b))
        assertEquals("POLYGON ((1.2 1.5, 1.0 1.0, 2.0 2.0, 1.2 1.5))", GeofenceWkt.polygonWkt(listOf(a, b, LatLng(2.0, 2.0))))
        // Fewer than three points give an empty string instead of a ring.
        assertEquals("", GeofenceWkt.polygonWkt(listOf(a, b)))
        assertEquals("LINESTRING (1.2 1.5, 1.0 1.0)", GeofenceWkt.lineWkt(listOf(a, b)))
        // The radius 123.46 is written as 123.4, cut to one decimal instead of rounded up to
        // 123.5.
        assertEquals("CIRCLE (1.0 1.0, 123.4)", GeofenceWkt.circleWkt(b, 123.46))
        // One degree of latitude is about 111.2 km on the 6,371 km sphere.
        assertEquals(111_195.0, GeofenceWkt.haversineM(0.0, 0.0, 1.0, 0.0), 1.0)
    }

    @Test
    fun pointInPolygonCountsCrossingsAndNeedsThreePoints() {
        // A concave "C": the notch at (5, 5) lies outside.
        val c = listOf(Offset(0f, 0f), Offset(10f, 0f), Offset(10f, 3f), Offset(3f, 3f), Offset(3f, 7f), Offset(10f, 7f), Offset(10f, 10f), Offset(0f, 10f))
        assertTrue(pointInPolygon(Offset(1f, 5f), c))
        assertTrue(pointInPolygon(Offset(8f, 1f), c))
        // (5, 5) sits in the notch between the arms, so a ray from it crosses an even number of
        // edges.
        assertFalse(pointInPolygon(Offset(5f, 5f), c))
        assertFalse(pointInPolygon(Offset(11f, 5f), c))
        // Two points enclose nothing, so a point the full shape contains still tests false.
        assertFalse(pointInPolygon(Offset(1f, 1f), c.take(2)))
    }

    @Test
    fun projectionRoundTripsAndCentersOnTehran() {
        // The canvas center (200, 300 on 400 by 600) maps to the fixed map center.
        assertEquals(LatLng(35.6892, 51.389), GeofenceMapProjection.toLatLng(200f, 300f, 400f, 600f))
        val p = GeofenceMapProjection.toLatLng(300f, 100f, 400f, 600f)
        // Moving 100 px right adds 0.006 to lng and 200 px up adds 0.012 to lat, so both axes
        // scale at 0.00006 degrees per pixel.
        assertEquals(51.395, p.lng, 1e-9)
        assertEquals(35.7012, p.lat, 1e-9)
        // toOffset inverts toLatLng to within a thousandth of a pixel.
        val back = GeofenceMapProjection.toOffset(p.lat, p.lng, 400f, 600f)
        assertEquals(300f, back.x, 1e-3f)
        assertEquals(100f, back.y, 1e-3f)
    }

    @Test
    fun regularPolygonClampsSidesAndStartsAboveCenter() {
        val center = Offset(50f, 50f)
        // Side counts are clamped to 3..24, so 2 gives a triangle and 50 gives 24 points.
        assertEquals(3, regularPolygonOffsets(center, 10f, 2).size)
        assertEquals(24, regularPolygonOffsets(center, 10f, 50).size)
        val square = regularPolygonOffsets(center, 10f, 4)
        // With radius 10 the first vertex lies straight above the center at (50, 40), since y
        // grows downward; the second at (60, 50) shows the points run clockwise on screen.
        assertEquals(50f, square[0].x, 1e-4f)
        assertEquals(40f, square[0].y, 1e-4f)
        assertEquals(60f, square[1].x, 1e-4f)
    }

    @Test
    fun flattenGroupsIsPreOrderWithDepths() {
        // Node 3 omits its children list and uses the constructor default.
        val tree = listOf(
            GroupTreeNode(1, "A", listOf(GroupTreeNode(2, "B", listOf(GroupTreeNode(3, "C"))), GroupTreeNode(4, "D", emptyList()))),
            GroupTreeNode(5, "E"),
        )
        // Pre-order: each node comes before its children, which sit one depth below it.
        assertEquals(
            listOf(FlatGroup(1, "A", 0), FlatGroup(2, "B", 1), FlatGroup(3, "C", 2), FlatGroup(4, "D", 1), FlatGroup(5, "E", 0)),
            flattenGroups(tree),
        )
    }
}
