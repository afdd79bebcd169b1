package ir.zallarex.trackpro.customer.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.ui.components.SanaLogo
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

/**
 * The sign-in card's body: logo, method choice, the fields of the chosen method, the error, the
 * submit button and the way into demo mode. `column` is the card's ColumnScope, used to centre
 * the logo.
 */
@Composable
internal fun LoginCardContent(
    state: LoginUiState,
    onMethod: (LoginMethod) -> Unit,
    column: ColumnScope,
    onSubmit: () -> Unit,
    onDemo: () -> Unit,
    onIdentifier: (String) -> Unit,
    onPassword: (String) -> Unit,
    onPhone: (String) -> Unit,
    onCode: (String) -> Unit,
) {
    with(column) {
        SanaLogo(Modifier.align(Alignment.CenterHorizontally).padding(bottom = 12.dp))
    }
    Row(
        modifier = Modifier.padding(bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        FilterChip(
            selected = state.method == LoginMethod.Credential,
            onClick = { onMethod(LoginMethod.Credential) },
            label = { Text("ورود با رمز") },
            enabled = !state.loading,
        )
        FilterChip(
            selected = state.method == LoginMethod.Sms,
            onClick = { onMethod(LoginMethod.Sms) },
            label = { Text("ورود با پیامک") },
            enabled = !state.loading,
        )
    }
    when (state.method) {
        LoginMethod.Credential -> CredentialFields(state, onIdentifier, onPassword)
        LoginMethod.Sms -> SmsFields(state, onPhone, onCode)
    }
    state.error?.let { PanelErrorBanner(it) }
    Spacer(Modifier.height(4.dp))
    // Disabled while loading, with a spinner in place of its label.
    Button(
        onClick = onSubmit,
        enabled = !state.loading,
        modifier = Modifier.fillMaxWidth(),
    ) {
        if (state.loading) {
            CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp, color = Color.White)
        } else {
            Text(
                when (state.step) {
                    LoginStep.SmsPhone -> "ارسال کد"
                    LoginStep.SmsCode -> "تأیید کد"
                    LoginStep.Credential -> "ورود"
                }
            )
        }
    }
    TextButton(
        onClick = onDemo,
        enabled = !state.loading,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text("ورود دمو (بدون حساب)", color = TrackProColors.Cyan)
    }
}
