/*
 * Shows a route playback screen: a header with a back button, title, device label and position
 * counter, and below it a map with a control panel laid over its bottom edge. The screen owns four
 * remembered state values: position, playing flag, speed index and direction toggle. It passes
 * them down to the controls, whose callbacks write the new values straight back, and the map
 * redraws from the progress fraction derived from the position. A LaunchedEffect keyed on playing
 * and speed advances the position while playback runs.
 */
package ir.zallarex.trackpro.customer.ui.playback

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.ui.components.GlassBackground
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.components.TrackProGradientTitle
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import ir.zallarex.trackpro.customer.ui.util.toPersianDigits
import kotlinx.coroutines.delay

@Composable
fun RoutePlaybackScreen(
    deviceLabel: String,
    onBack: () -> Unit,
) {
    // The position starts at 42, so the counter first reads 43/121.
    var playIndex by remember { mutableIntStateOf(42) }
    var playing by remember { mutableStateOf(false) }
    // Index into PlaybackSpeedSteps, so the controls must only hand back indices inside that
    // array.
    var speedIndex by remember { mutableIntStateOf(3) }
    var showDirection by remember { mutableStateOf(true) }

    val maxIndex = 120
    // While playing, steps one point at a time, PlaybackSpeedSteps[speedIndex] points a second; a
    // speed change restarts the wait at once. At the last point playback stops.
    LaunchedEffect(playing, speedIndex) {
        // playIndex is read again on every pass, so a slider move during playback is picked up on
        // the next tick. Pressing play at the last point exits at once and resets playing to
        // false.
        while (playing && playIndex < maxIndex) {
            // The wait is one second divided by the chosen step; a step of 4 would give 250 ms per
            // point.
            delay((1000 / PlaybackSpeedSteps[speedIndex]).toLong())
            playIndex++
        }
        // This line runs only when the loop ends normally. A key change cancels the effect inside
        // delay, so it never reaches here.
        playing = false
    }
    // The 0–1 fraction the map takes, e.g. 42 / 120 = 0.35. It stays in range only while
    // onPlayIndexChange keeps playIndex within 0..maxIndex.
    val progress = playIndex.toFloat() / maxIndex
    // These labels are fixed strings and do not follow playIndex.
    val currentLabel = "۱۴۰۳/۰۷/۰۴ — ۱۴:۳۲:۱۵"
    val startLabel = "۰۸:۱۰"
    val endLabel = "۱۸:۴۵"

    Box(Modifier.fillMaxSize()) {
        GlassBackground()
        Column(Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 4.dp, top = 8.dp, end = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "back")
                }
                Column(Modifier.weight(1f)) {
                    TrackProGradientTitle("پخش موقعیت")
                    // A blank device label falls back to a default word in the subtitle.
                    Text(
                        text = deviceLabel.ifBlank { "خودرو" },
                        style = MaterialTheme.typography.labelMedium,
                        color = TrackProColors.TextMuted,
                    )
                }
                // The counter is 1-based and counts maxIndex + 1 points in total, e.g. index 0
                // shows 1/121.
                Text(
                    text = "${(playIndex + 1).toString().toPersianDigits()}/${(maxIndex + 1).toString().toPersianDigits()}",
                    style = MaterialTheme.typography.labelLarge,
                    color = TrackProColors.Cyan,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            // weight(1f) gives the map area all the height the header leaves.
            Box(
                Modifier
                    .weight(1f)
                    .padding(horizontal = 14.dp, vertical = 8.dp),
            ) {
                GlassSurface(
                    modifier = Modifier
                        .fillMaxSize()
                        .shadow(
                            elevation = 18.dp,
                            shape = RoundedCornerShape(22.dp),
                            ambientColor = TrackProColors.Purple.copy(alpha = 0.30f),
                        ),
                    cornerRadius = 22.dp,
                ) {
                    // The clip keeps the map drawing inside the same 22 dp corners as the glass
                    // surface around it.
                    RoutePlaybackMap(
                        progress = progress,
                        showDirection = showDirection,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(22.dp)),
                    )
                }

                // This is drawn after the map in the same Box, so it sits on top of the map,
                // aligned to its bottom. Each callback writes its value straight into the screen
                // state.
                RoutePlaybackControls(
                    playIndex = playIndex,
                    maxIndex = maxIndex,
                    playing = playing,
                    speedIndex = speedIndex,
                    currentTimeLabel = currentLabel,
                    startLabel = startLabel,
                    endLabel = endLabel,
                    showDirection = showDirection,
                    onPlayIndexChange = { playIndex = it },
                    onPlayingChange = { playing = it },
                    onSpeedIndexChange = { speedIndex = it },
                    onShowDirectionChange = { showDirection = it },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(12.dp),
                )
            }
        }
    }
}
