package ir.zallarex.trackpro.customer.ui.more

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Internal, so the More screen of this module can create and read these entries.
 */
internal data class MoreItem(val title: String, val icon: ImageVector)
