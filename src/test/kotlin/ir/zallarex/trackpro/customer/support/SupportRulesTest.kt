/*
 * Unit-tests the pure helpers behind the support screens: the list filters, the full and short
 * status labels, and the ticket date format. The class extends `AppTestBase`, but no test launches
 * the app.
 */
package ir.zallarex.trackpro.customer.support

import ir.zallarex.trackpro.customer.AppTestBase
import ir.zallarex.trackpro.customer.network.TicketDto
import ir.zallarex.trackpro.customer.ui.support.TicketFilter
import ir.zallarex.trackpro.customer.ui.support.filterTickets
import ir.zallarex.trackpro.customer.ui.support.formatTicketDate
import ir.zallarex.trackpro.customer.ui.support.ticketStatusLabel
import ir.zallarex.trackpro.customer.ui.support.ticketStatusShortLabel
import org.junit.Assert.assertEquals
import org.junit.Test

class SupportRulesTest : AppTestBase() {
    @Test
    fun filterActiveIsOpenOrAnsweredClosedIsClosedOtherStatusesOnlyUnderAll() {
        // Each ticket's index becomes its id, so ids 0 to 3 carry the statuses open, answered,
        // closed and pending.
        val list = listOf("open", "answered", "closed", "pending").mapIndexed { i, s ->
            TicketDto(i.toLong(), "TK-$i", "support", "پشتیبانی", "t$i", s, null, "2025-01-01T00:00:00Z")
        }
        fun ids(f: TicketFilter) = filterTickets(list, f).map { it.id }
        assertEquals(listOf(0L, 1L, 2L, 3L), ids(TicketFilter.All))
        assertEquals(listOf(0L, 1L), ids(TicketFilter.Active))
        // Pending falls under neither Active nor Closed, so it shows only under All.
        assertEquals(listOf(2L), ids(TicketFilter.Closed))
    }

    @Test
    fun statusLabelsFullShortAndUnknownRaw() {
        assertEquals("باز", ticketStatusLabel("open"))
        assertEquals("پاسخ داده شده", ticketStatusLabel("answered"))
        assertEquals("بسته", ticketStatusLabel("closed"))
        assertEquals("پاسخ‌شده", ticketStatusShortLabel("answered"))
        assertEquals("بسته", ticketStatusShortLabel("closed"))
        // An unknown status comes back unchanged from both label functions.
        assertEquals("pending", ticketStatusLabel("pending"))
        assertEquals("pending", ticketStatusShortLabel("pending"))
    }

    @Test
    fun ticketDateKeepsMinutesInPersianDigits() {
        // Seconds are dropped and every digit is turned into a Persian digit. The hour stays 07,
        // as written in the input.
        assertEquals("۲۰۲۵/۱۰/۰۵ ۰۷:۴۵", formatTicketDate("2025-10-05T07:45:30Z"))
        // A date with no time part gives only the date.
        assertEquals("۲۰۲۵/۱۰/۰۵", formatTicketDate("2025-10-05"))
        // An empty string gives an empty result.
        assertEquals("", formatTicketDate(""))
    }
}
