package ir.zallarex.trackpro.customer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.account.ChangePasswordScreen
import ir.zallarex.trackpro.customer.ui.login.LoginScreen
import ir.zallarex.trackpro.customer.ui.login.LoginViewModel
import ir.zallarex.trackpro.customer.ui.login.LoginViewModelFactory
import ir.zallarex.trackpro.customer.ui.login.OnboardScreen
import ir.zallarex.trackpro.customer.ui.shell.CustomerApp
import ir.zallarex.trackpro.customer.ui.theme.TrackProTheme

/**
 * Sign-in first; after it, onboarding while the server asks for it, then the forced password
 * change, then the app itself.
 */
@Composable
fun MainContent(api: TrackProApi, app: TrackProCustomerApp) {
    TrackProTheme {
        val vm: LoginViewModel = viewModel(factory = LoginViewModelFactory(api, app.sessionStore))
        val state by vm.state.collectAsState()
        when {
            !state.loginComplete -> LoginScreen(
                state = state,
                onMethod = vm::onMethod,
                onIdentifier = vm::onIdentifierChange,
                onPassword = vm::onPasswordChange,
                onPhone = vm::onPhoneChange,
                onCode = vm::onCodeChange,
                onRememberMe = vm::onRememberMe,
                onSubmit = vm::submit,
                onDemo = vm::enterDemo,
            )
            state.onboardRequired -> OnboardScreen(api = api, onComplete = vm::onOnboardComplete)
            // The forced change after sign-in does not ask for the current password.
            state.mustChangePassword -> ChangePasswordScreen(
                api = api,
                requireCurrent = false,
                onChanged = vm::onPasswordChanged,
            )
            else -> CustomerApp(api, app.sessionStore, isDemo = state.demoMode)
        }
    }
}
