package ir.zallarex.trackpro.customer.ui.support

/** Support module routes (list ↔ conversation). */
sealed interface SupportRoute {
    data object List : SupportRoute
    /**
     * Opens one ticket's conversation, identified only by its ticket id.
     */
    data class Conversation(val ticketId: Long) : SupportRoute
}
