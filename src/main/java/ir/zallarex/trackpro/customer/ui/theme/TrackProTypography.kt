package ir.zallarex.trackpro.customer.ui.theme

import androidx.compose.material3.Typography

/** Material 3 type scale with its default styles; the colours come from the scheme. */
val TrackProTypography = Typography()
