/*
 * Drives the support jobs end to end through the app, starting from home's support entry:
 * filtering the ticket list with its counts, the new-ticket form's required fields, replying to
 * and closing a ticket, and the demo account's read-only sample tickets. The small helpers find
 * nodes by their visible text. `buttons` gathers every node whose role is `Button`, so icon-only
 * controls such as send and back are reached by their position on screen.
 */
package ir.zallarex.trackpro.customer.support

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import ir.zallarex.trackpro.customer.AppTestBase
import org.junit.Test
import org.robolectric.annotation.Config

/** Jobs 13 and 14 through the app, from home's support entry, against the panel server replacement. */
// A phone-sized screen, so the new-ticket form and its message fit above the list.
@Config(qualifiers = "w400dp-h800dp")
class SupportJobsTest : AppTestBase() {
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun shown(text: String) = compose.onNodeWithText(text).assertIsDisplayed()
    private fun absent(text: String) = compose.onNodeWithText(text).assertDoesNotExist()
    /**
     * Pairing the label with `hasSetTextAction` keeps plain text that repeats the label from
     * matching.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    /**
     * Being a getter, it queries the current tree on each use, after every navigation.
     */
    private val buttons get() = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))

    @Test
    fun listFiltersActiveClosedAllWithCounts() {
        launchSignedIn()
        click("پشتیبانی")
        // Seed: one answered, one closed, one open ticket; Active is the first filter.
        shown("۲ فعال · ۳ کل")
        shown("قطع ارتباط ردیاب")
        shown("درخواست گزارش ماهانه")
        // The closed ticket is left out under the Active filter.
        absent("خرابی آنتن جی‌پی‌اس")
        // The list's compact chip uses the short label, not the server's status_label.
        shown("پاسخ‌شده")
        click("بسته")
        shown("خرابی آنتن جی‌پی‌اس")
        absent("قطع ارتباط ردیاب")
        click("همه")
        shown("قطع ارتباط ردیاب")
        shown("خرابی آنتن جی‌پی‌اس")
    }

    @Test
    fun newTicketNeedsSubjectThenShowsInList() {
        launchSignedIn()
        click("پشتیبانی")
        click("تیکت جدید")
        field("شرح درخواست").performTextInput("سیم‌کارت جدید لازم است")
        click("ثبت تیکت")
        // With only a body filled in, the form stays open and shows the required-fields message.
        shown("موضوع و شرح لازم است")
        field("موضوع").performTextInput("تعویض سیم‌کارت")
        click("ثبت تیکت")
        // The form closes and the list is fetched again with the new open ticket.
        absent("ثبت تیکت جدید")
        shown("تعویض سیم‌کارت")
        // The counts rise from 2 active of 3 to 3 of 4.
        shown("۳ فعال · ۴ کل")
    }

    @Test
    fun replyShowsInConversationAndCloseShowsClosedNotice() {
        launchSignedIn()
        click("پشتیبانی")
        click("درخواست گزارش ماهانه")
        shown("لطفاً گزارش پیمایش ماه گذشته را بفرستید.")
        compose.onNode(hasSetTextAction()).performTextInput("گزارش رسید، ممنون")
        // The send control is taken to be the last button on the conversation screen.
        buttons.onLast().performClick()
        shown("گزارش رسید، ممنون")
        click("بستن تیکت")
        shown("این تیکت بسته شده است. برای ادامه، تیکت جدید ثبت کنید.")
        // Once the ticket is closed, the message field is gone.
        compose.onNode(hasSetTextAction()).assertDoesNotExist()
        absent("بستن تیکت")
        // Back on the list, the closed ticket has left the active count.
        buttons.onFirst().performClick()
        // The active count drops from 2 to 1, while the total stays at 3.
        shown("۱ فعال · ۳ کل")
    }

    @Test
    fun demoShowsSampleTicketsAndRefusesWrites() {
        launchDemo()
        click("پشتیبانی")
        // The demo holds four sample tickets, two of them active.
        shown("۲ فعال · ۴ کل")
        click("تیکت جدید")
        // In demo the submit button stays disabled, so no ticket can be written.
        compose.onNodeWithText("ثبت تیکت").assertIsNotEnabled()
        // This dismisses the new-ticket form so the list can be reached.
        click("بستن")
        click("فعال‌سازی دستگاه")
        // The conversation header shows the ticket's own status label.
        shown("پاسخ داده شده")
        shown("دستگاه روی سرور sync شد. یک بار از پنل خارج و دوباره وارد شوید.")
        click("بستن تیکت")
        shown("حساب دمو فقط مشاهده است")
        // Closing is refused with the read-only message, so the closed notice never appears.
        absent("این تیکت بسته شده است. برای ادامه، تیکت جدید ثبت کنید.")
    }
}
