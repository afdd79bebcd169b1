package ir.zallarex.trackpro.customer.ui.account

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.network.SessionUserDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.components.GlassBackground
import ir.zallarex.trackpro.customer.ui.login.PanelErrorBanner
import ir.zallarex.trackpro.customer.ui.login.PanelGradientTitle
import ir.zallarex.trackpro.customer.ui.login.PanelLoginCard
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import kotlinx.coroutines.launch

/**
 * Password change form; submit state and any error message are handled by submitChangePassword
 * through the MutableState holders passed to it.
 */
@Composable
fun ChangePasswordScreen(
    api: TrackProApi,
    requireCurrent: Boolean,
    onChanged: (SessionUserDto) -> Unit,
) {
    // Plain remember keeps these across recomposition but not across configuration changes, so
    // typed values reset on rotation.
    val current = remember { mutableStateOf("") }
    val newPass = remember { mutableStateOf("") }
    val confirm = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }
    // Coroutines launched here are cancelled when this screen leaves the composition.
    val scope = rememberCoroutineScope()

    Box(modifier = Modifier.fillMaxSize()) {
        GlassBackground()
        Column(modifier = Modifier.fillMaxSize().padding(20.dp)) {
            PanelLoginCard {
                PanelGradientTitle("تغییر رمز عبور")
                Text(
                    "رمز اولیه ۱۲۳۴۵۶ را عوض کنید (حداقل ۶ کاراکتر، حروف و عدد).",
                    style = MaterialTheme.typography.bodySmall,
                    color = TrackProColors.TextMuted,
                    modifier = Modifier.padding(bottom = 12.dp),
                )
                // The banner appears only while error holds a non-null message.
                error.value?.let { PanelErrorBanner(it) }
                // When requireCurrent is false this field is never shown, so current stays an
                // empty string.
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
                // The holders themselves, not their values, are passed, so each tap sees the
                // fields as they are then; they are omitted from the keys because the holders
                // never change.
                val onSubmit: () -> Unit = remember(scope, api, requireCurrent, onChanged) {
                    {
                        // onClick is not a suspend function, so the call is started on the
                        // composition scope.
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
                // Disabled while loading is true, so taps in that period launch nothing.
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
