package ir.zallarex.trackpro.customer.ui.support

/** Filter for the customer's ticket list. */
enum class TicketFilter { All, Active, Closed }
