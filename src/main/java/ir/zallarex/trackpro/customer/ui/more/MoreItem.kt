package ir.zallarex.trackpro.customer.ui.more

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * File-private, so only code in this file can create or read these entries.
 */
private data class MoreItem(val title: String, val icon: ImageVector)
