/*
 * Renders one support ticket's conversation: a header with the ticket number, subject and status
 * chip, a meta row with a close action, the scrolling replies, and either a reply composer or a
 * closed notice. All screen state lives in remembered variables owned by TicketConversationScreen.
 * The local load() fills that state from the API, or from demo data, and runs when ticketId or
 * isDemo change and again after each successful reply. A successful close replaces the detail with
 * the returned DTO, and both a close and a reply call onTicketChanged so the caller can refresh
 * its own data. The status string drives the chip colours and, when it is "closed", hides the
 * close button and the composer.
 */
package ir.zallarex.trackpro.customer.ui.support

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.zallarex.trackpro.customer.network.TicketDetailDto
import ir.zallarex.trackpro.customer.network.TicketReplyDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.components.GlassBackground
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import ir.zallarex.trackpro.customer.ui.util.toPersianDigits
import kotlinx.coroutines.launch

/**
 * In demo mode no write reaches the API: the close and send actions only set an inline error,
 * while reads come from demoTicketDetail.
 */
@Composable
fun TicketConversationScreen(
    ticketId: Long,
    api: TrackProApi,
    isDemo: Boolean,
    onBack: () -> Unit,
    onTicketChanged: () -> Unit = {},
) {
    // Stays null until the first successful load, and its nullness decides which body branch is
    // shown.
    var detail by remember { mutableStateOf<TicketDetailDto?>(null) }
    // Starts true so the first frame shows the loading text rather than an empty list.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var replyText by remember { mutableStateOf("") }
    // True while a reply is being posted; it disables both the text field and the send button, so
    // a second tap cannot send the same text twice.
    var sending by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // A local suspend function so the initial effect and the send handler share one loader that
    // writes the same state variables.
    suspend fun load() {
        // Only true when nothing is shown yet, so a refresh after a reply keeps the current list
        // visible instead of swapping it for the loading placeholder.
        loading = detail == null
        error = null
        // A failed fetch keeps the ticket already shown, with the error inline; only a failed first
        // load falls back to the full-screen error.
        detail = if (isDemo) demoTicketDetail(ticketId)
        else runCatching { api.fetchTicket(ticketId) }
            .onFailure { error = it.message }
            .getOrDefault(detail)
        loading = false
    }

    // Restarts whenever ticketId or isDemo changes, which cancels any load still running for the
    // previous key.
    LaunchedEffect(ticketId, isDemo) { load() }
    // Keep the newest reply in view.
    LaunchedEffect(detail?.replies?.size) {
        // Keyed on the reply count, so going from 3 to 4 replies scrolls to index 3; a refresh
        // that leaves the count unchanged does not scroll, and a count of 0 skips the call because
        // index -1 is invalid.
        val size = detail?.replies?.size ?: 0
        if (size > 0) listState.animateScrollToItem(size - 1)
    }

    Box(Modifier.fillMaxSize()) {
        GlassBackground()

        // navigationBarsPadding keeps the composer and closed notice above the system navigation
        // bar.
        Column(Modifier.fillMaxSize().navigationBarsPadding()) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowForward, null, tint = TrackProColors.TextPrimary)
                }
                Column(Modifier.weight(1f)) {
                    // Shows an ellipsis placeholder until the ticket has loaded.
                    Text(
                        detail?.ticketNumber?.toPersianDigits() ?: "…",
                        color = TrackProColors.Pink,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        detail?.subject.orEmpty(),
                        color = TrackProColors.TextMuted,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                    )
                }
                // Passes the server-provided label, which the chip prefers over the local status
                // mapping.
                detail?.let { TicketStatusChip(it.status, it.statusLabel) }
            }

            detail?.let { t ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "${t.typeLabel} · ثبت ${formatTicketDate(t.createdAt)}",
                        color = TrackProColors.TextMuted,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // The close action only exists for tickets that are not yet closed.
                    if (t.status != "closed") {
                        // Because detail is non-null here, the demo error appears in the inline
                        // error line rather than the full-screen error.
                        TextButton(onClick = {
                            if (isDemo) error = "حساب دمو فقط مشاهده است"
                            else scope.launch {
                                // The returned ticket replaces detail as a whole, so the new
                                // status hides this button and the composer on recomposition
                                // without another load; on failure detail is kept and only the
                                // error is set.
                                runCatching { api.closeTicket(ticketId) }
                                    .onSuccess {
                                        detail = it
                                        onTicketChanged()
                                    }
                                    .onFailure { error = it.message }
                            }
                        }) {
                            Icon(Icons.Default.CheckCircle, null, tint = TrackProColors.TextMuted)
                            Spacer(Modifier.width(4.dp))
                            Text("بستن تیکت", color = TrackProColors.TextMuted)
                        }
                    }
                }
            }

            // The placeholder appears only before any ticket exists, and the full-screen error
            // only when nothing can be shown; otherwise the list stays up even while a refresh
            // runs.
            if (loading && detail == null) {
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Text("در حال بارگذاری…", color = TrackProColors.TextMuted)
                }
            } else if (error != null && detail == null) {
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Text(error.orEmpty(), color = TrackProColors.Danger)
                }
            } else {
                LazyColumn(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Keying by reply id keeps each row's identity across reloads; LazyColumn
                    // throws if two replies share an id.
                    items(detail?.replies.orEmpty(), key = { it.id }) { reply ->
                        TicketReplyBubble(reply)
                    }
                    // An empty trailing item; the auto-scroll still targets the last reply at
                    // index size - 1, not this item.
                    item {}
                }
            }

            // With a ticket on screen, errors show as a small line under the list instead of
            // replacing it.
            if (error != null && detail != null) {
                Text(
                    error.orEmpty(),
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = TrackProColors.Danger,
                    style = MaterialTheme.typography.labelSmall,
                )
            }

            // A null status before loading is not "closed", so the composer is present during the
            // first load too.
            if (detail?.status != "closed") {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .imePadding()
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // The field grows with multi-line text between 48 and 120 dp, and stays
                    // read-only in demo mode or while sending.
                    OutlinedTextField(
                        value = replyText,
                        onValueChange = { replyText = it },
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 48.dp, max = 120.dp),
                        enabled = !isDemo && !sending,
                        placeholder = { Text("پیام شما…", color = TrackProColors.TextMuted) },
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = TrackProColors.TextPrimary,
                            unfocusedTextColor = TrackProColors.TextPrimary,
                            cursorColor = TrackProColors.Pink,
                            focusedBorderColor = TrackProColors.Pink.copy(alpha = 0.55f),
                            unfocusedBorderColor = Color.White.copy(alpha = 0.12f),
                        ),
                    )
                    GlassSurface(Modifier.height(48.dp), cornerRadius = 14.dp) {
                        // Whitespace around the text is trimmed, so "  hi  " is posted as "hi",
                        // and text that is blank after trimming is ignored.
                        IconButton(
                            onClick = {
                                val text = replyText.trim()
                                if (text.isEmpty()) return@IconButton
                                if (isDemo) {
                                    error = "حساب دمو فقط مشاهده است"
                                    return@IconButton
                                }
                                scope.launch {
                                    // sending is set inside the coroutine, and the error is
                                    // cleared so a stale message does not sit beside a new
                                    // attempt.
                                    sending = true
                                    error = null
                                    runCatching {
                                        api.postTicketReply(ticketId, text)
                                    }.onSuccess {
                                            // The input is cleared only on success, so a failed
                                            // message stays in the field for a retry.
                                            replyText = ""
                                            onTicketChanged()
                                            // Re-fetches the whole ticket rather than appending
                                            // locally; it is awaited while sending is still true,
                                            // so the button stays disabled until the refresh
                                            // finishes.
                                            load()
                                        }.onFailure { error = it.message }
                                    // Reset after either outcome because runCatching absorbs the
                                    // failure.
                                    sending = false
                                }
                            },
                            enabled = !sending && replyText.isNotBlank(),
                        ) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = TrackProColors.Pink)
                        }
                    }
                }
            } else {
                GlassSurface(
                    Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    cornerRadius = 14.dp,
                ) {
                    Text(
                        "این تیکت بسته شده است. برای ادامه، تیکت جدید ثبت کنید.",
                        modifier = Modifier.padding(14.dp),
                        color = TrackProColors.TextMuted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/**
 * The compact form shows the short label and ignores statusLabel; the full form uses statusLabel
 * and falls back to ticketStatusLabel(status) when it is null.
 */
@Composable
fun TicketStatusChip(
    status: String,
    statusLabel: String?,
    compact: Boolean = false,
) {
    val text = when {
        compact -> ticketStatusShortLabel(status)
        else -> statusLabel ?: ticketStatusLabel(status)
    }
    val (bg, fg) = statusColors(status)
    Text(
        text = text,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .padding(horizontal = if (compact) 6.dp else 10.dp, vertical = if (compact) 2.dp else 4.dp),
        color = fg,
        fontSize = if (compact) 10.sp else MaterialTheme.typography.labelSmall.fontSize,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * Maps a status to a background and foreground pair: "answered" uses cyan, "closed" uses muted
 * text on a faint white, and every other value, unknown ones included, uses the map-route colour;
 * the coloured backgrounds are that same hue at 0.2 alpha.
 */
fun statusColors(status: String): Pair<Color, Color> = when (status) {
    "answered" -> TrackProColors.Cyan.copy(alpha = 0.2f) to TrackProColors.Cyan
    "closed" -> Color.White.copy(alpha = 0.08f) to TrackProColors.TextMuted
    else -> TrackProColors.MapRoute.copy(alpha = 0.2f) to TrackProColors.MapRoute
}

@Composable
fun TicketReplyBubble(reply: TicketReplyDto) {
    // Only an authorType of exactly "staff" counts as staff and aligns to the start; any other
    // value is drawn as the user's own message at the end.
    val isStaff = reply.authorType == "staff"
    Column(
        Modifier.fillMaxWidth(),
        horizontalAlignment = if (isStaff) Alignment.Start else Alignment.End,
    ) {
        Text(
            if (isStaff) "پشتیبانی شرکت نمونه" else "شما",
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
            color = TrackProColors.TextMuted,
            style = MaterialTheme.typography.labelSmall,
        )
        // The bubble takes 0.92 of the width, and the gap on the far side makes the start or end
        // alignment visible.
        Box(
            Modifier
                .fillMaxWidth(0.92f)
                .clip(RoundedCornerShape(16.dp))
                .background(
                    if (isStaff) Color.White.copy(alpha = 0.08f)
                    else TrackProColors.Pink.copy(alpha = 0.18f)
                )
                .padding(horizontal = 14.dp, vertical = 10.dp),
        ) {
            Column {
                Text(
                    reply.body,
                    color = TrackProColors.TextPrimary,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    formatTicketDate(reply.createdAt),
                    modifier = Modifier.padding(top = 6.dp),
                    color = TrackProColors.TextMuted,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
