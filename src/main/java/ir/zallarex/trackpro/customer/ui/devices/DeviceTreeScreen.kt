/*
 * Shows a searchable, collapsible tree of device groups from a GroupsTreeDto and reports the
 * tapped device id through a callback. DeviceTreeScreen holds two pieces of local state, the
 * search text and the set of expanded group ids, and passes them into the recursive treeNodes
 * extension. treeNodes emits one lazy list item per visible group header and per device row.
 * Filtering runs through nodeMatches and matchesDevice on every recomposition, and while the
 * trimmed query is non-empty, every matching group is forced open whatever the expanded set says.
 * Devices without a group come after the tree under their own header.
 */
package ir.zallarex.trackpro.customer.ui.devices

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.network.DeviceGroupNodeDto
import ir.zallarex.trackpro.customer.network.GroupsTreeDto
import ir.zallarex.trackpro.customer.network.TreeDeviceDto
import ir.zallarex.trackpro.customer.ui.components.GlassBackground
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import ir.zallarex.trackpro.customer.ui.util.toPersianDigits

@Composable
fun DeviceTreeScreen(
    groupsTree: GroupsTreeDto,
    selectedDeviceId: Long?,
    onSelectDevice: (Long) -> Unit,
    onBack: () -> Unit,
) {
    // Held with remember, so the query survives recomposition but is reset when the composable
    // leaves composition or the configuration changes.
    var search by remember { mutableStateOf("") }
    // Ids of groups the user has opened by tapping. A group whose id is absent is collapsed, so
    // the whole tree starts collapsed.
    var expanded by remember { mutableStateOf<Set<Long>>(emptySet()) }

    BoxScreen {
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "بازگشت",
                        tint = TrackProColors.TextPrimary,
                    )
                }
                Text(
                    "انتخاب دستگاه",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            OutlinedTextField(
                value = search,
                onValueChange = { search = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = { Text("جستجو در نام دستگاه یا گروه", color = TrackProColors.TextMuted) },
                leadingIcon = {
                    Icon(Icons.Filled.Search, contentDescription = null, tint = TrackProColors.TextMuted)
                },
                singleLine = true,
            )

            LazyColumn(
                Modifier
                    .weight(1f)
                    .padding(horizontal = 12.dp),
            ) {
                // Each root group starts at depth 0. The toggle flips membership: with expanded
                // {3}, tapping 3 gives {} and tapping 5 gives {3, 5}. The query is trimmed, so a
                // query of only spaces counts as no search.
                groupsTree.tree.orEmpty().forEach { node ->
                    treeNodes(node, 0, search.trim(), expanded, onToggle = {
                        expanded = if (it in expanded) expanded - it else expanded + it
                    }, selectedDeviceId, onSelectDevice)
                }
                // Uses the same trimmed query as the tree. The "no group" header is emitted only
                // when at least one ungrouped device matches, and those rows use depth 1 so they
                // line up with devices inside a root group.
                val ungrouped = groupsTree.ungrouped.orEmpty().filter { matchesDevice(it, search.trim()) }
                if (ungrouped.isNotEmpty()) {
                    item {
                        Text(
                            "بدون گروه",
                            color = TrackProColors.TextMuted,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(vertical = 8.dp),
                        )
                    }
                    items(ungrouped) { d ->
                        DeviceRow(
                            device = d,
                            depth = 1,
                            selected = selectedDeviceId == d.id,
                            onClick = { onSelectDevice(d.id) },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun BoxScreen(content: @Composable () -> Unit) {
    // GlassBackground comes first so that the screen content is drawn on top of it.
    Box(Modifier.fillMaxSize()) {
        GlassBackground()
        content()
    }
}

private fun LazyListScope.treeNodes(
    node: DeviceGroupNodeDto,
    depth: Int,
    search: String,
    expanded: Set<Long>,
    onToggle: (Long) -> Unit,
    selectedDeviceId: Long?,
    onSelectDevice: (Long) -> Unit,
) {
    // A node without an id is skipped together with its whole subtree, because the expand toggle
    // is keyed by id.
    val nodeId = node.id ?: return
    val label = nodeLabel(node)
    // Prunes the branch when neither the group, nor any of its devices, nor any descendant
    // matches. A group that matches only by its own name still shows, but its device rows must
    // each match the query on their own.
    if (search.isNotEmpty() && !nodeMatches(node, search)) return

    // While searching, every matching group is shown expanded.
    val isOpen = nodeId in expanded || search.isNotEmpty()
    // Tapping the header toggles the id in expanded even during a search, but isOpen stays true
    // until the query is cleared. The indent is depth × 16 dp, so depth 2 gives 32 dp.
    item {
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { onToggle(nodeId) }
                .padding(start = (depth * 16).dp, top = 6.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                if (isOpen) Icons.Filled.KeyboardArrowDown else Icons.Filled.KeyboardArrowLeft,
                contentDescription = null,
                tint = TrackProColors.TextMuted,
                modifier = Modifier.size(20.dp),
            )
            Text(
                label.orEmpty(),
                color = TrackProColors.TextPrimary,
                fontWeight = FontWeight.Medium,
            )
            // The count comes from the DTO's deviceCount, not from the size of the devices list,
            // and is hidden when it is zero.
            if (node.deviceCount > 0) {
                Text(
                    " (${node.deviceCount.toString().toPersianDigits()})",
                    color = TrackProColors.TextMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }

    // A collapsed group contributes only its header. An open one lists its own devices first and
    // then recurses into subgroups one level deeper.
    if (isOpen) {
        node.devices.orEmpty().filter { matchesDevice(it, search) }.forEach { d ->
            item {
                DeviceRow(
                    device = d,
                    depth = depth + 1,
                    selected = selectedDeviceId == d.id,
                    onClick = { onSelectDevice(d.id) },
                )
            }
        }
        node.children.orEmpty().forEach { child ->
            treeNodes(child, depth + 1, search, expanded, onToggle, selectedDeviceId, onSelectDevice)
        }
    }
}

/**
 * The first two branches both return the name, so the name wins whenever it is not blank. For
 * example, name "Fleet" with login "ali" gives "Fleet", a blank name with login "ali" gives "ali",
 * and both blank gives a dash.
 */
private fun nodeLabel(node: DeviceGroupNodeDto): String? =
    when {
        !node.name.isNullOrBlank() && !node.login.isNullOrBlank() && node.name != node.login -> node.name
        !node.name.isNullOrBlank() -> node.name
        node.login.isNullOrBlank() -> "—"
        else -> node.login
    }

/**
 * Matches case-insensitively as a substring of the name, serial and uniqueId joined with spaces.
 * For example, name "Truck 7" with serial "AB12" builds "truck 7 ab12 …", so the query "Ab1"
 * matches. An empty query matches every device.
 */
private fun matchesDevice(d: TreeDeviceDto, q: String): Boolean {
    if (q.isEmpty()) return true
    val hay = "${d.name} ${d.serial} ${d.uniqueId}".lowercase()
    val s = q.lowercase()
    return hay.contains(s)
}

/**
 * Matches when the group's name or login contains the query, when any of its devices matches, or
 * when any descendant group matches, checked depth-first and stopping at the first hit. treeNodes
 * calls this again at each level, so a subtree is rescanned for every ancestor.
 */
private fun nodeMatches(node: DeviceGroupNodeDto, q: String): Boolean {
    val hay = "${node.name} ${node.login}".lowercase()
    val s = q.lowercase()
    if (hay.contains(s)) return true
    if (node.devices.orEmpty().any { matchesDevice(it, q) }) return true
    return node.children.orEmpty().any { nodeMatches(it, q) }
}

@Composable
private fun DeviceRow(
    device: TreeDeviceDto,
    depth: Int,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // A selected row gets a stronger fill, 0.22 instead of 0.1, as its highlight. Because
    // clickable comes after padding, the indent area is not part of the tap target.
    GlassSurface(
        Modifier
            .fillMaxWidth()
            .padding(start = (depth * 16).dp, bottom = 6.dp)
            .clickable(onClick = onClick),
        cornerRadius = 14.dp,
        fillAlpha = if (selected) 0.22f else 0.1f,
    ) {
        Row(
            Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // An 8 dp status dot, shown pink when the device is online and muted otherwise.
            Box(
                Modifier
                    .padding(end = 10.dp)
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(if (device.online) TrackProColors.Pink else TrackProColors.TextMuted),
            )
            Column {
                Text(
                    device.name ?: "—",
                    color = TrackProColors.TextPrimary,
                    fontWeight = FontWeight.Medium,
                )
                // Falls back to uniqueId only when serial is null. A blank, non-null serial hides
                // this line even if uniqueId is set.
                val serial = device.serial ?: device.uniqueId
                if (!serial.isNullOrBlank()) {
                    Text(
                        serial.toPersianDigits(),
                        color = TrackProColors.TextMuted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}
