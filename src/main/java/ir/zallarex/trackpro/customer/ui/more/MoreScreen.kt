/*
 * Renders the full-screen "more" menu: a header with a back button and title, then a glass card
 * listing every entry in items as an icon-and-label row. The screen holds no state of its own and
 * hands navigation to the three callbacks its caller passes in. A row click is routed by comparing
 * the entry's title text, so only two entries lead anywhere and the rest ignore taps.
 */
package ir.zallarex.trackpro.customer.ui.more

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.ListAlt
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.outlined.Fence
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.MyLocation
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ir.zallarex.trackpro.customer.ui.components.GlassBackground
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

/**
 * List order is the on-screen order from top to bottom. Each title also serves as the routing key
 * in MoreScreen's click handler, so a title changed here must be changed identically in that when
 * block or its row stops navigating.
 */
private val items = listOf(
    MoreItem("ارسال دستور", Icons.AutoMirrored.Outlined.Send),
    MoreItem("تنظیمات دستگاه", Icons.Outlined.Tune),
    MoreItem("ردیابی", Icons.Outlined.MyLocation),
    MoreItem("گزارش", Icons.AutoMirrored.Outlined.ListAlt),
    MoreItem("تنظیمات", Icons.Outlined.Settings),
    MoreItem("اطلاعات دستگاه", Icons.Outlined.Info),
    MoreItem("درباره ما", Icons.Outlined.Phone),
    MoreItem("تغییر رمز ورود", Icons.Outlined.Lock),
    MoreItem("حصار جغرافیایی", Icons.Outlined.Fence)
)

/**
 * The back arrow in the header is the only control that calls onBack. onReports and onGeofences
 * are called only from their matching rows.
 */
@Composable
fun MoreScreen(
    onBack: () -> Unit,
    onReports: () -> Unit,
    onGeofences: () -> Unit
) {
    // Box stacks its children in the order they are declared.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Declared first, so the background is painted beneath the Column and its contents.
        GlassBackground()
        Column(
            Modifier.fillMaxSize().padding(top = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Header
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The back callback is passed through unchanged, so the caller decides what going
                // back means.
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت", tint = TrackProColors.TextPrimary)
                }
                Text(
                    "بیشتر",
                    style = MaterialTheme.typography.titleLarge,
                    color = TrackProColors.TextPrimary,
                    fontWeight = FontWeight.SemiBold
                )
            }

            // With wrapContentHeight the card is only as tall as its rows, not the rest of the
            // column's height.
            GlassSurface(
                modifier = Modifier
                    .padding(horizontal = 20.dp, vertical = 12.dp)
                    .fillMaxWidth()
                    .wrapContentHeight(),
                28.dp
            ) {
                Column(Modifier.padding(vertical = 8.dp)) {
                    // The index is used only to decide whether a divider follows the row.
                    items.forEachIndexed { i, item ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Only the report and geofence entries navigate anywhere
                                    when (item.title) {
                                        "گزارش" -> onReports()
                                        "حصار جغرافیایی" -> onGeofences()
                                        else -> {}
                                    }
                                }
                                .padding(horizontal = 20.dp, vertical = 14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // The icon has no content description, so accessibility services read
                            // the row through its Text label.
                            Icon(item.icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = TrackProColors.TextPrimary)
                            Text(item.title, style = MaterialTheme.typography.bodyLarge, color = TrackProColors.TextPrimary, modifier = Modifier.padding(start = 16.dp))
                        }
                        // A divider is drawn only between rows. With nine items, indices 0 through
                        // 7 each get one, which gives eight dividers and no line under the last
                        // row.
                        if (i < items.lastIndex) HorizontalDivider(color = TrackProColors.GlassStroke.copy(alpha = 0.4f))
                    }
                }
            }
        }
    }
}
