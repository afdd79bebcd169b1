/*
 * Supplies fixed support-ticket data that can be shown without the network. demoTickets gives the
 * list summaries, and demoTicketDetail gives the conversation for one id. Ids 1 and 3 have
 * hand-written details, and any other id is built from the matching summary in demoTickets.
 */
package ir.zallarex.trackpro.customer.ui.support

import ir.zallarex.trackpro.customer.network.TicketDetailDto
import ir.zallarex.trackpro.customer.network.TicketDto
import ir.zallarex.trackpro.customer.network.TicketReplyDto

/**
 * Builds a new list of four summaries with ids 1 to 4 on each call. demoTicketDetail searches this
 * list for ids that have no hand-written detail, so changing an entry here also changes that
 * ticket's detail.
 */
fun demoTickets(): List<TicketDto> = listOf(
    TicketDto(1, "TK-10042", "support",  "پشتیبانی", "فعال‌سازی دستگاه",      "answered", "پاسخ داده شده", "2025-09-20T10:00:00Z", "2025-09-21T11:30:00Z"),
    TicketDto(2, "TK-10038", "warranty", "گارانتی",  "تعویض باتری ردیاب",      "closed",   "بسته",           "2025-09-12T14:30:00Z", "2025-09-15T09:00:00Z"),
    TicketDto(3, "TK-10021", "support",  "پشتیبانی", "خطای موقعیت روی نقشه",   "open",     "باز",            "2025-08-28T09:15:00Z", "2025-08-28T09:15:00Z"),
    TicketDto(4, "TK-09987", "support",  "پشتیبانی", "تمدید اشتراک سالانه",    "closed",   "بسته",           "2025-08-01T11:00:00Z", "2025-08-03T16:20:00Z"),
)

/**
 * Never fails for any id: unknown ids get a placeholder detail instead of an error.
 */
fun demoTicketDetail(id: Long): TicketDetailDto = when (id) {
    // The hand-written ticket 1 has four replies that alternate between "customer" and "staff".
    // Staff replies pass null where customer replies pass 1.
    1L -> TicketDetailDto(
        id = 1,
        ticketNumber = "TK-10042",
        type = "support",
        typeLabel = "پشتیبانی",
        subject = "فعال‌سازی دستگاه",
        status = "answered",
        statusLabel = "پاسخ داده شده",
        createdAt = "2025-09-20T10:00:00Z",
        updatedAt = "2025-09-21T11:30:00Z",
        replies = listOf(
            TicketReplyDto(1, 1, "customer", 1, "سلام، دستگاه سریال ۱۲۳۴۵۶ فعال نمی‌شود و چراغ قرمز می‌زند.", "2025-09-20T10:00:00Z"),
            TicketReplyDto(2, 1, "staff", null, "سلام وقت بخیر. لطفاً ۳۰ ثانیه دکمه پاور را نگه دارید و وضعیت آنتن را بفرستید.", "2025-09-20T14:22:00Z"),
            TicketReplyDto(3, 1, "customer", 1, "انجام شد؛ الان آنتن سبز است اما در پنل هنوز آفلاین نشان می‌دهد.", "2025-09-21T09:10:00Z"),
            TicketReplyDto(4, 1, "staff", null, "دستگاه روی سرور sync شد. یک بار از پنل خارج و دوباره وارد شوید.", "2025-09-21T11:30:00Z"),
        ),
    )
    // Open ticket with only the customer's first message, so it has no staff reply yet.
    3L -> TicketDetailDto(
        id = 3,
        ticketNumber = "TK-10021",
        type = "support",
        typeLabel = "پشتیبانی",
        subject = "خطای موقعیت روی نقشه",
        status = "open",
        statusLabel = "باز",
        createdAt = "2025-08-28T09:15:00Z",
        updatedAt = "2025-08-28T09:15:00Z",
        replies = listOf(
            TicketReplyDto(10, 3, "customer", 1, "روی نقشه موبایل موقعیت ثابت روی تهران است در حالی که خودرو در اصفهان است.", "2025-08-28T09:15:00Z"),
        ),
    )
    else -> {
        // Other tickets are built from their list summary, with fallbacks for unknown ids.
        val summary = demoTickets().find { it.id == id }
        // For id 2, the summary is found with status "closed", so closedAt takes its updatedAt.
        // For id 99, the summary is null: closedAt, statusLabel and updatedAt stay null, and the
        // other fields use the literal fallbacks.
        TicketDetailDto(
            id = id,
            ticketNumber = summary?.ticketNumber ?: "TK-00000",
            type = summary?.type ?: "support",
            typeLabel = summary?.typeLabel ?: "پشتیبانی",
            subject = summary?.subject ?: "تیکت",
            status = summary?.status ?: "closed",
            statusLabel = summary?.statusLabel,
            createdAt = summary?.createdAt ?: "2025-01-01T00:00:00Z",
            updatedAt = summary?.updatedAt,
            closedAt = if (summary?.status == "closed") summary.updatedAt else null,
            replies = listOf(
                TicketReplyDto(0, id, "customer", 1, "متن درخواست اولیه مشتری در حالت دمو.", summary?.createdAt ?: "2025-01-01T00:00:00Z"),
            ),
        )
    }
}
