/*
 * Holds one immutable snapshot of the login form and flow. Defaults start on the credential method
 * and step, with remember-me on, nothing loading, no error and every completion flag off.
 */
package ir.zallarex.trackpro.customer.ui.login

data class LoginUiState(
    val method: LoginMethod = LoginMethod.Credential,
    val identifier: String = "",
    val password: String = "",
    val phone: String = "",
    val code: String = "",
    val rememberMe: Boolean = true,
    val step: LoginStep = LoginStep.Credential,
    val loading: Boolean = false,
    val error: String? = null,
    val loginComplete: Boolean = false,
    val demoMode: Boolean = false,
    val onboardRequired: Boolean = false,
    val mustChangePassword: Boolean = false,
)
