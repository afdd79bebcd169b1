package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

/**
 * The manage tab: header, tab chips and error line above the content.
 */
@Composable
fun GeofenceManageScaffold(
    title: String,
    isDemo: Boolean,
    error: String?,
    onBack: () -> Unit,
    tab: String,
    onTabSelect: (String) -> Unit,
    content: @Composable () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        GeofenceHeader(title, isDemo, error, onBack, tab, onTabSelect)
        Box(Modifier.weight(1f).fillMaxWidth().padding(horizontal = 16.dp)) { content() }
    }
}

/**
 * The map tabs: header and tab chips, the map with its tool strip and hint over it, and the
 * active tab's panel under it. The panel scrolls once it is taller than 240 dp.
 */
@Composable
fun GeofenceMapScaffold(
    title: String,
    isDemo: Boolean,
    error: String?,
    onBack: () -> Unit,
    tab: String,
    onTabSelect: (String) -> Unit,
    map: @Composable () -> Unit,
    mapTools: @Composable () -> Unit,
    mapOverlay: @Composable () -> Unit,
    drawer: @Composable () -> Unit,
) {
    Column(Modifier.fillMaxSize().background(TrackProColors.Background)) {
        GeofenceHeader(title, isDemo, error, onBack, tab, onTabSelect)
        Box(Modifier.weight(1f).fillMaxWidth().clipToBounds()) {
            map()
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                mapTools()
                mapOverlay()
            }
        }
        GlassSurface(Modifier.fillMaxWidth().padding(12.dp).heightIn(max = 240.dp)) {
            Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) { drawer() }
        }
    }
}

@Composable
private fun GeofenceHeader(
    title: String,
    isDemo: Boolean,
    error: String?,
    onBack: () -> Unit,
    tab: String,
    onTabSelect: (String) -> Unit,
) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت", tint = TrackProColors.TextPrimary)
        }
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = TrackProColors.TextPrimary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleLarge,
        )
        if (isDemo) Text("حالت دمو", color = TrackProColors.TextMuted, style = MaterialTheme.typography.labelSmall)
    }
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        GeofenceLabels.mainTabs.forEach { t ->
            FilterChip(selected = tab == t.id, onClick = { onTabSelect(t.id) }, label = { Text(t.shortLabel) })
        }
    }
    if (error != null) {
        Text(error, modifier = Modifier.padding(horizontal = 16.dp), color = TrackProColors.Danger, style = MaterialTheme.typography.bodySmall)
    }
}
