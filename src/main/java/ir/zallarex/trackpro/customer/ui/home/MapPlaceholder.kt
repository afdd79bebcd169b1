/*
 * Draws a fixed map-like picture on a full-size canvas: a flat background, a square grid of thin
 * lines, one curved route and a round marker at the route's end. Everything is drawn in order, so
 * later shapes paint over earlier ones.
 */
package ir.zallarex.trackpro.customer.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

@Composable
fun MapPlaceholder(modifier: Modifier = Modifier) {
    Canvas(modifier = modifier.fillMaxSize()) {
        val bg = Color(0xFFE8E4DC)
        drawRect(bg)
        val grid = Color(0xFFD0CCC4)
        // Grid spacing in pixels: on a 200-pixel-wide canvas, vertical lines fall at 0, 48, 96,
        // 144 and 192, and none at 200, because the loop stops once x reaches the width.
        val step = 48f
        var x = 0f
        while (x < size.width) {
            drawLine(grid, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f)
            x += step
        }
        var y = 0f
        while (y < size.height) {
            drawLine(grid, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
            y += step
        }
        // Every route point is a fraction of the canvas size, so the curve scales with the screen
        // and runs from lower left to upper right.
        val route = Path().apply {
            moveTo(size.width * 0.25f, size.height * 0.72f)
            cubicTo(
                size.width * 0.35f, size.height * 0.55f,
                size.width * 0.55f, size.height * 0.48f,
                size.width * 0.78f, size.height * 0.38f,
            )
        }
        drawPath(route, TrackProColors.MapRoute, style = Stroke(width = 10f, cap = StrokeCap.Round))
        // Both circles use the route's end point, so a white dot sits inside a larger colored one.
        drawCircle(Color(0xFF4285F4), 14f, Offset(size.width * 0.78f, size.height * 0.38f))
        drawCircle(Color.White, 6f, Offset(size.width * 0.78f, size.height * 0.38f))
    }
}
