/*
 * Hosts the customer shell: one composable holds the current screen, selected device and
 * open-ticket count, and switches screens on a route value. Device tree data is loaded through a
 * helper that writes back through setter lambdas, and a second helper keeps the selection in step
 * with the loaded list. Each screen receives only callbacks that change the route or this shared
 * state, so all navigation and selection flow back through here. Layout is forced right-to-left
 * for everything inside.
 */
package ir.zallarex.trackpro.customer.ui.shell

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

import ir.zallarex.trackpro.customer.data.LoginKind
import ir.zallarex.trackpro.customer.data.SessionStore
import ir.zallarex.trackpro.customer.network.GroupsTreeDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.network.TreeDeviceDto
import ir.zallarex.trackpro.customer.ui.devices.DeviceTreeScreen
import ir.zallarex.trackpro.customer.ui.geofence.GeofencesScreen
import ir.zallarex.trackpro.customer.ui.home.HomeScreen
import ir.zallarex.trackpro.customer.ui.more.MoreScreen
import ir.zallarex.trackpro.customer.ui.playback.RoutePlaybackScreen
import ir.zallarex.trackpro.customer.ui.reports.ReportsScreen
import ir.zallarex.trackpro.customer.ui.support.SupportScreen

@Composable
fun CustomerApp(
    api: TrackProApi,
    sessionStore: SessionStore,
    isDemo: Boolean,
) {
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // A stored login kind wins; without one, the demo flag picks DEMO or ACCOUNT.
        val loginKind = sessionStore.loginKind ?: if (isDemo) LoginKind.DEMO else LoginKind.ACCOUNT
        // Route, selected id and ticket count use rememberSaveable and survive activity
        // recreation; the tree and device list below use plain remember, so after recreation they
        // return only when the load effect runs again.
        var route by rememberSaveable { mutableStateOf(CustomerRoute.Home) }
        var selectedDeviceId by rememberSaveable { mutableLongStateOf(0L) }
        // Demo sessions start with one open ticket; SupportScreen replaces the count through
        // onTicketCount.
        var openTickets by rememberSaveable { mutableIntStateOf(if (isDemo) 1 else 0) }
        var groupsTree by remember { mutableStateOf<GroupsTreeDto?>(null) }
        var allDevices by remember { mutableStateOf<List<TreeDeviceDto>>(emptyList()) }

        // Keyed on isDemo only, so the load runs when this enters composition and again only if
        // the flag changes; results arrive through the three setter lambdas.
        LaunchedEffect(isDemo) {
            loadDeviceTree(isDemo, { groupsTree = it }, api, { allDevices = it }, { selectedDeviceId = it })
        }
        val serialLogin = loginKind == LoginKind.SERIAL
        // The tree entry is hidden for serial logins and whenever the list has zero or one device.
        val showDeviceTree = !serialLogin && allDevices.size > 1
        val devices = allDevices
        // Restarts when the login kind flips to or from serial or the device list changes; it
        // receives the selected id as read at that moment and may replace both list and selection.
        LaunchedEffect(serialLogin, devices) {
            syncSelectedDevice(serialLogin, devices, selectedDeviceId, { allDevices = it }, { selectedDeviceId = it })
        }

        val selectedDevice = devices.find { it.id == selectedDeviceId }
        // Falls back from name to serial to an empty string, e.g. a device with no name and serial
        // "A1" shows "A1"; an id matching no device gives "".
        val selectedLabel = selectedDevice?.name ?: selectedDevice?.serial.orEmpty()

        when (route) {
            CustomerRoute.Home -> HomeScreen(
                showDeviceTree = showDeviceTree,
                selectedDeviceLabel = selectedLabel,
                onOpenDeviceTree = { route = CustomerRoute.DeviceTree },
                onOpenMore = { route = CustomerRoute.More },
                onOpenPlayback = { route = CustomerRoute.Playback },
                onOpenSupport = { route = CustomerRoute.Support },
                openTicketsCount = openTickets,
            )
            CustomerRoute.DeviceTree -> DeviceTreeScreen(
                groupsTree = groupsTree ?: GroupsTreeDto(),
                selectedDeviceId = selectedDeviceId.takeIf { it > 0 },
                onSelectDevice = {
                    selectedDeviceId = it
                    route = CustomerRoute.Home
                },
                onBack = { route = CustomerRoute.Home },
            )
            CustomerRoute.More -> MoreScreen(
                onBack = { route = CustomerRoute.Home },
                onReports = { route = CustomerRoute.Reports },
                onGeofences = { route = CustomerRoute.Geofences },
            )
            CustomerRoute.Playback -> RoutePlaybackScreen(
                deviceLabel = selectedLabel,
                onBack = { route = CustomerRoute.Home },
            )
            // Back returns to Home although Reports is opened from More.
            CustomerRoute.Reports -> ReportsScreen(onBack = { route = CustomerRoute.Home })
            CustomerRoute.Support -> SupportScreen(
                api = api,
                isDemo = isDemo,
                onBack = { route = CustomerRoute.Home },
                onTicketCount = { openTickets = it },
            )
            CustomerRoute.Geofences -> GeofencesScreen(
                api = api,
                isDemo = isDemo,
                onBack = { route = CustomerRoute.More },
            )
        }
    }
}
