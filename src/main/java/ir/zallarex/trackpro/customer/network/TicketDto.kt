package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

// ── Tickets ───────────────────────────────────────────────────────────────

data class TicketDto(
    val id: Long,
    @Json(name = "ticket_number") val ticketNumber: String,
    val type: String,
    @Json(name = "type_label") val typeLabel: String,
    val subject: String,
    val status: String,
    @Json(name = "status_label") val statusLabel: String? = null,
    @Json(name = "created_at") val createdAt: String,
    @Json(name = "updated_at") val updatedAt: String? = null
)
