/*
 * Paints the login backdrop as a solid background with two faint radial glows layered over it, one
 * toward the upper left and one toward the lower right. The result depends only on the box size
 * and fixed colors.
 */
package ir.zallarex.trackpro.customer.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

@Composable
fun LoginAnimatedBackground(modifier: Modifier = Modifier) {
    // The inner boxes draw in declaration order, so the cyan glow is painted over the pink one
    // where they overlap.
    Box(modifier.fillMaxSize().background(TrackProColors.Background)) {
        // Gradient centers are fractions of the box; the radius is in pixels, so it does not scale
        // with screen size.
        Box(
            Modifier
                .fillMaxSize()
                .drawBehind {
                    // An alpha of 0.10 keeps the pink tint faint, fading to transparent toward the
                    // radius around a point 20% across and 30% down.
                    drawRect(Brush.radialGradient(
                        listOf(TrackProColors.Pink.copy(alpha = 0.10f), Color.Transparent),
                        center = Offset(size.width * 0.2f, size.height * 0.3f),
                        radius = 900f,
                    ))
                },
        )
        Box(
            Modifier
                .fillMaxSize()
                .drawBehind {
                    // This mirrors the pink glow to 80% across and 70% down, with a slightly lower
                    // alpha of 0.08.
                    drawRect(Brush.radialGradient(
                        listOf(TrackProColors.Cyan.copy(alpha = 0.08f), Color.Transparent),
                        center = Offset(size.width * 0.8f, size.height * 0.7f),
                        radius = 900f,
                    ))
                },
        )
    }
}
