/*
 * Drives the geofence screen of a signed-in app with taps, drags and text input, then reads the
 * saved fences back from the server to check what was sent. Each test opens the screen through the
 * More menu, works one tab, saves through the name sheet and asserts on fetchGeofences. The 400 by
 * 800 dp window leaves room for the map between the tab chips and the panels, where the gestures
 * land.
 */
package ir.zallarex.trackpro.customer.geofence

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import ir.zallarex.trackpro.customer.AppTestBase
import ir.zallarex.trackpro.customer.network.GeofenceDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Jobs 15-17 through the signed-in app: the list, drawing, and region boundaries. */
@Config(qualifiers = "w400dp-h800dp")
class GeofenceJobsTest : AppTestBase() {
    /**
     * Polls for up to five seconds until some node shows exactly this text, since loads and saves
     * finish asynchronously.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Takes the first match because tab chips and panel headers can repeat a label.
     */
    private fun tap(text: String) = compose.onAllNodesWithText(text).onFirst().performClick()
    /** For buttons in the scrolling tab panel or save sheet. */
    private fun scrollTap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    private fun save() = scrollTap("ذخیره")
    /**
     * Reads back with the app's own stored token, so it sees exactly what the signed-in account
     * saved.
     */
    private fun fences(): List<GeofenceDto> = TrackProApi { app.sessionStore.accessToken }.fetchGeofences()

    private fun openGeofences() {
        launchSignedIn()
        tap("بیشتر")
        tap("حصار جغرافیایی")
    }

    /** Saves the open sheet and waits for the fence in the list. */
    private fun saved(name: String) {
        save()
        // The sheet's name field vanishing marks the save as finished before the list is checked
        // for the new name.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("نام حصار").fetchSemanticsNodes().isEmpty() }
        waitFor(name)
    }

    private fun saveAs(name: String) {
        // performTextInput appends, so this relies on the name field being blank when the sheet
        // opens.
        compose.onNodeWithText("نام حصار").performTextInput(name)
        saved(name)
    }

    /** The center of the map: between the tab chips and the tab's panel. */
    private fun mapCenter(panelTitle: String): Offset {
        // The visible map band runs from the bottom of the list chip to the top of the named panel
        // title, so its vertical midpoint at half the window width always lands on the map.
        val top = compose.onNodeWithText("لیست").fetchSemanticsNode().boundsInRoot.bottom
        val bottom = compose.onNodeWithText(panelTitle).fetchSemanticsNode().boundsInRoot.top
        return Offset(compose.onRoot().fetchSemanticsNode().size.width / 2f, (top + bottom) / 2f)
    }

    @Test
    fun listDisablesDeletesAndEditsTrackersAndGroups() {
        openGeofences()
        tap("لیست")
        waitFor("دفتر مرکزی")
        // Disabling the first fence swaps its button label; the wait then expects exactly two rows
        // showing the enable label.
        compose.onAllNodesWithText("غیرفعال کردن")[0].performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("فعال کردن").fetchSemanticsNodes().size == 2 }
        // The second delete button removes the route fence, and the wait checks that its name is
        // gone from the list.
        compose.onAllNodesWithText("حذف")[1].performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("مسیر کرج").fetchSemanticsNodes().isEmpty() }

        compose.onAllNodesWithText("ویرایش")[0].performClick()
        compose.onNodeWithText("نام حصار").performTextReplacement("دفتر تازه")
        // Checkboxes: the trackers 101-106, then the groups 10, 11, 12, 20.
        val boxes = compose.onAllNodes(isToggleable())
        // Following the order above, index 2 is tracker 103 and index 7 is group 11; the asserts
        // expect these two added to fence 1.
        boxes[2].performScrollTo().performClick()
        boxes[7].performScrollTo().performClick()
        saved("دفتر تازه")

        // Fence 2 is deleted, fence 1 keeps its disabled state through the edit, and its trackers
        // and groups now include the two toggled boxes.
        val saved = fences()
        assertEquals(listOf(1L, 3L), saved.map { it.id })
        assertFalse(saved[0].enabled)
        assertEquals(listOf(101L, 102L, 103L), saved[0].deviceIds)
        assertEquals(listOf(11L), saved[0].groupIds)
    }

    @Test
    fun circlePolygonAndRouteDrawnSavedAndListed() {
        openGeofences()
        tap("دایره")
        val c = mapCenter("شکل محدوده")
        // Down, two moves and up form one continuous drag that starts at the map center.
        compose.onRoot().performTouchInput { down(c); moveTo(c + Offset(40f, 0f)); moveTo(c + Offset(80f, 40f)); up() }
        tap("تأیید شکل")
        // A blank name is refused in the sheet, which stays open.
        save()
        waitFor("نام حصار را وارد کنید")
        saveAs("دایره انبار")

        tap("محدوده")
        tap("چندضلعی")
        // performTextReplacement clears the default side count before entering 6.
        compose.onNodeWithText("تعداد ضلع").performTextReplacement("6")
        val p = mapCenter("شکل محدوده")
        // One tap 50 px left of the center places the six-sided shape there.
        compose.onRoot().performTouchInput { click(p - Offset(50f, 0f)) }
        tap("تأیید شکل")
        saveAs("شش‌ضلعی")

        tap("مسیر")
        val r = mapCenter("مسیر تردد")
        // Two taps give the route two points, which the LINESTRING count at the end checks.
        compose.onRoot().performTouchInput { click(r); click(r + Offset(60f, 30f)) }
        waitFor("مسیر تردد (۲۰ متر حاشیه)")
        saveAs("مسیر انبار")

        val byName = fences().associateBy { it.name }
        val circle = byName.getValue("دایره انبار")
        assertEquals("circle", circle.shape)
        // The drag moved the circle off the map center.
        assertTrue(circle.area!!.startsWith("CIRCLE ("))
        // The map center is written latitude first, as GeofenceRulesTest shows, so this prefix
        // would mean the circle never left the center.
        assertFalse(circle.area!!.startsWith("CIRCLE (35.6892 51.389,"))
        val polygon = byName.getValue("شش‌ضلعی")
        // Six vertices plus the repeated first point that closes the ring give seven
        // comma-separated parts.
        assertEquals(7, polygon.area!!.split(",").size)
        val route = byName.getValue("مسیر انبار")
        assertEquals("route", route.fenceType)
        // An open line repeats no point, so two taps give two parts.
        assertEquals(2, route.area!!.removePrefix("LINESTRING (").split(",").size)
    }

    @Test
    fun provinceAndCityBoundariesLoadedAndSaved() {
        openGeofences()
        tap("استان")
        // Index 1 is the province picker; index 0 is the tab chip tapped just before.
        compose.onAllNodesWithText("استان")[1].performClick()
        tap("تهران")
        scrollTap("نمایش مرز استان")
        waitFor("تأیید و نام‌گذاری")
        // Another province drops the boundary loaded for the first one.
        compose.onAllNodesWithText("استان")[1].performClick()
        tap("البرز")
        compose.waitUntil(5_000) { compose.onAllNodesWithText("تأیید و نام‌گذاری").fetchSemanticsNodes().isEmpty() }
        scrollTap("نمایش مرز استان")
        waitFor("تأیید و نام‌گذاری")
        scrollTap("تأیید و نام‌گذاری")
        // Confirming opens the name sheet, which shows the chosen province.
        waitFor("استان البرز")
        saveAs("کل البرز")

        tap("شهر")
        // As with provinces, index 1 is the city picker and not the tab chip.
        compose.onAllNodesWithText("شهر")[1].performClick()
        tap("کرج")
        scrollTap("نمایش مرز شهر")
        waitFor("تأیید و نام‌گذاری")
        scrollTap("تأیید و نام‌گذاری")
        saveAs("حصار کرج")

        val byName = fences().associateBy { it.name }
        val province = byName.getValue("کل البرز")
        assertEquals(listOf("province", "البرز"), listOf(province.fenceType, province.province))
        // The stored area begins with the loaded boundary's first point, written latitude first.
        assertTrue(province.area!!.startsWith("POLYGON ((35.6 50.0"))
        val city = byName.getValue("حصار کرج")
        assertEquals(listOf("city", "البرز", "کرج"), listOf(city.fenceType, city.province, city.city))
        assertTrue(city.area!!.startsWith("POLYGON ((35.75 50.85"))
    }
}
