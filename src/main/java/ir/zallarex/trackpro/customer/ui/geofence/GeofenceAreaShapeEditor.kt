/*
 * Provides an on-canvas editor where the user positions and sizes a circle, regular polygon or
 * rectangle, then converts it to map coordinates and a WKT string when confirmed. The composable
 * holds all geometry in remembered pixel state, and its tap handler, drag handler, draw block and
 * two effects all read and write it. The Canvas draw block records the canvas size and centres the
 * shape on the first frame. Changing `resetSignal` restores the default sizes, and changing
 * `confirmSignal` to a non-zero value projects the current pixel shape through
 * `GeofenceMapProjection` and passes the result to `onComplete`.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import kotlin.math.hypot

@Composable
fun GeofenceAreaShapeEditor(
    shapeType: String,
    polygonSides: Int,
    resetSignal: Int,
    confirmSignal: Int,
    onComplete: (GeofenceDrawResult) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The shape's centre in canvas pixels. It stays at 0 until the first tap, drag or frame sets
    // it to the canvas midpoint and marks `layoutReady`.
    var centerX by remember { mutableFloatStateOf(0f) }
    var centerY by remember { mutableFloatStateOf(0f) }
    // Half-extents of the rectangle around the centre, so the default rectangle is 160×120 px.
    var halfW by remember { mutableFloatStateOf(80f) }
    var halfH by remember { mutableFloatStateOf(60f) }
    // Radius shared by the circle and the polygon, so switching between those two shapes keeps the
    // same size.
    var radiusPx by remember { mutableFloatStateOf(72f) }
    // The side count is clamped to 3..24. For example, a requested 2 becomes a triangle and 30
    // becomes a 24-gon.
    var sides by remember { mutableIntStateOf(polygonSides.coerceIn(3, 24)) }
    var layoutReady by remember { mutableStateOf(false) }
    var dragMode by remember { mutableStateOf(DragMode.None) }
    // The last drawn canvas size, written by the draw block. The confirm effect reads it because
    // it runs outside any scope that has `size`.
    var canvasW by remember { mutableFloatStateOf(1f) }
    var canvasH by remember { mutableFloatStateOf(1f) }

    // Restores default sizes whenever the reset counter, shape type or side count changes. The
    // shape is re-centred only once a size is known; before the first layout, the draw block does
    // the centring.
    LaunchedEffect(resetSignal, shapeType, polygonSides) {
        sides = polygonSides.coerceIn(3, 24)
        halfW = 80f
        halfH = 60f
        radiusPx = 72f
        if (layoutReady) {
            centerX = canvasW / 2f
            centerY = canvasH / 2f
        }
    }

    // Runs each time `confirmSignal` changes. The starting value 0 is skipped so that a new editor
    // does not emit a result. Nothing is sent before the first layout, and an unknown `shapeType`
    // sends nothing.
    LaunchedEffect(confirmSignal) {
        if (confirmSignal != 0 && layoutReady) {
            val w = canvasW
            val h = canvasH
            val center = Offset(centerX, centerY)
            when (shapeType) {
                "circle" -> {
                    // The radius in metres is the great-circle distance between the projected
                    // centre and the point `radiusPx` to its right. For example, centre x=200 and
                    // radius 72 measure to x=272. Results under 10 m are raised to 10.
                    val c = GeofenceMapProjection.toLatLng(center.x, center.y, w, h)
                    val edge = GeofenceMapProjection.toLatLng(center.x + radiusPx, center.y, w, h)
                    val r = GeofenceWkt.haversineM(c.lat, c.lng, edge.lat, edge.lng)
                    onComplete(
                        GeofenceDrawResult(
                            "area",
                            "circle",
                            GeofenceWkt.circleWkt(c, r.coerceAtLeast(10.0)),
                        ),
                    )
                }

                "polygon" -> {
                    // The polygon is regenerated from the centre, radius and side count, and each
                    // vertex is projected using the same canvas size as the circle case.
                    val lls = offsetsToLatLngRing(
                        regularPolygonOffsets(center, radiusPx, sides),
                        w,
                        h,
                    )
                    onComplete(
                        GeofenceDrawResult(
                            "area",
                            "polygon",
                            GeofenceWkt.polygonWkt(lls),
                        ),
                    )
                }

                "rectangle" -> {
                    // The rectangle is sent as two opposite corners: centre minus the half-extents
                    // and centre plus them.
                    val a = GeofenceMapProjection.toLatLng(center.x - halfW, center.y - halfH, w, h)
                    val b = GeofenceMapProjection.toLatLng(center.x + halfW, center.y + halfH, w, h)
                    onComplete(
                        GeofenceDrawResult(
                            "area",
                            "rectangle",
                            GeofenceWkt.rectangleWkt(a, b),
                        ),
                    )
                }
            }
        }
    }

    Canvas(
        modifier = modifier
            .fillMaxSize()
            .pointerInput(shapeType, resetSignal) {
                detectTapGestures { offset ->
                    val w = size.width.toFloat()
                    val h = size.height.toFloat()
                    // A tap can arrive before any frame has set the centre, so the midpoint is
                    // initialised here as well.
                    if (!layoutReady) {
                        centerX = w / 2f
                        centerY = h / 2f
                        layoutReady = true
                    }
                    // Moves the centre to the tap but keeps it 40 px inside each edge. On a 400 px
                    // wide canvas, a tap at x=10 puts the centre at x=40.
                    centerX = offset.x.coerceIn(40f, w - 40f)
                    centerY = offset.y.coerceIn(40f, h - 40f)
                }
            }
            .pointerInput(shapeType, resetSignal) {
                // The mode is fixed once at drag start by a hit test. The handle, within 28 px, is
                // checked before the body, so a press on the handle resizes even when it also lies
                // inside the shape.
                detectDragGestures(
                    onDragStart = { offset ->
                        val w = size.width.toFloat()
                        val h = size.height.toFloat()
                        if (!layoutReady) {
                            centerX = w / 2f
                            centerY = h / 2f
                            layoutReady = true
                        }
                        val center = Offset(centerX, centerY)
                        val handleHit = 28f
                        dragMode = when (shapeType) {
                            "circle" -> {
                                // The circle's resize handle sits at the rightmost point of the
                                // rim, matching where the draw block paints it.
                                val handle = Offset(center.x + radiusPx, center.y)
                                if (hypot(offset.x - handle.x, offset.y - handle.y) < handleHit) {
                                    DragMode.Resize
                                } else if (hypot(offset.x - center.x, offset.y - center.y) <= radiusPx) {
                                    DragMode.Move
                                } else {
                                    DragMode.None
                                }
                            }

                            "polygon" -> {
                                val verts = regularPolygonOffsets(center, radiusPx, sides)
                                // The polygon's handle is the vertex with the smallest y, meaning
                                // the one highest on screen. The draw block picks it the same way,
                                // so the hit test and the drawn handle agree.
                                val top = verts.minByOrNull { it.y } ?: verts.first()
                                if (hypot(offset.x - top.x, offset.y - top.y) < handleHit) {
                                    DragMode.Resize
                                } else if (pointInPolygon(offset, verts)) {
                                    DragMode.Move
                                } else {
                                    DragMode.None
                                }
                            }

                            "rectangle" -> {
                                // The hit test and the drawn handle both use `corners[2]`, which
                                // keeps them aligned.
                                val corners = rectCornersFromCenter(center, halfW, halfH)
                                val br = corners[2]
                                if (hypot(offset.x - br.x, offset.y - br.y) < handleHit) {
                                    DragMode.Resize
                                } else if (
                                    offset.x >= center.x - halfW &&
                                    offset.x <= center.x + halfW &&
                                    offset.y >= center.y - halfH &&
                                    offset.y <= center.y + halfH
                                ) {
                                    DragMode.Move
                                } else {
                                    DragMode.None
                                }
                            }

                            else -> DragMode.None
                        }
                    },
                    onDragEnd = { dragMode = DragMode.None },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        if (dragMode == DragMode.None) return@detectDragGestures
                        val w = size.width.toFloat()
                        val h = size.height.toFloat()
                        if (dragMode == DragMode.Move) {
                            // A move shifts the centre by the drag delta with the same 40 px
                            // margin as a tap.
                            centerX = (centerX + dragAmount.x).coerceIn(40f, w - 40f)
                            centerY = (centerY + dragAmount.y).coerceIn(40f, h - 40f)
                            return@detectDragGestures
                        }
                        val center = Offset(centerX, centerY)
                        when (shapeType) {
                            "circle" -> {
                                // A resize sets the radius to the pointer's distance from the
                                // centre rather than adding a delta. It is clamped between 24 px
                                // and half the smaller canvas side minus 16. On a 400×800 canvas
                                // the maximum is 184.
                                val d = hypot(
                                    change.position.x - center.x,
                                    change.position.y - center.y,
                                )
                                radiusPx = d.coerceIn(24f, minOf(w, h) / 2f - 16f)
                            }

                            "polygon" -> {
                                val d = hypot(
                                    change.position.x - center.x,
                                    change.position.y - center.y,
                                )
                                radiusPx = d.coerceIn(24f, minOf(w, h) / 2f - 16f)
                            }

                            "rectangle" -> {
                                // The half-extents follow the pointer's offset right of and below
                                // the centre. A pointer left of or above the centre gives the 24
                                // px minimum, and there is no upper clamp.
                                halfW = maxOf(24f, change.position.x - center.x)
                                halfH = maxOf(24f, change.position.y - center.y)
                            }
                        }
                    },
                )
            },
    ) {
        // Stores the size for the confirm effect, and centres the shape on the first frame if no
        // gesture has done so yet.
        canvasW = size.width
        canvasH = size.height
        if (!layoutReady) {
            centerX = size.width / 2f
            centerY = size.height / 2f
            layoutReady = true
        }

        drawRect(
            brush = Brush.verticalGradient(
                listOf(
                    Color(0xFF1A1A24),
                    Color(0xFF12121A),
                ),
            ),
        )

        // Draws faint grid lines every 40 px in both directions, starting from the top-left
        // origin.
        val grid = Color.White.copy(alpha = 0.06f)
        val step = 40f
        var gx = 0f
        while (gx < size.width) {
            drawLine(grid, Offset(gx, 0f), Offset(gx, size.height), 1f)
            gx += step
        }
        var gy = 0f
        while (gy < size.height) {
            drawLine(grid, Offset(0f, gy), Offset(size.width, gy), 1f)
            gy += step
        }

        val fill = TrackProColors.Pink.copy(alpha = 0.18f)
        val line = TrackProColors.Cyan
        val handle = TrackProColors.PinkSoft
        val stroke = Stroke(width = 3f, cap = StrokeCap.Round)

        val center = Offset(centerX, centerY)
        // The freehand type draws nothing, and no other case here handles it, so this editor has
        // no shape for it.
        when (shapeType) {
            "freehand" -> Unit
            "circle" -> {
                drawCircle(fill, radiusPx, center)
                drawCircle(line, radiusPx, center, style = stroke)
                drawCircle(handle, 10f, Offset(center.x + radiusPx, center.y))
                drawCircle(TrackProColors.Pink, 8f, center)
            }

            "polygon" -> {
                // The polygon is rebuilt every frame from the same inputs as the hit test and the
                // confirm effect, so the drawn outline is exactly what gets projected.
                val verts = regularPolygonOffsets(center, radiusPx, sides)
                val path = Path().apply {
                    moveTo(verts[0].x, verts[0].y)
                    verts.drop(1).forEach { lineTo(it.x, it.y) }
                    close()
                }
                drawPath(path, fill)
                drawPath(path, line, style = stroke)
                val top = verts.minByOrNull { it.y } ?: verts.first()
                drawCircle(handle, 10f, top)
                // Every vertex gets a small dot, and the top vertex also gets the larger resize
                // handle drawn above.
                verts.forEach { v ->
                    drawCircle(line.copy(alpha = 0.6f), 5f, v)
                }
                drawCircle(TrackProColors.Pink, 8f, center)
            }

            "rectangle" -> {
                val corners = rectCornersFromCenter(center, halfW, halfH)
                val path = Path().apply {
                    moveTo(corners[0].x, corners[0].y)
                    corners.drop(1).forEach { lineTo(it.x, it.y) }
                    close()
                }
                drawPath(path, fill)
                drawPath(path, line, style = stroke)
                // The resize handle is drawn at `corners[2]`, the same corner that the drag-start
                // hit test checks.
                drawCircle(handle, 10f, corners[2])
                drawCircle(TrackProColors.Pink, 8f, center)
            }
        }
    }
}
