/*
 * Holds the app's fixed colour constants in ARGB form; the theme maps some of them onto Material
 * roles, and the rest are used directly.
 */
package ir.zallarex.trackpro.customer.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Neon-glass palette: dark background, pink/cyan/purple accents, glassy fills.
 */
object TrackProColors {
    val Background = Color(0xFF07070D)
    val BackgroundElevated = Color(0xFF12121C)
    /**
     * The top byte is alpha: 0x33 is 51/255, about 20% white, and 0x55 below is about 33%.
     */
    val GlassFill = Color(0x33FFFFFF)
    val GlassStroke = Color(0x55FFFFFF)

    val Pink = Color(0xFFFF2D95)
    val PinkSoft = Color(0xFFFF6BB5)
    val Cyan = Color(0xFF5CE1FF)
    val Purple = Color(0xFF7B5CFF)

    val TextPrimary = Color(0xFFF5F5FA)
    val TextMuted = Color(0xFFB8B8C8)

    val MapRoute = Color(0xFF3DDC84)
    val Danger = Color(0xFFFF5C5C)
}
