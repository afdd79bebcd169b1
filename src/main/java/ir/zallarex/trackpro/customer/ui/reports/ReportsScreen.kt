/*
 * Shows a reports screen: a header row with a back button and title, then a body row holding a
 * column of two date fields beside a narrow, tappable rail of report types. The selected report
 * index is owned by ReportsScreen as remembered state and passed down to ReportTypeRail, which
 * only draws the highlight and sends taps back through onSelect. The date fields show fixed text
 * supplied by the caller, passed through toPersianDigits before display.
 */
package ir.zallarex.trackpro.customer.ui.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.zallarex.trackpro.customer.ui.components.GlassBackground
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import ir.zallarex.trackpro.customer.ui.util.toPersianDigits

/**
 * The position of each entry is the index stored in selected, and the rail draws one equal-height
 * cell per entry, so adding an entry makes every cell shorter.
 */
private val reportTypes = listOf(
    "گزارش سرعت غیرمجاز",
    "گزارش پارک کردن",
    "گزارش حصار جغرافیایی",
    "گزارش مسافت پیموده شده"
)

@Composable
fun ReportsScreen(onBack: () -> Unit) {
    // Starts at 0, so the first report type is highlighted. Plain remember keeps it across
    // recompositions but not across a configuration change.
    var selected by remember { mutableIntStateOf(0) }
    // GlassBackground is emitted first, so the Column is drawn on top of it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        GlassBackground()
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The screen never navigates by itself; going back is left entirely to the
                // caller's onBack.
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت", tint = TrackProColors.TextPrimary)
                }
                Text(
                    "گزارش",
                    color = TrackProColors.TextPrimary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleLarge
                )
            }
            // weight(1f) gives the body all height left over after the header, which is what the
            // rail's fillMaxHeight then fills.
            Row(
                Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) lets the date column take whatever width remains after the rail's
                // fixed 72dp.
                Column(
                    Modifier
                        .weight(1f)
                        .padding(start = 4.dp, end = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    DateField("شروع", "1403/07/01")
                    DateField("پایان", "1403/07/04")
                    // The weighted Spacer absorbs the free height, pushing the following surface
                    // to the bottom of the column.
                    Spacer(Modifier.weight(1f))
                    GlassSurface(Modifier.fillMaxWidth().height(52.dp), 26.dp) {}
                }
                // Writing the tapped index into selected triggers recomposition, which moves the
                // highlight.
                ReportTypeRail(selected = selected, onSelect = { selected = it })
            }
        }
    }
}

@Composable
private fun ReportTypeRail(selected: Int, onSelect: (Int) -> Unit) {
    // clip comes before background so the translucent tint follows the 18dp rounded corners.
    Column(
        Modifier
            .width(72.dp)
            .fillMaxHeight()
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White.copy(alpha = 0.06f))
    ) {
        // A divider is drawn only before entries after the first, so four entries give three
        // dividers.
        reportTypes.forEachIndexed { index, label ->
            if (index > 0) {
                HorizontalDivider(color = TrackProColors.GlassStroke.copy(alpha = 0.35f))
            }
            // At most one cell is active; an index outside 0..3 highlights none.
            val active = index == selected
            // weight(1f) splits the rail height evenly among cells. clickable precedes background
            // and padding, so the whole cell area responds to taps.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .clickable { onSelect(index) }
                    .background(if (active) Color.White.copy(alpha = 0.16f) else Color.Transparent)
                    .padding(horizontal = 4.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                // Rotation set in graphicsLayer affects drawing only, so layout still measures the
                // label as horizontal text; turned by -90 degrees it reads from bottom to top.
                Text(
                    label,
                    color = TrackProColors.TextPrimary,
                    fontSize = 11.sp,
                    textAlign = TextAlign.End,
                    lineHeight = 14.sp,
                    modifier = Modifier
                        .graphicsLayer { rotationZ = -90f }
                        .width(128.dp)
                )
            }
        }
    }
}

@Composable
private fun DateField(label: String, value: String) {
    GlassSurface(Modifier.fillMaxWidth().height(56.dp), 20.dp) {
        Row(
            Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(label, color = TrackProColors.TextMuted)
            // weight(1f) makes the value fill the space between label and icon, and TextAlign.End
            // keeps it next to the icon.
            Text(
                value.toPersianDigits(),
                color = TrackProColors.TextPrimary,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.End
            )
            // A null contentDescription marks the icon as decorative for accessibility services.
            Icon(Icons.Outlined.CalendarMonth, null, tint = TrackProColors.TextPrimary)
        }
    }
}
