/*
 * Paints a static, decorative map backdrop on a full-size Canvas: a dark vertical gradient, a
 * faint square grid, a gradient route curve and a layered marker at the curve's end. Positions are
 * fractions of the canvas size, while the grid step, stroke width and circle radii stay fixed in
 * pixels, so the drawing stretches with the canvas but its lines and dots do not.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

@Composable
fun GeofenceMapCanvas(modifier: Modifier = Modifier) {
    Canvas(modifier = modifier.fillMaxSize()) {
        drawRect(
            brush = Brush.verticalGradient(
                colors = listOf(
                    Color(0xFF1A1A24),
                    Color(0xFF12121A),
                )
            )
        )
        val gridColor = Color.White.copy(alpha = 0.06f)
        val step = 40f
        var x = 0f
        // Lines start at 0 and stop before the edge, so a 100 px wide canvas gets vertical lines
        // at x = 0, 40 and 80.
        while (x < size.width) {
            drawLine(gridColor, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f)
            x += step
        }
        var y = 0f
        while (y < size.height) {
            drawLine(gridColor, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
            y += step
        }
        val route = Path().apply {
            moveTo(size.width * 0.22f, size.height * 0.7f)
            cubicTo(
                size.width * 0.38f, size.height * 0.52f,
                size.width * 0.58f, size.height * 0.45f,
                size.width * 0.80f, size.height * 0.32f,
            )
        }
        drawPath(
            path = route,
            brush = Brush.linearGradient(listOf(TrackProColors.Cyan, TrackProColors.MapRoute)),
            style = Stroke(width = 12f, cap = StrokeCap.Round),
        )
        // Must equal the cubic's end point so the marker sits at the route's tip; drawing it after
        // the path lets it cover the round stroke cap.
        val carCenter = Offset(size.width * 0.80f, size.height * 0.32f)
        drawCircle(TrackProColors.Pink.copy(alpha = 0.35f), radius = 22f, center = carCenter)
        drawCircle(TrackProColors.Pink, radius = 10f, center = carCenter)
        drawCircle(Color.White, radius = 4f, center = carCenter)
    }
}
