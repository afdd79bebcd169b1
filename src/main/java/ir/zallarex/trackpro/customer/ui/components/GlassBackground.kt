/*
 * Paints a full-screen backdrop from a solid theme color and three overlapping radial glows in
 * purple, pink and cyan, each weaker than the one before. Each glow is its own full-size box
 * drawing one gradient behind its bounds, and later boxes draw over earlier ones. The function
 * takes no content, so anything shown over it has to be layered on top by the caller.
 */
package ir.zallarex.trackpro.customer.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

@Composable
fun GlassBackground(modifier: Modifier = Modifier) {
    val c = TrackProColors
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(c.Background),
        contentAlignment = Alignment.TopStart
    ) {
        // لایه‌های نوری — حس شیشه‌ای
        Box(
            Modifier.fillMaxSize().drawBehind {
                // The purple glow sits near the top-left. On a 1000×2000 box its center lands at
                // (200, 300).
                drawRect(Brush.radialGradient(
                    colors = listOf(c.Purple.copy(alpha = 0.35f), Color.Transparent),
                    center = Offset(size.width * 0.2f, size.height * 0.15f),
                    radius = 900f
                ))
            }
        )
        // A 1.1 width fraction puts this center past the right edge, so only part of the pink glow
        // shows. On a box 1000 wide the center is at x=1100, and a radius of 800 reaches back to
        // x=300.
        Box(
            Modifier.fillMaxSize().drawBehind {
                drawRect(Brush.radialGradient(
                    colors = listOf(c.Pink.copy(alpha = 0.22f), Color.Transparent),
                    center = Offset(size.width * 1.1f, size.height * 0.85f),
                    radius = 800f
                ))
            }
        )
        // Centers are fractions of the box. Radii are raw pixels, so glows cover less of denser
        // screens. Each fades to fully transparent at its radius.
        Box(
            Modifier.fillMaxSize().drawBehind {
                // The cyan glow is drawn last, so it lies above the other two, near the middle of
                // the box.
                drawRect(Brush.radialGradient(
                    colors = listOf(c.Cyan.copy(alpha = 0.12f), Color.Transparent),
                    center = Offset(size.width * 0.5f, size.height * 0.55f),
                    radius = 700f
                ))
            }
        )
    }
}
