/*
 * Renders a route playback panel that holds no state of its own: every value shown arrives as a
 * parameter and every user action goes out through a callback. The caller owns playIndex, playing,
 * speedIndex and showDirection, and must pass back the updated values before any change appears on
 * screen. The panel stacks four rows: a direction checkbox, a speed slider over indices into
 * PlaybackSpeedSteps, step and play buttons beside a position slider with the current time, and
 * the start and end labels. Position changes are clamped to 0..maxIndex before they are reported.
 */
package ir.zallarex.trackpro.customer.ui.playback

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.Speed
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ir.zallarex.trackpro.customer.ui.components.AppleGlass
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import ir.zallarex.trackpro.customer.ui.util.toPersianDigits

/**
 * Multipliers the speed slider chooses from; callers receive an index into this list, not the
 * multiplier, so with eight entries the valid indices are 0..7 and index 1 means 1f.
 */
val PlaybackSpeedSteps = listOf(0.5f, 1f, 2f, 3f, 5f, 8f, 12f, 16f)

@Composable
fun RoutePlaybackControls(
    playIndex: Int,
    maxIndex: Int,
    playing: Boolean,
    speedIndex: Int,
    currentTimeLabel: String,
    startLabel: String,
    endLabel: String,
    showDirection: Boolean,
    onPlayIndexChange: (Int) -> Unit,
    onPlayingChange: (Boolean) -> Unit,
    onSpeedIndexChange: (Int) -> Unit,
    onShowDirectionChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // One shape serves both clip and border, so the border follows the same rounded corners the
    // content is clipped to.
    val shape = RoundedCornerShape(20.dp)
    // Modifiers apply in order: the dark translucent fill is drawn first, the brush fill over it,
    // then the border, and padding comes last so it insets only the children.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Color(0xFF121420).copy(alpha = 0.92f))
            .background(AppleGlass.fillBrush())
            .border(0.75.dp, AppleGlass.borderBrush(), shape)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The new checked value goes straight to onShowDirectionChange; the box only changes
            // once the caller passes back a new showDirection.
            Checkbox(
                checked = showDirection,
                onCheckedChange = onShowDirectionChange,
                colors = CheckboxDefaults.colors(checkedColor = TrackProColors.Pink),
            )
            Text(
                text = "جهت مسیر",
                color = TrackProColors.TextMuted,
                style = MaterialTheme.typography.labelMedium,
            )
        }

        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Icon(
                Icons.Outlined.Speed,
                null,
                modifier = Modifier.size(20.dp),
                tint = TrackProColors.TextMuted,
            )
            // steps counts the stops between the two ends, so lastIndex - 1 = 6 over the range
            // 0..7 gives eight snap points, one per multiplier. A reported 2.0 truncates to index
            // 2, which is 2f.
            Slider(
                value = speedIndex.toFloat(),
                onValueChange = { onSpeedIndexChange(it.toInt().coerceIn(0, PlaybackSpeedSteps.lastIndex)) },
                modifier = Modifier.weight(1f),
                valueRange = 0f..PlaybackSpeedSteps.lastIndex.toFloat(),
                steps = PlaybackSpeedSteps.lastIndex - 1,
                colors = SliderDefaults.colors(
                    thumbColor = TrackProColors.Pink,
                    activeTrackColor = TrackProColors.Pink,
                    inactiveTrackColor = Color.White.copy(alpha = 0.12f),
                ),
            )
            // speedIndex indexes the list with no clamp, so a value outside 0..7 throws here.
            // Float toString yields text such as "0.5" or "2.0", so whole multipliers keep their
            // ".0" before toPersianDigits runs.
            Text(
                text = "${PlaybackSpeedSteps[speedIndex].toString().toPersianDigits()}×",
                color = TrackProColors.Cyan,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold,
            )
        }

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Steps back one point and leaves playing as it is; the button is disabled at 0,
                // and coerceAtLeast keeps the result non-negative regardless.
                IconButton(onClick = { onPlayIndexChange((playIndex - 1).coerceAtLeast(0)) }, enabled = playIndex > 0) {
                    Icon(Icons.AutoMirrored.Outlined.KeyboardArrowLeft, null, tint = TrackProColors.TextMuted)
                }
                // The round play button reports the inverse of the current playing value, and the
                // icon shows Pause while playing and PlayArrow otherwise.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(
                            Brush.linearGradient(
                                listOf(TrackProColors.Pink, TrackProColors.Purple),
                            ),
                        )
                        .clickable { onPlayingChange(!playing) },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = if (playing) Icons.Outlined.Pause else Icons.Outlined.PlayArrow,
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = Color.White,
                    )
                }
                // Steps forward one point, disabled once playIndex reaches maxIndex, with
                // coerceAtMost as a second bound.
                IconButton(onClick = { onPlayIndexChange((playIndex + 1).coerceAtMost(maxIndex)) }, enabled = playIndex < maxIndex) {
                    Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null, tint = TrackProColors.TextMuted)
                }
            }

            // Weight 1f gives this column the width left after the button group. In the slider
            // below, steps is one less than the widened upper bound: maxIndex 10 gives range 0..10
            // and 9 steps, so 11 snap points, one per route point.
            Column(modifier = Modifier.weight(1f)) {
                // Dragging first sets playing to false, then reports the new index, kept within
                // 0..maxIndex even when a one-point route widens the range to 0..1.
                Slider(
                    value = playIndex.toFloat(),
                    onValueChange = {
                        onPlayingChange(false)
                        onPlayIndexChange(it.toInt().coerceAtMost(maxIndex))
                    },
                    valueRange = 0f..maxIndex.toFloat().coerceAtLeast(1f),
                    steps = maxIndex.coerceAtLeast(1) - 1,
                    colors = SliderDefaults.colors(
                        thumbColor = TrackProColors.Cyan,
                        activeTrackColor = TrackProColors.Cyan,
                        inactiveTrackColor = Color.White.copy(alpha = 0.12f),
                    ),
                )
                // Shows whatever currentTimeLabel the caller passes; it is not derived from
                // playIndex here.
                Text(
                    currentTimeLabel,
                    color = TrackProColors.TextPrimary,
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Medium,
                )
            }
        }

        // SpaceBetween pushes the two labels to opposite edges, and the first child takes the
        // start edge, so in a right-to-left layout direction startLabel sits on the right.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(startLabel, color = TrackProColors.TextMuted, style = MaterialTheme.typography.labelSmall)
            Text(endLabel, color = TrackProColors.TextMuted, style = MaterialTheme.typography.labelSmall)
        }
    }
}
