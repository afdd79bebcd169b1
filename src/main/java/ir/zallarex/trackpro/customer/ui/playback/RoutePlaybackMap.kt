/*
 * Draws a route-playback scene on a Canvas: a dark gradient with a faint grid, a fixed two-curve
 * route scaled to the canvas, the part already played in a cyan gradient, and a pink marker at the
 * playback point. One PathMeasure over the route supplies the played segment, the marker position
 * and, when direction is shown, the heading for an arrowhead, all at the same distance len * p.
 */
package ir.zallarex.trackpro.customer.ui.playback

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

/**
 * مسیر پخش + هدف صورتی متحرک.
 * progress: شاخص 0..1 روی طول مسیر (نوار پخش).
 * showDirection: a small arrowhead ahead of the marker, turned along the route.
 */
@Composable
fun RoutePlaybackMap(progress: Float, showDirection: Boolean, modifier: Modifier = Modifier) {
    // Clamping keeps the distance len * p on the route, so a progress of 1.4 draws the marker at
    // the route's end.
    val p = progress.coerceIn(0f, 1f)
    Canvas(modifier.fillMaxSize()) {
        // پس‌زمینه گرادیان تیره
        drawRect(Brush.verticalGradient(listOf(Color(0xFF1A1A24), Color(0xFF101018))))
        // توری ظریف
        val grid = Color.White.copy(alpha = 0.05f)
        var x = 0f
        // Lines go every 40 pixels from zero, so a 100-pixel-wide canvas gets vertical lines at 0,
        // 40 and 80.
        while (x < size.width) { drawLine(grid, Offset(x, 0f), Offset(x, size.height), 1f); x += 40f }
        var y = 0f
        while (y < size.height) { drawLine(grid, Offset(0f, y), Offset(size.width, y), 1f); y += 40f }

        // Points are fractions of width and height, so the route stretches with the canvas instead
        // of keeping a fixed size.
        val path = Path().apply {
            moveTo(size.width * 0.12f, size.height * 0.78f)
            cubicTo(size.width * 0.22f, size.height * 0.62f, size.width * 0.42f, size.height * 0.58f, size.width * 0.55f, size.height * 0.48f)
            cubicTo(size.width * 0.68f, size.height * 0.38f, size.width * 0.75f, size.height * 0.28f, size.width * 0.88f, size.height * 0.22f)
        }
        drawPath(path, Color.White.copy(alpha = 0.12f), style = Stroke(10f, cap = StrokeCap.Round))

        // بخش طی‌شده تا نقطه پخش
        val played = Path()
        val pm = PathMeasure()
        pm.setPath(path, false)
        val len = pm.length
        // With p = 0.25 this copies the first quarter of the route's length into played, starting
        // it with a moveTo.
        pm.getSegment(0f, len * p, played, true)
        drawPath(played, Brush.linearGradient(listOf(TrackProColors.Cyan, TrackProColors.MapRoute)), style = Stroke(10f, cap = StrokeCap.Round))

        // هدف صورتی
        val pos = pm.getPosition(len * p)
        drawCircle(TrackProColors.Pink.copy(alpha = 0.35f), radius = 20f, center = pos)
        drawCircle(TrackProColors.Pink, radius = 11f, center = pos)
        drawCircle(Color.White, radius = 4f, center = pos)

        if (showDirection) {
            // Unit tangent of the route at the marker, and its normal for the arrowhead's base.
            val t = pm.getTangent(len * p)
            val n = Offset(-t.y, t.x)
            // The tip sits 30 pixels ahead of the marker and the base 18, so the arrowhead is 12
            // pixels long and 16 wide across the normal.
            val tip = pos + t * 30f
            val base = pos + t * 18f
            val arrow = Path().apply {
                moveTo(tip.x, tip.y)
                lineTo(base.x + n.x * 8f, base.y + n.y * 8f)
                lineTo(base.x - n.x * 8f, base.y - n.y * 8f)
                close()
            }
            drawPath(arrow, Color.White)
        }
    }
}
