/*
 * Tests the device shell's rules: how `flattenDevices` orders a groups tree into one list, how the
 * device picker's search prunes the tree, and when the picker is left out altogether. The UI tests
 * start from `AppTestBase`'s launch helpers. `launchAs` first signs in against `PanelServer`
 * through `TrackProApi`, then stores the token and a `LoginKind` in the session store, and only
 * then launches, so the app starts already signed in with that kind.
 */
package ir.zallarex.trackpro.customer.shell

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import ir.zallarex.trackpro.customer.AppTestBase
import ir.zallarex.trackpro.customer.data.LoginKind
import ir.zallarex.trackpro.customer.network.DeviceGroupNodeDto
import ir.zallarex.trackpro.customer.network.GroupsTreeDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.network.TreeDeviceDto
import ir.zallarex.trackpro.customer.stubs.PanelServer
import ir.zallarex.trackpro.customer.ui.devices.flattenDevices
import org.junit.Assert.assertEquals
import org.junit.Test

class ShellRulesTest : AppTestBase() {
    @Test
    fun flattenDevicesIsDepthFirstOwnDevicesFirstUngroupedLastWithoutDuplicates() {
        fun d(id: Long) = TreeDeviceDto(id)
        val tree = GroupsTreeDto(
            tree = listOf(
                DeviceGroupNodeDto(1, devices = listOf(d(3)), children = listOf(DeviceGroupNodeDto(2, devices = listOf(d(1), d(3))))),
                DeviceGroupNodeDto(5, devices = listOf(d(2))),
            ),
            ungrouped = listOf(d(1), d(4)),
        )
        // Traced: group 1 gives its own 3 first, then its child group 2 gives 1 (its 3 is already
        // taken), then group 5 gives 2, and the ungrouped list adds only 4, since 1 was seen. That
        // yields 3, 1, 2, 4.
        assertEquals(listOf(3L, 1L, 2L, 4L), flattenDevices(tree).map { it.id })
        // A missing tree yields an empty list rather than failing.
        assertEquals(emptyList<TreeDeviceDto>(), flattenDevices(null))
    }

    @Test
    fun treeSearchMatchesGroupNamesAndDeviceFields() {
        launchSignedIn()
        compose.onNodeWithContentDescription("انتخاب دستگاه").performClick()
        // `onNode` needs exactly one match, so this relies on the opened picker holding a single
        // editable field.
        val search = compose.onNode(hasSetTextAction())
        // Part of a group name keeps that group and its ancestors.
        search.performTextReplacement("جنوب")
        compose.onNodeWithText("گروه جنوب").assertIsDisplayed()
        compose.onNodeWithText("ناوگان تهران").assertIsDisplayed()
        compose.onNodeWithText("ناوگان اصفهان").assertDoesNotExist()
        // A device name opens the groups on its path; its siblings drop out.
        search.performTextReplacement("پژو")
        compose.onNodeWithText("پژو سفید").assertIsDisplayed()
        compose.onNodeWithText("گروه شمال").assertIsDisplayed()
        compose.onNodeWithText("وانت نیسان").assertDoesNotExist()
        compose.onNodeWithText("گروه جنوب").assertDoesNotExist()
        // A serial, with spaces around it, finds the ungrouped tracker.
        search.performTextReplacement(" 358000222205 ")
        compose.onNodeWithText("موتور پیک").assertIsDisplayed()
        compose.onNodeWithText("بدون گروه").assertIsDisplayed()
        // Once only an ungrouped tracker matches, the grouped fleets drop out of the tree
        // entirely.
        compose.onNodeWithText("ناوگان تهران").assertDoesNotExist()
    }

    private fun launchAs(login: String, kind: LoginKind) {
        // The sign-in uses the shared seed password, and only the returned access token is kept.
        app.sessionStore.accessToken = TrackProApi { null }.loginWithPassword(login, PanelServer.PASSWORD).accessToken
        app.sessionStore.loginKind = kind
        // Launch comes after both session fields are set, so the first screen already sees them.
        launch()
    }

    @Test
    fun serialSignInHidesTreeEvenWithSeveralTrackers() {
        // The customer account's six trackers, signed in as a serial.
        launchAs(PanelServer.USER, LoginKind.SERIAL)
        compose.onNodeWithText("سمند نقره‌ای").assertIsDisplayed()
        // The picker button is missing here although the account holds several trackers, so the
        // SERIAL kind alone hides it.
        compose.onNodeWithContentDescription("انتخاب دستگاه").assertDoesNotExist()
    }

    @Test
    fun accountWithOneTrackerHidesTree() {
        // The serial is used as the login name but stored with the ACCOUNT kind. In this case the
        // tree is hidden because the account owns one tracker.
        launchAs(PanelServer.SERIAL, LoginKind.ACCOUNT)
        compose.onNodeWithText("پژو سفید").assertIsDisplayed()
        compose.onNodeWithContentDescription("انتخاب دستگاه").assertDoesNotExist()
    }
}
