/*
 * Moshi-mapped single ticket with its body and replies, mapping snake_case keys to camelCase
 * properties.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

/**
 * Timestamps stay raw strings; body, updatedAt and closedAt default to null, and replies to an
 * empty list when absent.
 */
data class TicketDetailDto(
    val id: Long,
    @Json(name = "ticket_number") val ticketNumber: String,
    val type: String,
    @Json(name = "type_label") val typeLabel: String,
    val subject: String,
    val body: String? = null,
    val status: String,
    @Json(name = "status_label") val statusLabel: String? = null,
    @Json(name = "created_at") val createdAt: String,
    @Json(name = "updated_at") val updatedAt: String? = null,
    @Json(name = "closed_at") val closedAt: String? = null,
    val replies: List<TicketReplyDto> = emptyList()
)
