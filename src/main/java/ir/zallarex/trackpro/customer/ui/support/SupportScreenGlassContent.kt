/*
 * Draws a new-ticket form whose chips and text fields write straight into caller-owned
 * MutableState, and whose button checks, sends and then refreshes the ticket list. Sending runs in
 * the caller's coroutine scope. It sets submitting, calls api.createTicket, and on success clears
 * the form, hides it through showNewForm, reloads tickets through api.fetchTickets and reports the
 * open-ticket count through onTicketCount. Every value lives in shared state, so the caller sees
 * each change on its next recomposition.
 */
package ir.zallarex.trackpro.customer.ui.support

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.network.CreateTicketRequest
import ir.zallarex.trackpro.customer.network.TicketDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The new-ticket form, drawn by invoking an instance inside box content with its BoxScope. All
 * form state is held in MutableState owned by the caller.
 */
class SupportScreenGlassContent(
    private val isDemo: Boolean,
    private val fieldColors: TextFieldColors,
    private val type: MutableState<String>,
    private val subject: MutableState<String>,
    private val body: MutableState<String>,
    private val phone: MutableState<String>,
    private val error: MutableState<String?>,
    private val success: MutableState<String?>,
    private val scope: CoroutineScope,
    private val api: TrackProApi,
    private val onTicketCount: (Int) -> Unit,
    private val submitting: MutableState<Boolean>,
    private val showNewForm: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val tickets: MutableState<List<TicketDto>>,
) {
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("ثبت تیکت جدید", color = TrackProColors.TextPrimary, fontWeight = FontWeight.SemiBold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The two chips act as a single choice: each click overwrites type.value, and a
                // chip shows as selected only on an exact string match, so any other starting
                // value leaves both unselected.
                FilterChip(
                    selected = type.value == "support",
                    onClick = { type.value = "support" },
                    label = { Text("پشتیبانی") },
                    colors = chipColors(),
                )
                FilterChip(
                    selected = type.value == "warranty",
                    onClick = { type.value = "warranty" },
                    label = { Text("گارانتی") },
                    colors = chipColors(),
                )
            }
            // When isDemo is true, the text fields are disabled. The submit check requires subject
            // and body; phone may stay empty.
            OutlinedTextField(
                value = subject.value,
                onValueChange = { subject.value = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isDemo,
                label = { Text("موضوع") },
                singleLine = true,
                colors = fieldColors,
            )
            OutlinedTextField(
                value = body.value,
                onValueChange = { body.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(100.dp),
                enabled = !isDemo,
                label = { Text("شرح درخواست") },
                colors = fieldColors,
            )
            OutlinedTextField(
                value = phone.value,
                onValueChange = { phone.value = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isDemo,
                label = { Text("شماره تماس (اختیاری)") },
                singleLine = true,
                colors = fieldColors,
            )
            // A null message draws nothing. The click handler clears both messages before each
            // attempt, so only the latest attempt's outcome shows.
            error.value?.let { Text(it, color = TrackProColors.Danger, style = MaterialTheme.typography.bodySmall) }
            success.value?.let {
                Text(it, color = TrackProColors.MapRoute, style = MaterialTheme.typography.bodySmall)
            }
            GlassSurface(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                cornerRadius = 16.dp,
            ) {
                // The check runs on the click itself. A subject or body that is empty or only
                // whitespace, for example "   ", sets the error and returns before any coroutine
                // starts.
                Button(
                    onClick = {
                        error.value = null
                        success.value = null
                        if (subject.value.isBlank() || body.value.isBlank()) {
                            error.value = "موضوع و شرح لازم است"
                            return@Button
                        }
                        scope.launch {
                            // Setting submitting first disables the button and swaps its label for
                            // the spinner, which blocks a second send while this one is in flight.
                            // It is reset after either branch finishes.
                            submitting.value = true
                            runCatching {
                                // Values are trimmed before sending, so a subject typed as "  Late
                                // order " goes out as "Late order". runCatching routes any thrown
                                // exception to the failure branch.
                                api.createTicket(
                                    CreateTicketRequest(
                                        type = type.value,
                                        subject = subject.value.trim(),
                                        body = body.value.trim(),
                                        phone = phone.value.trim(),
                                    )
                                )
                            }
                                .onSuccess {
                                    success.value = "تیکت ثبت شد. همکار ما تماس خواهد گرفت."
                                    // Only subject and body are cleared; type and phone keep their
                                    // values for the next ticket.
                                    subject.value = ""
                                    body.value = ""
                                    showNewForm.value = false
                                    loading.value = true
                                    // The refresh has its own runCatching. A failed fetch leaves
                                    // tickets and the count unchanged and sets no error, and
                                    // loading is still reset just below.
                                    runCatching { api.fetchTickets() }.onSuccess { list ->
                                        tickets.value = list
                                        // Only the status "open" is counted: for statuses open,
                                        // closed, open the callback receives 2.
                                        onTicketCount(list.count { it.status == "open" })
                                    }
                                    loading.value = false
                                }
                                .onFailure { error.value = it.message }
                            submitting.value = false
                        }
                    },
                    enabled = !isDemo && !submitting.value,
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                    modifier = Modifier.fillMaxSize(),
                ) {
                    if (submitting.value) {
                        CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp, color = Color.White)
                    } else {
                        Text("ثبت تیکت")
                    }
                }
            }
        }
    }
}
