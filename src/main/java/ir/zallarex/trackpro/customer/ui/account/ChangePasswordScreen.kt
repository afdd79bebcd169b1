/*
 * Shows a password-change form and sends it through TrackProApi. The screen keeps the field
 * values, an error message and a loading flag in remembered state, and passes those same state
 * objects to submitChangePassword, which validates, calls the API and writes the outcome back.
 * That function runs in a coroutine from the screen's scope when the button is pressed. The button
 * turns into a spinner while a request is in flight, and it hands the returned SessionUserDto to
 * onChanged on success.
 */
package ir.zallarex.trackpro.customer.ui.account

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.network.ChangePasswordBody
import ir.zallarex.trackpro.customer.network.SessionUserDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.components.GlassBackground
import ir.zallarex.trackpro.customer.ui.components.TrackProGradientTitle
import ir.zallarex.trackpro.customer.ui.login.PanelErrorBanner
import ir.zallarex.trackpro.customer.ui.login.PanelLoginCard
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import kotlinx.coroutines.launch

@Composable
fun ChangePasswordScreen(
    api: TrackProApi,
    requireCurrent: Boolean,
    onChanged: (SessionUserDto) -> Unit,
) {
    // These states survive recomposition, and submitChangePassword receives them as MutableState
    // so it can write results that the UI then reads.
    val current = remember { mutableStateOf("") }
    val newPass = remember { mutableStateOf("") }
    val confirm = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }
    // The scope is tied to this composition, so any pending submit coroutine is cancelled if the
    // screen leaves composition.
    val scope = rememberCoroutineScope()

    Box(modifier = Modifier.fillMaxSize()) {
        GlassBackground()
        Column(modifier = Modifier.fillMaxSize().padding(20.dp)) {
            PanelLoginCard {
                TrackProGradientTitle("تغییر رمز عبور")
                Text(
                    "رمز اولیه ۱۲۳۴۵۶ را عوض کنید (حداقل ۶ کاراکتر، حروف و عدد).",
                    style = MaterialTheme.typography.bodySmall,
                    color = TrackProColors.TextMuted,
                    modifier = Modifier.padding(bottom = 12.dp),
                )
                // The banner appears only while error is non-null, and both validation failures
                // and API failures set it.
                error.value?.let { PanelErrorBanner(it) }
                // The current-password field shows only when requireCurrent is true, which is also
                // when validation demands it and when the request body carries it.
                if (requireCurrent) {
                    OutlinedTextField(
                        value = current.value,
                        onValueChange = { current.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("رمز فعلی") },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    )
                }
                OutlinedTextField(
                    value = newPass.value,
                    onValueChange = { newPass.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("رمز جدید") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                )
                OutlinedTextField(
                    value = confirm.value,
                    onValueChange = { confirm.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("تکرار رمز جدید") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                )
                Spacer(Modifier.height(12.dp))
                // The lambda is rebuilt only when these keys change. The remembered state holders
                // are not keys because they stay the same instances for the screen's lifetime.
                val onSubmit: () -> Unit = remember(scope, api, requireCurrent, onChanged) {
                    {
                        scope.launch {
                            submitChangePassword(
                                loading = loading,
                                error = error,
                                api = api,
                                requireCurrent = requireCurrent,
                                onChanged = onChanged,
                                current = current,
                                newPass = newPass,
                                confirm = confirm,
                            )
                        }
                    }
                }
                // Loading is set to true before the API call, so disabling the button while it is
                // true blocks a second submit during a request.
                Button(
                    onClick = onSubmit,
                    enabled = !loading.value,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    ChangePasswordButtonLabel(loading = loading.value)
                }
            }
        }
    }
}

/**
 * Checks the fields as the screen's text states them, then sends the change; the server's message
 * or the check's message ends up in error.
 */
private fun submitChangePassword(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: TrackProApi,
    requireCurrent: Boolean,
    onChanged: (SessionUserDto) -> Unit,
    current: MutableState<String>,
    newPass: MutableState<String>,
    confirm: MutableState<String>,
) {
    val pass = newPass.value
    // The first failing check wins. For example, with requireCurrent false and new "abc12", the
    // length 5 < 6 gives the password-rule message. With "abcdef", the missing digit gives the
    // same message. With "abc123" and confirm "abc124", the mismatch message is shown. A null
    // result clears any previous banner.
    error.value = when {
        requireCurrent && current.value.isBlank() -> "رمز فعلی را وارد کنید"
        pass.length < 6 || !pass.any { it.isLetter() } || !pass.any { it.isDigit() } ->
            "رمز جدید باید حداقل ۶ کاراکتر و شامل حروف و عدد باشد"
        confirm.value != pass -> "تکرار رمز با رمز جدید یکسان نیست"
        else -> null
    }
    // Any validation message stops here, before loading is set or the network is touched.
    if (error.value != null) return
    loading.value = true
    try {
        val user = api.changePassword(
            ChangePasswordBody(
                currentPassword = if (requireCurrent) current.value else null,
                newPassword = pass,
                confirmPassword = confirm.value,
            )
        )
        // onChanged runs only after the API call returns without throwing, and it receives the
        // user that call returned.
        onChanged(user)
    } catch (e: Exception) {
        // The exception's message becomes the banner text. If the message is null, the banner is
        // cleared instead.
        error.value = e.message
    } finally {
        // Resetting loading in finally re-enables the button after both success and failure.
        loading.value = false
    }
}

@Composable
private fun ChangePasswordButtonLabel(loading: Boolean) {
    // While loading, a small white spinner replaces the label so the button keeps its size.
    if (loading) {
        CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp, color = Color.White)
    } else {
        Text("ذخیره رمز جدید")
    }
}
