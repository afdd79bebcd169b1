/*
 * Holds one ticket reply as Moshi reads it, mapping snake_case JSON keys to properties; the ticket
 * and author ids may be absent.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class TicketReplyDto(
    val id: Long,
    @Json(name = "ticket_id") val ticketId: Long? = null,
    @Json(name = "author_type") val authorType: String,
    @Json(name = "author_user_id") val authorUserId: Long? = null,
    val body: String,
    @Json(name = "created_at") val createdAt: String,
)
