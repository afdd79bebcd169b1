/*
 * Moshi maps the snake_case keys ticket_number and sms_sent; ticketNumber alone has no default.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class CreateTicketResponse(
    val id: Long? = null,
    @Json(name = "ticket_number") val ticketNumber: String,
    @Json(name = "sms_sent") val smsSent: Boolean? = null,
)
