/*
 * Turns touch input on a canvas into geofence shapes written as WKT strings. When drawing is
 * enabled and a non-freehand area shape is chosen, the whole job goes to GeofenceAreaShapeEditor.
 * Otherwise taps build a route and drags build a freehand outline, with screen offsets converted
 * to LatLng through GeofenceMapProjection and finished shapes passed to onComplete. Changing
 * clearSignal, drawTool or areaShapeType throws away points not yet completed. The canvas paints a
 * gradient, a grid and the points in progress, projected back to screen offsets.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

/**
 * clearSignal is only used as an effect key, so a change in its value, not the value itself,
 * clears pending points; confirmShapeSignal is only passed on to the shape editor.
 */
@Composable
fun GeofenceDrawSurface(
    drawTool: String?,
    areaShapeType: String?,
    polygonSides: Int,
    drawingEnabled: Boolean,
    onComplete: (GeofenceDrawResult) -> Unit,
    clearSignal: Int,
    confirmShapeSignal: Int,
    modifier: Modifier = Modifier,
) {
    // Non-freehand area shapes are handled by the dedicated shape editor.
    if (drawingEnabled && areaShapeType != null && areaShapeType != "freehand") {
        GeofenceAreaShapeEditor(
            areaShapeType,
            polygonSides,
            clearSignal,
            confirmShapeSignal,
            onComplete,
            modifier,
        )
        // Returning here means the point state, gestures and canvas below are never set up for
        // editor-handled shapes.
        return
    }

    val freehandPoints = remember { mutableStateListOf<LatLng>() }
    // routePoints is replaced with a new list on each tap, while freehandPoints is a snapshot list
    // changed in place; both cause a redraw when they change.
    var routePoints by remember { mutableStateOf<List<LatLng>>(emptyList()) }
    // "route" wins when both inputs are set, so drawTool "route" with areaShapeType "freehand"
    // gives "route"; any other mix gives null and leaves the canvas without input.
    val activeTool = when {
        drawTool == "route" -> "route"
        areaShapeType == "freehand" -> "freehand"
        else -> null
    }

    // Keying on the tool and shape type as well means switching tools drops half-drawn points; the
    // effect also runs once on first composition.
    LaunchedEffect(clearSignal, drawTool, areaShapeType) {
        freehandPoints.clear()
        routePoints = emptyList()
    }

    val strokeStyle = Stroke(width = 3f, cap = StrokeCap.Round)
    val fill = TrackProColors.Pink.copy(alpha = 0.18f)
    val line = TrackProColors.Cyan

    Box(modifier = Modifier.fillMaxSize()) {
        Canvas(
            modifier = modifier
                .fillMaxSize()
                .then(
                    if (!drawingEnabled || activeTool == null) {
                        // A plain Modifier leaves the canvas display-only, with no gesture
                        // handling.
                        Modifier
                    } else {
                        when (activeTool) {
                            "route" -> Modifier.pointerInput(activeTool) {
                                detectTapGestures { offset ->
                                    val ll = GeofenceMapProjection.toLatLng(offset.x, offset.y, size.width.toFloat(), size.height.toFloat())
                                    // The first tap stores one point, shown as a dot; the second
                                    // tap makes two points, which are sent as a line and then
                                    // cleared, so each route has exactly two points.
                                    val next = routePoints + ll
                                    routePoints = next
                                    if (next.size >= 2) {
                                        onComplete(
                                            GeofenceDrawResult(
                                                "route",
                                                "route",
                                                GeofenceWkt.lineWkt(next),
                                                20.0,
                                            ),
                                        )
                                        routePoints = emptyList()
                                    }
                                }
                            }
                            "freehand" -> Modifier.pointerInput(activeTool) {
                                // Clearing at drag start makes every drag begin a new outline,
                                // even if an earlier one left points.
                                detectDragGestures(
                                    onDragStart = { offset ->
                                        freehandPoints.clear()
                                        freehandPoints.add(
                                            GeofenceMapProjection.toLatLng(offset.x, offset.y, size.width.toFloat(), size.height.toFloat()),
                                        )
                                    },
                                    onDragEnd = {
                                        if (freehandPoints.size >= 3) {
                                            onComplete(
                                                GeofenceDrawResult(
                                                    "area",
                                                    "freehand",
                                                    GeofenceWkt.polygonWkt(freehandPoints.toList()),
                                                ),
                                            )
                                        }
                                        freehandPoints.clear()
                                    },
                                    onDrag = { change, _ ->
                                        change.consume()
                                        val pos = change.position
                                        val ll = GeofenceMapProjection.toLatLng(pos.x, pos.y, size.width.toFloat(), size.height.toFloat())
                                        val last = freehandPoints.lastOrNull()
                                        // Only record a new point once it is more than 8 m from the previous one.
                                        if (last == null || GeofenceWkt.haversineM(last.lat, last.lng, ll.lat, ll.lng) > 8.0) {
                                            // Filtering by distance ties the vertex count to how
                                            // far the finger moves, not to how often drag events
                                            // arrive.
                                            freehandPoints.add(ll)
                                        }
                                    },
                                )
                            }
                            else -> Modifier
                        }
                    },
                ),
        ) {
            // The background is drawn first so the grid and shapes paint over it.
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(Color(0xFF1A1A24), Color(0xFF12121A)),
                ),
            )
            val grid = Color.White.copy(alpha = 0.06f)
            val step = 40f
            var gx = 0f
            // Lines start at 0 and repeat every 40 pixels, so a width of 100 gives lines at x = 0,
            // 40 and 80.
            while (gx < size.width) {
                drawLine(grid, Offset(gx, 0f), Offset(gx, size.height), strokeWidth = 1f)
                gx += step
            }
            var gy = 0f
            while (gy < size.height) {
                drawLine(grid, Offset(0f, gy), Offset(size.width, gy), strokeWidth = 1f)
                gy += step
            }

            // Shapes in progress are always drawn with closed = false, so the fill colour is never
            // painted here.
            if (activeTool == "freehand" && freehandPoints.isNotEmpty()) {
                drawLatLngPoly(fill, line, strokeStyle, freehandPoints, closed = false)
            }
            if (activeTool == "route" && routePoints.isNotEmpty()) {
                drawLatLngPoly(fill, line, strokeStyle, routePoints, closed = false)
                routePoints.forEach { p ->
                    val o = GeofenceMapProjection.toOffset(p.lat, p.lng, size.width, size.height)
                    // Because routes are cleared at two points, at most one dot is visible at a
                    // time.
                    drawCircle(TrackProColors.Pink, radius = 10f, center = o)
                }
            }
        }
    }
}

/**
 * Joins the projected points into one path, fills it only when closed with at least three points,
 * and always strokes the outline.
 */
private fun DrawScope.drawLatLngPoly(
    fill: Color,
    line: Color,
    strokeStyle: Stroke,
    points: List<LatLng>,
    closed: Boolean,
) {
    // An empty list returns before any Path is made, so nothing is drawn.
    if (points.isEmpty()) return
    val path = Path()
    points.forEachIndexed { index, p ->
        val o = GeofenceMapProjection.toOffset(p.lat, p.lng, size.width, size.height)
        if (index == 0) path.moveTo(o.x, o.y) else path.lineTo(o.x, o.y)
    }
    if (closed && points.size >= 3) {
        path.close()
        drawPath(path, fill)
    }
    drawPath(path, line, style = strokeStyle)
}
