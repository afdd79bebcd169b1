/*
 * Shows a support-ticket screen that either lists the user's tickets or, once a row is tapped,
 * shows that ticket's conversation in its place. Tickets come from the api, or from demo data when
 * isDemo is set. They are loaded by a LaunchedEffect keyed on isDemo and a refresh counter, which
 * the conversation screen bumps. A header button toggles an animated new-ticket form that shares
 * this screen's state holders. The list then shows a loading text, an empty-state message or a
 * lazy list of rows filtered by a chip row. chipColors builds a pink-accented filter-chip color
 * set.
 */
package ir.zallarex.trackpro.customer.ui.support

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SelectableChipColors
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import ir.zallarex.trackpro.customer.network.TicketDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.components.GlassBackground
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.components.TrackProGradientTitle
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

/**
 * onBack leaves the screen. onTicketCount receives the number of tickets with status "open" or
 * "answered" after each successful reload, and also goes to the form; by default it does nothing.
 */
@Composable
fun SupportScreen(
    api: TrackProApi,
    isDemo: Boolean,
    onBack: () -> Unit,
    onTicketCount: (Int) -> Unit = {},
) {
    // Held with remember, not rememberSaveable, so it starts at List whenever this composable
    // enters composition again.
    var route by remember { mutableStateOf<SupportRoute>(SupportRoute.List) }
    // Only a key for the LaunchedEffect below; the value itself means nothing. Each increment, for
    // example 0 to 1 on return from a conversation, restarts the effect and refetches.
    var listRefresh by remember { mutableStateOf(0) }

    // Binding route to r allows the smart cast that reads ticketId, because the delegated var
    // route cannot be smart-cast.
    when (val r = route) {
        is SupportRoute.Conversation -> {
            // onBack both switches to the list and bumps listRefresh, while onTicketChanged only
            // bumps it. The state remembered after the early return is dropped while a
            // conversation is open, so on return it is created afresh: filter back to Active and
            // the form closed.
            TicketConversationScreen(
                ticketId = r.ticketId,
                api = api,
                isDemo = isDemo,
                onBack = {
                    route = SupportRoute.List
                    listRefresh++
                },
                onTicketChanged = { listRefresh++ },
            )
            // An open conversation replaces the ticket list entirely.
            return
        }

        // The List case falls through to build the list UI below.
        SupportRoute.List -> Unit
    }

    // The form also writes tickets, showNewForm and isLoading, so it receives their state holders.
    val ticketsState = remember { mutableStateOf<List<TicketDto>>(emptyList()) }
    var tickets by ticketsState
    var filter by remember { mutableStateOf(TicketFilter.Active) }
    val showNewFormState = remember { mutableStateOf(false) }
    var showNewForm by showNewFormState
    // type, subject, body and phone are the form's field values; type starts at "support".
    val type = remember { mutableStateOf("support") }
    val subject = remember { mutableStateOf("") }
    val body = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val isLoadingState = remember { mutableStateOf(true) }
    var isLoading by isLoadingState
    // isSubmitting, error and success are only passed on to the form. loadError stays local
    // because only reload writes it.
    val isSubmitting = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    var loadError by remember { mutableStateOf<String?>(null) }
    val success = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Loads tickets (demo data in demo mode) and reports the active count.
    suspend fun reload() {
        isLoading = true
        loadError = null
        // A failed fetch keeps the tickets and the count already reported, and its message takes
        // the place of the "no tickets yet" text.
        val list = if (isDemo) demoTickets()
        else runCatching { api.fetchTickets() }.getOrElse { loadError = it.message; isLoading = false; return }
        tickets = list
        // For example, statuses open, answered and closed give 2; any status other than those two
        // is not counted.
        onTicketCount(tickets.count { it.status == "open" || it.status == "answered" })
        isLoading = false
    }

    // Runs on entry and again whenever isDemo or listRefresh changes.
    LaunchedEffect(isDemo, listRefresh) { reload() }

    // Recomputed only when tickets or filter changes, not on every recomposition.
    val filtered = remember(tickets, filter) { filterTickets(tickets, filter) }
    // Uses the same open/answered rule as reload, so the header count matches the value last sent
    // to onTicketCount after a successful load.
    val activeCount = tickets.count { it.status == "open" || it.status == "answered" }

    // Built here and passed to the form so its text fields share this pink-accented palette.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = TrackProColors.TextPrimary,
        unfocusedTextColor = TrackProColors.TextPrimary,
        cursorColor = TrackProColors.Pink,
        focusedBorderColor = TrackProColors.Pink.copy(alpha = 0.55f),
        unfocusedBorderColor = Color.White.copy(alpha = 0.12f),
        focusedLabelColor = TrackProColors.TextMuted,
        unfocusedLabelColor = TrackProColors.TextMuted,
    )

    Box(modifier = Modifier.fillMaxSize()) {
        GlassBackground()
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null, tint = TrackProColors.TextPrimary)
                }
                Column(modifier = Modifier.weight(1f)) {
                    TrackProGradientTitle("پشتیبانی")
                    Text(
                        text = "مدیریت تیکت — مشابه پورتال مشتری",
                        color = TrackProColors.TextMuted,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // Toggles the form; the label and the icon text flip with showNewForm.
                TextButton(onClick = { showNewForm = !showNewForm }) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.Add, contentDescription = null, modifier = Modifier.padding(end = 4.dp), tint = TrackProColors.Pink)
                        Text(if (showNewForm) "بستن" else "تیکت جدید", color = TrackProColors.Pink)
                    }
                }
            }

            // AnimatedVisibility keeps the form composed during its shrink-and-fade exit and only
            // then removes it, so its state holders above keep the typed values.
            AnimatedVisibility(
                visible = showNewForm,
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut(),
            ) {
                // SupportScreenGlassContent returns a function that is invoked with this surface's
                // content receiver through the trailing (this).
                GlassSurface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    cornerRadius = 20.dp,
                ) {
                    // The form receives this screen's state holders. After a ticket is created it
                    // closes itself and refetches the tickets on its own, not through reload().
                    SupportScreenGlassContent(
                        isDemo = isDemo,
                        fieldColors = fieldColors,
                        type = type,
                        subject = subject,
                        body = body,
                        phone = phone,
                        error = error,
                        success = success,
                        scope = scope,
                        api = api,
                        onTicketCount = onTicketCount,
                        submitting = isSubmitting,
                        showNewForm = showNewFormState,
                        loading = isLoadingState,
                        tickets = ticketsState,
                    )(this)
                }
            }

            Column(
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
            ) {
                // total counts every loaded ticket, not only those passing the filter.
                SupportListHeader(total = tickets.size, activeCount = activeCount)

                TicketFilterRow(
                    selected = filter,
                    onSelect = { filter = it },
                    modifier = Modifier.padding(top = 12.dp, bottom = 10.dp),
                )
            }

            WhmcsTicketTableHeader(modifier = Modifier.padding(horizontal = 16.dp))

            // Loading takes priority, so during a refetch the old rows are hidden behind the
            // loading text.
            when {
                isLoading -> Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("در حال بارگذاری…", color = TrackProColors.TextMuted)
                }
                // An empty filtered list shows a failed load's message, else one for no tickets at
                // all, or one for tickets hidden by the current filter.
                filtered.isEmpty() -> Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = loadError ?: if (tickets.isEmpty()) "هنوز تیکتی ثبت نشده" else "تیکتی با این فیلتر نیست",
                        color = TrackProColors.TextMuted,
                    )
                }
                else -> LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Rows are keyed by ticket id so they keep their identity across refetches and
                    // filter changes; LazyColumn requires these keys to be unique within filtered.
                    items(filtered, key = { it.id }) { ticket ->
                        WhmcsTicketRow(ticket = ticket, onClick = { route = SupportRoute.Conversation(ticket.id) })
                    }
                    // A trailing spacer leaves room below the last row.
                    item { Spacer(modifier = Modifier.padding(10.dp)) }
                }
            }
        }
    }
}

/**
 * Only the label and selected colors are overridden; every other chip color keeps the
 * FilterChipDefaults value.
 */
@Composable
internal fun chipColors(): SelectableChipColors = FilterChipDefaults.filterChipColors(
    labelColor = TrackProColors.TextMuted,
    selectedContainerColor = TrackProColors.Pink.copy(alpha = 0.25f),
    selectedLabelColor = TrackProColors.TextPrimary,
)
