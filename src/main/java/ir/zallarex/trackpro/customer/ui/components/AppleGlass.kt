package ir.zallarex.trackpro.customer.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Apple-style glass primitives.
 *
 * Combines a translucent fill, a rim highlight on the top-left and a
 * fainter rim on the bottom-right. This object packages that look into
 * colors and brushes so composables can stay focused on layout.
 */
object AppleGlass {

    /** Glass-rim border brush — bright top-left, dimmer bottom-right. */
    fun borderBrush(intensity: Float = 1f): Brush = Brush.linearGradient(
        colorStops = arrayOf(
            0f to Color.White.copy(alpha = 0.38f * intensity),
            0.35f to Color.White.copy(alpha = 0.10f * intensity),
            0.65f to Color.White.copy(alpha = 0.06f * intensity),
            1f to Color.White.copy(alpha = 0.22f * intensity),
        ),
        start = Offset(0f, 0f),
        end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY),
    )

    /** Inside glass fill — subtle white wash on top, faintly tinted bottom. */
    fun fillBrush(): Brush = Brush.verticalGradient(
        colors = listOf(
            Color.White.copy(alpha = 0.11f),
            Color.White.copy(alpha = 0.04f),
            Color.Black.copy(alpha = 0.08f),
        ),
    )

    /** Elevated glass fill — slightly more opaque. */
    val fillElevated: Color = Color(0xFF1E1E24).copy(alpha = 0.72f)

    /** Standard glass fill. */
    val fill: Color = Color(0xFF16161A).copy(alpha = 0.62f)
}

/** Layered glass surface: tinted fill, gradient overlay, hairline border. */
@Composable
fun GlassSurface(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 20.dp,
    fillAlpha: Float = 1f,
    elevated: Boolean = false,
    content: @Composable BoxScope.() -> Unit,
) {
    val shape = RoundedCornerShape(cornerRadius)
    // fillAlpha is clamped to 0.35..1.2 and scales the base tint's alpha. For example, 2 becomes
    // 1.2, so a base alpha of 0.5 gives 0.6.
    val base = if (elevated) AppleGlass.fillElevated else AppleGlass.fill
    // Clip comes first so both fills are cut to the rounded shape. The tint is drawn under the
    // gradient, and the border is stroked last, on top, with the same shape.
    Box(
        modifier = modifier
            .clip(shape)
            .background(base.copy(alpha = base.alpha * fillAlpha.coerceIn(0.35f, 1.2f)))
            .background(AppleGlass.fillBrush())
            .border(BorderStroke(0.75.dp, AppleGlass.borderBrush()), shape),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }
}

/** Floating card with deep shadow and hairline border. */
@Composable
fun AppleGlassCard(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 20.dp,
    content: @Composable BoxScope.() -> Unit,
) {
    val shape = RoundedCornerShape(cornerRadius)
    Surface(
        modifier = modifier,
        shape = shape,
        color = Color(0xFF101322).copy(alpha = 0.82f),
        shadowElevation = 24.dp,
        border = BorderStroke(0.75.dp, AppleGlass.borderBrush(intensity = 1.1f)),
    ) {
        // Surface clips its content to the shape, so this gradient stays inside the rounded
        // corners.
        Box(
            modifier = Modifier.background(AppleGlass.fillBrush()),
            contentAlignment = Alignment.TopStart,
        ) {
            content()
        }
    }
}
