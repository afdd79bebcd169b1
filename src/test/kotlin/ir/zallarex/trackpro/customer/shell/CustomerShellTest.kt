/*
 * Exercises the signed-in shell of the customer account: the home screen, the device picker, the
 * More menu, the report rail and route playback. Checks go by visible text and semantics. Where a
 * change shows only in pixels, the resumed activity's window is drawn into a bitmap, and samples
 * or crops are compared before and after the action.
 */
package ir.zallarex.trackpro.customer.shell

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import ir.zallarex.trackpro.customer.AppTestBase
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Jobs 8–12 through the signed-in app of the "customer" account. */
class CustomerShellTest : AppTestBase() {
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun shown(text: String) = compose.onNodeWithText(text).assertIsDisplayed()
    // captureToImage waits for a frame signal Robolectric never gives (robolectric#8071), so the
    // window is drawn by hand; this needs GraphicsMode.NATIVE.
    private fun windowImage(): Bitmap {
        // single() fails unless exactly one activity is resumed, so the image is always of the
        // screen under test.
        val root = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single().window.decorView
        return Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
    }
    /**
     * Only nodes with the Button role; the playback test relies on their index order.
     */
    private val buttons get() = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))

    @Test
    fun homeShowsTrackerWaysAndOpenTicketCount() {
        launchSignedIn()
        // The first tracker of the flattened tree is selected.
        shown("سمند نقره‌ای")
        // The picker button has no text, so it is found by its content description.
        compose.onNodeWithContentDescription("انتخاب دستگاه").assertIsDisplayed()
        shown("بیشتر")
        shown("پخش مسیر")
        click("پشتیبانی")
        shown("قطع ارتباط ردیاب")
        buttons.onFirst().performClick()
        // One answered and one open ticket.
        compose.onNodeWithText("۲", useUnmergedTree = true).assertIsDisplayed()
    }

    @Test
    fun deviceTreeExpandSearchSelectReturnsHome() {
        launchSignedIn()
        // Groups start collapsed, so a tracker inside one is absent until the group is tapped.
        compose.onNodeWithContentDescription("انتخاب دستگاه").performClick()
        compose.onNodeWithText("تریلی اسکانیا").assertDoesNotExist()
        click("ناوگان اصفهان")
        shown("تریلی اسکانیا")
        // The search field is the only node that accepts text; filtering hides group names that
        // don't match.
        compose.onNode(hasSetTextAction()).performTextInput("نیسان")
        compose.onNodeWithText("ناوگان اصفهان").assertDoesNotExist()
        click("وانت نیسان")
        // Choosing a tracker closes the picker, so the search field is gone and the home screen
        // shows the choice.
        compose.onNode(hasSetTextAction()).assertDoesNotExist()
        shown("وانت نیسان")
    }

    // The More menu does not scroll; its last row needs a taller screen than Robolectric's default.
    @Test
    @Config(qualifiers = "h800dp")
    fun moreOpensReportsAndGeofences() {
        launchSignedIn()
        click("بیشتر")
        click("گزارش")
        shown("گزارش سرعت غیرمجاز")
        // The back arrow returns to home before the second pick from the menu.
        compose.onNodeWithContentDescription("بازگشت").performClick()
        click("بیشتر")
        click("حصار جغرافیایی")
        // This label must not appear once the geofence screen is open.
        compose.onNodeWithText("ارسال دستور").assertDoesNotExist()
        // The title can match more than one node, so only the first is checked.
        compose.onAllNodesWithText("حصار جغرافیایی").onFirst().assertIsDisplayed()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun reportsRailMovesSelection() {
        launchSignedIn()
        click("بیشتر")
        click("گزارش")
        // The rail's report dates are written in Persian digits.
        shown("۱۴۰۳/۰۷/۰۱")
        shown("۱۴۰۳/۰۷/۰۴")
        // Read just under the rail entry's top edge.
        fun shade(type: String): Int {
            val at = compose.onNodeWithText(type).fetchSemanticsNode().boundsInWindow
            // Sampling 4 px below the entry's top edge reads its background and not its text.
            return windowImage().getPixel(at.center.x.toInt(), at.top.toInt() + 4)
        }
        val speed = shade("گزارش سرعت غیرمجاز")
        val parking = shade("گزارش پارک کردن")
        // Selecting parking has to recolor both entries: the new one gains the selected shade and
        // the old one loses it.
        click("گزارش پارک کردن")
        assertNotEquals(parking, shade("گزارش پارک کردن"))
        assertNotEquals(speed, shade("گزارش سرعت غیرمجاز"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun playbackStepSeekPlayAndDirectionMoveTheIndexAndMap() {
        launchSignedIn()
        click("پخش مسیر")
        shown("سمند نقره‌ای")
        // The counter shows index over total, 43 of 121, in Persian digits.
        shown("۴۳/۱۲۱")
        // Buttons in order: back, step back, step forward.
        buttons[2].performClick()
        shown("۴۴/۱۲۱")
        buttons[1].performClick()
        buttons[1].performClick()
        shown("۴۲/۱۲۱")
        // At the starting 3× speed, play steps one point every third of a second of the test clock.
        compose.mainClock.autoAdvance = false
        // The play control is the one clickable node with no role, which sets it apart from the
        // Button-role step buttons.
        val play = compose.onNode(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Role))
        play.performClick()
        // 1,100 ms at a third of a second per point gives three steps, 42 to 45.
        compose.mainClock.advanceTimeBy(1_100)
        shown("۴۵/۱۲۱")
        // A minute is far more than the 76 remaining points need at about 25 s, so playback ends
        // at 121.
        compose.mainClock.advanceTimeBy(60_000)
        shown("۱۲۱/۱۲۱")
        // At the last point, stepping forward is disabled.
        buttons[2].assertIsNotEnabled()
        // Playback stopped at the last point, so one press plays again from the point before it.
        buttons[1].performClick()
        play.performClick()
        compose.mainClock.advanceTimeBy(1_000)
        shown("۱۲۱/۱۲۱")
        // Auto-advance is turned back on so the drawing and clicks below settle by themselves.
        compose.mainClock.autoAdvance = true
        // The map above the controls, drawn with and without the direction arrowhead.
        fun map(): Bitmap {
            val image = windowImage()
            // The crop ends 40 px above the direction toggle, which keeps the controls out of the
            // map image.
            val controlsTop = compose.onNode(isToggleable()).fetchSemanticsNode().boundsInWindow.top.toInt() - 40
            return Bitmap.createBitmap(image, 0, 0, image.width, controlsTop)
        }
        val withArrow = map()
        // Turning the toggle off removes the arrowhead, so the map crop has to change.
        compose.onNode(isToggleable()).performClick()
        compose.onNode(isToggleable()).assertIsOff()
        assertFalse(withArrow.sameAs(map()))
        val sliders = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
        // Slider 1 is the position: the value 60 shows as 61, so the counter is one-based over
        // zero-based indices.
        sliders[1].performSemanticsAction(SemanticsActions.SetProgress) { it(60f) }
        shown("۶۱/۱۲۱")
        // Slider 0 is the speed, and setting it to 0 shows 0.5×.
        sliders[0].performSemanticsAction(SemanticsActions.SetProgress) { it(0f) }
        shown("۰.۵×")
    }
}
