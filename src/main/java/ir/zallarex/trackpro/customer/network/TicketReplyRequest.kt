/*
 * Body for posting a ticket reply, which Moshi writes as {"body": ...}.
 */
package ir.zallarex.trackpro.customer.network

data class TicketReplyRequest(val body: String)
