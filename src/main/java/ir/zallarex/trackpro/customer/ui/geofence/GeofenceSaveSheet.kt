/*
 * Provides a modal bottom sheet where the user names a geofence and picks the vehicles and vehicle
 * groups attached to it, for either a new shape or an existing one being edited. The caller owns
 * visibility, the saving flag and persistence. The sheet keeps the name and the two selection sets
 * as local state and hands them to onSave only after the name passes a non-blank check.
 * flattenGroups turns the nested group tree into the flat, depth-tagged list this sheet renders as
 * indented rows.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.network.GeofenceDeviceRef
import ir.zallarex.trackpro.customer.network.GeofenceDto
import ir.zallarex.trackpro.customer.network.GroupTreeNode
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

// Flattens the group tree depth-first, keeping each node's nesting depth for indentation.
fun flattenGroups(nodes: List<GroupTreeNode>, depth: Int = 0): List<FlatGroup> =
    buildList {
        // Each parent is added before its children, so the flat list keeps the tree's visual
        // order.
        for (node in nodes) {
            add(FlatGroup(id = node.id, name = node.name, depth = depth))
            // A null children list is treated as a leaf, so recursion stops there.
            node.children?.let { addAll(flattenGroups(it, depth + 1)) }
        }
    }

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GeofenceSaveSheet(
    visible: Boolean,
    draftTitle: String,
    editTarget: GeofenceDto?,
    devices: List<GeofenceDeviceRef>,
    groups: List<FlatGroup>,
    saving: Boolean,
    onDismiss: () -> Unit,
    onSave: (name: String, deviceIds: List<Long>, groupIds: List<Long>) -> Unit,
) {
    // Returning before any remember call drops all local state while hidden, so reopening always
    // starts again from editTarget.
    if (!visible) return
    // Keyed on both editTarget and draftTitle, so the typed name resets whenever either changes.
    // draftTitle only acts as a key and never becomes the initial text, so a new fence starts with
    // an empty name.
    var name by remember(editTarget, draftTitle) { mutableStateOf(editTarget?.name.orEmpty()) }
    // Sets keep each id once, however often its box is toggled. The selection resets only when
    // editTarget changes.
    var deviceIds by remember(editTarget) {
        mutableStateOf(editTarget?.deviceIds?.toSet().orEmpty())
    }
    var groupIds by remember(editTarget) {
        mutableStateOf(editTarget?.groupIds?.toSet().orEmpty())
    }
    // Unkeyed, so a validation message stays until the next successful submit or until the sheet
    // is hidden.
    var error by remember { mutableStateOf<String?>(null) }
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(
            modifier = Modifier
                .padding(horizontal = 20.dp, vertical = 8.dp)
                .verticalScroll(rememberScrollState()),
        ) {
            Text(
                text = if (editTarget != null) "ویرایش حصار" else "ذخیره حصار جغرافیایی",
                color = TrackProColors.TextPrimary,
                fontWeight = FontWeight.Bold,
            )
            // For a new fence the subtitle shows the caller's draft title instead of fixed text.
            Text(
                text = if (editTarget != null) "نام و خودرو/گروه‌های متصل" else draftTitle,
                modifier = Modifier.padding(bottom = 12.dp),
                color = TrackProColors.TextMuted,
            )
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("نام حصار") },
                singleLine = true,
            )
            Text(
                text = "خودروها",
                modifier = Modifier.padding(top = 12.dp),
                fontWeight = FontWeight.SemiBold,
            )
            devices.forEach { device ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(
                        checked = device.id in deviceIds,
                        onCheckedChange = { checked ->
                            deviceIds = if (checked) deviceIds + device.id else deviceIds - device.id
                        },
                    )
                    // Falls back from the name to uniqueId to the numeric id, so every row gets
                    // some label.
                    Text(device.name ?: device.uniqueId ?: device.id.toString())
                }
            }
            Text(
                text = "گروه‌های خودرو",
                modifier = Modifier.padding(top = 8.dp),
                fontWeight = FontWeight.SemiBold,
            )
            groups.forEach { group ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(start = (group.depth * 12).dp),
                ) {
                    Checkbox(
                        checked = group.id in groupIds,
                        onCheckedChange = { checked ->
                            groupIds = if (checked) groupIds + group.id else groupIds - group.id
                        },
                    )
                    Text(group.name)
                }
            }
            if (error != null) {
                // The double-bang is needed because smart casts do not apply to a delegated var;
                // the check above guarantees a value.
                Text(error!!, color = TrackProColors.Danger)
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Cancel only calls onDismiss; the selections are discarded with the sheet.
                TextButton(onClick = onDismiss, modifier = Modifier.weight(1f)) { Text("انصراف") }
                GlassSurface(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 44.dp),
                    cornerRadius = 22.dp,
                ) {
                    // Validation trims first, so a name of only spaces is rejected. A valid name
                    // is passed trimmed, and the error is cleared before saving. The sheet does
                    // not hide itself; the caller decides when to set visible to false.
                    TextButton(
                        onClick = {
                            val trimmed = name.trim()
                            if (trimmed.isEmpty()) {
                                error = "نام حصار را وارد کنید"
                            } else {
                                error = null
                                onSave(trimmed, deviceIds.toList(), groupIds.toList())
                            }
                        },
                        enabled = !saving,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // The label switches to a progress text while the caller reports saving.
                        Text(if (saving) "در حال ذخیره…" else "ذخیره")
                    }
                }
            }
        }
    }
}
