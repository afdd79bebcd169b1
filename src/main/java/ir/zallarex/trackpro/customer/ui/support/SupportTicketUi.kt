/*
 * Renders the support ticket list: a header with active and total counts, a filter chip row, and a
 * table-like layout of ticket rows under a matching column header. filterTickets narrows the
 * ticket list by the TicketFilter that TicketFilterRow reports through onSelect. The caller keeps
 * the selected filter and passes it back in. WhmcsTicketTableHeader and WhmcsTicketRow share the
 * width, padding and gap constants, so their columns line up. Date text goes through
 * formatTicketDate, and status text goes through the label helpers or the ticket's own
 * statusLabel.
 */
package ir.zallarex.trackpro.customer.ui.support

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.zallarex.trackpro.customer.network.TicketDto
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.components.TrackProGradientTitle
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import ir.zallarex.trackpro.customer.ui.util.toPersianDigits

/**
 * Shared by header and row, so changing one value moves that column in both. Fixed columns use
 * 76+70+52+20 = 218dp, four gaps add 16dp and side padding adds 28dp, so the subject column gets
 * whatever remains of the width beyond 262dp.
 */
private val TicketColNumber = 76.dp
private val TicketColStatus = 70.dp
private val TicketColDate = 52.dp
private val TicketColChevron = 20.dp
private val TicketRowHPad = 14.dp
private val TicketColGap = 4.dp

/**
 * An unknown status string comes back unchanged, so an unexpected server value still shows as raw
 * text.
 */
fun ticketStatusLabel(status: String): String = when (status) {
    "open" -> "باز"
    "answered" -> "پاسخ داده شده"
    "closed" -> "بسته"
    else -> status
}

/**
 * Differs from ticketStatusLabel only in the shorter "answered" text; unknown values fall through
 * to ticketStatusLabel and so come back unchanged.
 */
fun ticketStatusShortLabel(status: String): String = when (status) {
    "open" -> "باز"
    "answered" -> "پاسخ‌شده"
    "closed" -> "بسته"
    else -> ticketStatusLabel(status)
}

/**
 * Keeps the first 16 characters, which for an ISO value like yyyy-MM-ddTHH:mm:ss… is
 * yyyy-MM-ddTHH:mm, then turns T into a space and dashes into slashes, giving yyyy/MM/dd HH:mm.
 * Seconds and any zone suffix are dropped, and shorter input is kept whole.
 */
fun formatTicketDate(iso: String): String {
    val clean = iso.take(16).replace('T', ' ').replace('-', '/')
    return clean.toPersianDigits()
}

/**
 * Uses updatedAt when it is non-null and otherwise createdAt, so a ticket never touched after
 * creation still gets a date.
 */
fun ticketSortDate(t: TicketDto): String = t.updatedAt ?: t.createdAt

/**
 * Active counts both open and answered tickets. A status outside the three known values appears
 * only under All.
 */
fun filterTickets(list: List<TicketDto>, filter: TicketFilter): List<TicketDto> = when (filter) {
    TicketFilter.All -> list
    TicketFilter.Active -> list.filter { it.status == "open" || it.status == "answered" }
    TicketFilter.Closed -> list.filter { it.status == "closed" }
}

/**
 * The counts are not computed here; the caller supplies them, for example from filterTickets with
 * Active and the full list size.
 */
@Composable
fun SupportListHeader(total: Int, activeCount: Int, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TrackProGradientTitle(text = "مرکز تیکت")
        Text(
            text = "${activeCount.toString().toPersianDigits()} فعال · ${total.toString().toPersianDigits()} کل",
            color = TrackProColors.Cyan,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

@Composable
fun TicketFilterRow(
    selected: TicketFilter,
    onSelect: (TicketFilter) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The gradient fills only the selected chip.
    val brand = Brush.linearGradient(listOf(TrackProColors.Pink, TrackProColors.Purple))
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // One chip per TicketFilter entry in declaration order. The when below has no else, so a
        // new entry will not compile until it gets a label.
        TicketFilter.entries.forEach { f ->
            val active = f == selected
            val shape = RoundedCornerShape(14.dp)
            val label = when (f) {
                TicketFilter.All -> "همه"
                TicketFilter.Active -> "فعال"
                TicketFilter.Closed -> "بسته"
            }
            // Clip comes first so the background and click ripple stay inside the rounded shape.
            // Padding comes last so the padded area is both coloured and clickable.
            Text(
                text = label,
                color = if (active) Color.White else TrackProColors.TextMuted,
                fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier
                    .clip(shape)
                    .then(
                        if (active) {
                            Modifier.background(brand)
                        } else {
                            // Unselected chips get a faint fill and a 0.5dp border drawn with the
                            // same shape as the clip.
                            Modifier
                                .background(Color.White.copy(alpha = 0.05f))
                                .border(0.5.dp, Color.White.copy(alpha = 0.1f), shape)
                        },
                    )
                    .clickable { onSelect(f) }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            )
        }
    }
}

@Composable
fun WhmcsTicketTableHeader(modifier: Modifier = Modifier) {
    // Padding and gap match WhmcsTicketRow so each caption sits over its column.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = TicketRowHPad, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(TicketColGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "شماره",
            Modifier.width(TicketColNumber),
            color = TrackProColors.TextMuted,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
        )
        // Takes the leftover width, as the subject column does in the row.
        Text(
            "موضوع",
            Modifier.weight(1f),
            color = TrackProColors.TextMuted,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
        )
        Text(
            "وضعیت",
            Modifier.width(TicketColStatus),
            color = TrackProColors.TextMuted,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
        Text(
            "تاریخ",
            Modifier.width(TicketColDate),
            color = TrackProColors.TextMuted,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.End,
            maxLines = 1,
        )
        // Empty slot the same width as the row's chevron icon, keeping the date caption aligned
        // with the row's date.
        Spacer(Modifier.width(TicketColChevron))
    }
}

@Composable
fun WhmcsTicketRow(ticket: TicketDto, onClick: () -> Unit, modifier: Modifier = Modifier) {
    GlassSurface(
        modifier = modifier.fillMaxWidth(),
        cornerRadius = 14.dp,
    ) {
        // Clickable is applied before padding, so taps on the padded edges also trigger onClick.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = TicketRowHPad, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(TicketColGap),
        ) {
            // The ticket number is shown in the fixed 76dp column and ellipsized if longer.
            Text(
                text = ticket.ticketNumber.toPersianDigits(),
                color = TrackProColors.Pink,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.width(TicketColNumber),
            )
            // The subject and the type label are stacked, each limited to one ellipsized line.
            Column(
                Modifier
                    .weight(1f)
                    .widthIn(min = 0.dp),
            ) {
                Text(
                    ticket.subject,
                    color = TrackProColors.TextPrimary,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    ticket.typeLabel,
                    color = TrackProColors.TextMuted,
                    fontSize = 10.sp,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Box(
                modifier = Modifier.width(TicketColStatus),
                contentAlignment = Alignment.Center,
            ) {
                // Gets both the raw status and the server-supplied statusLabel; the chip decides
                // which to display.
                TicketStatusChip(
                    status = ticket.status,
                    statusLabel = ticket.statusLabel,
                    compact = true,
                )
            }
            // take(10) keeps the first ten characters of the formatted text, which is the
            // yyyy/MM/dd part as long as digit conversion keeps one character per digit.
            Text(
                text = formatTicketDate(ticketSortDate(ticket)).take(10),
                color = TrackProColors.TextMuted,
                fontSize = 10.sp,
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.End,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.width(TicketColDate),
            )
            // A null content description marks the chevron as decorative for accessibility
            // services.
            Icon(
                Icons.Outlined.ChevronLeft,
                null,
                Modifier.size(TicketColChevron),
                TrackProColors.TextMuted,
            )
        }
    }
}
