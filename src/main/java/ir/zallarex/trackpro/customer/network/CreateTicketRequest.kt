/*
 * Request body for opening a support ticket, made of four required strings.
 */
package ir.zallarex.trackpro.customer.network

data class CreateTicketRequest(
    val type: String,
    val subject: String,
    val body: String,
    val phone: String,
)
