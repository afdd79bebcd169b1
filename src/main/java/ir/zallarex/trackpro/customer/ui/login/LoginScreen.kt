/*
 * Builds the right-to-left login screen: a full-screen animated background under a scrollable,
 * centered card whose body is drawn by LoginCardContent from the current LoginUiState. The screen
 * keeps no form data of its own, so edits go out through the callbacks and come back as a new
 * state. CredentialFields and SmsFields draw the two kinds of input. Each disables its fields
 * while state.loading is true. SmsFields switches between phone entry and code entry according to
 * state.step.
 */
package ir.zallarex.trackpro.customer.ui.login

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import ir.zallarex.trackpro.customer.ui.util.toPersianDigits

@Composable
fun LoginScreen(
    state: LoginUiState,
    onMethod: (LoginMethod) -> Unit,
    onIdentifier: (String) -> Unit,
    onPassword: (String) -> Unit,
    onPhone: (String) -> Unit,
    onCode: (String) -> Unit,
    onRememberMe: (Boolean) -> Unit,
    onSubmit: () -> Unit,
    onDemo: () -> Unit,
) {
    // Fixed at full opacity and zero offset, so the graphicsLayer below draws the card opaque and
    // in place.
    val introAlpha = 1f
    val introY = 0f
    // Forces right-to-left layout for everything inside, so the Start and TopStart alignments in
    // this file resolve to the right edge.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Drawn first inside the Box, so it sits behind the scrolling column.
            LoginAnimatedBackground()

            // Scroll is applied before padding, so the padding is part of the scrolled content and
            // moves with it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                PanelLoginCard(
                    modifier = Modifier.graphicsLayer {
                        translationY = introY
                        alpha = introAlpha
                    },
                ) {
                    // Arguments are passed by position, so their order must match
                    // LoginCardContent's parameter list. Here this is the receiver of the
                    // PanelLoginCard content lambda.
                    LoginCardContent(state, onMethod, this, onSubmit, onDemo, onIdentifier, onPassword, onPhone, onCode)
                }
            }
        }
    }
}

@Composable
internal fun CredentialFields(
    state: LoginUiState,
    onIdentifier: (String) -> Unit,
    onPassword: (String) -> Unit,
) {
    Column(
        horizontalAlignment = Alignment.Start,
    ) {
        // Disabling the field while loading stops edits from reaching onIdentifier during a
        // request.
        PanelFormField(
            label = "سریال دستگاه یا نام کاربری",
            value = state.identifier,
            onValueChange = onIdentifier,
            enabled = !state.loading,
        )
        // The transformation only changes what is displayed, and state.password still holds the
        // text exactly as typed.
        PanelFormField(
            label = "رمز عبور",
            value = state.password,
            onValueChange = onPassword,
            enabled = !state.loading,
            visualTransformation = panelPasswordTransformation(),
        )
    }
}

@Composable
internal fun SmsFields(
    state: LoginUiState,
    onPhone: (String) -> Unit,
    onCode: (String) -> Unit,
) {
    // Crossfades when state.step changes: the new content fades in over 220 ms while the old
    // content fades out over 160 ms. The branch tests the lambda's step rather than state.step, so
    // the outgoing content keeps its own layout during the fade.
    AnimatedContent(
        targetState = state.step,
        transitionSpec = { fadeIn(tween(220)) togetherWith fadeOut(tween(160)) },
        label = "smsStep",
    ) { step ->
        when (step) {
            LoginStep.SmsCode -> Column(
                horizontalAlignment = Alignment.Start,
            ) {
                // The number keyboard is only a hint to the soft keyboard and does not filter what
                // onCode receives.
                PanelFormField(
                    label = "کد ۶ رقمی",
                    value = state.code,
                    onValueChange = onCode,
                    enabled = !state.loading,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                // Shows the phone number after converting its digits with toPersianDigits. The
                // stored state.phone stays unchanged.
                Text(
                    text = "کد به ${state.phone.toPersianDigits()} ارسال شد",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp),
                    color = TrackProColors.TextMuted,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                )
            }
            else -> PanelFormField(
                label = "شماره موبایل ثبت‌شده",
                value = state.phone,
                onValueChange = onPhone,
                enabled = !state.loading,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            )
        }
    }
}
