/*
 * Drives the login screen through one LoginUiState flow. Field edits and the method choice update
 * that state, and submit runs either a password login or a two-step SMS login against the API. On
 * success it writes the remember flag, token and login kind to the session store before the state
 * reports login complete. On creation it restores a stored real session by fetching the current
 * user, or goes straight to demo mode for the demo token. applyAuthUser is where every successful
 * path ends, and it decides whether onboarding or a password change comes next.
 */
package ir.zallarex.trackpro.customer.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ir.zallarex.trackpro.customer.data.LoginKind
import ir.zallarex.trackpro.customer.data.SessionStore
import ir.zallarex.trackpro.customer.data.isLikelySerialIdentifier
import ir.zallarex.trackpro.customer.network.SessionUserDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LoginViewModel(
    private val api: TrackProApi,
    private val sessionStore: SessionStore,
) : ViewModel() {
    /**
     * Only this class writes the flow; callers observe it read-only through state.
     */
    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state

    init {
        val token = sessionStore.accessToken
        // A missing or blank token leaves the default state, so the form is shown. The demo token
        // skips the server check entirely.
        if (!token.isNullOrBlank() && token != "demo-local-token") {
            viewModelScope.launch {
                restoreSession()
            }
        } else if (token == "demo-local-token") {
            _state.update { it.copy(loginComplete = true, demoMode = true) }
        }
    }

    /**
     * Choosing a method also resets the step (Sms starts at SmsPhone) and clears any error.
     */
    fun onMethod(method: LoginMethod) = _state.update {
        it.copy(
            method = method,
            step = if (method == LoginMethod.Sms) LoginStep.SmsPhone else LoginStep.Credential,
            error = null,
        )
    }

    /**
     * Each edit clears the error, so a stale validation message goes away while typing.
     */
    fun onIdentifierChange(v: String) = _state.update { it.copy(identifier = v, error = null) }
    fun onPasswordChange(v: String) = _state.update { it.copy(password = v, error = null) }
    fun onPhoneChange(v: String) = _state.update { it.copy(phone = v, error = null) }
    fun onCodeChange(v: String) = _state.update { it.copy(code = v, error = null) }
    fun onRememberMe(v: Boolean) = _state.update { it.copy(rememberMe = v) }

    /**
     * Storing the demo token means a later instance's init recognises it and enters demo mode
     * without a network call.
     */
    fun enterDemo() {
        sessionStore.accessToken = "demo-local-token"
        sessionStore.loginKind = LoginKind.DEMO
        _state.update {
            it.copy(
                loading = false,
                loginComplete = true,
                onboardRequired = false,
                mustChangePassword = false,
                demoMode = true,
                error = null,
            )
        }
    }

    /**
     * Reloading the user lets a pending password change appear once onboarding is done. If the
     * fetch fails, only onboarding is cleared and mustChangePassword keeps its old value.
     */
    fun onOnboardComplete() {
        viewModelScope.launch {
            runCatching {
                applyAuthUser(api.fetchMe())
            }.onFailure {
                _state.update {
                    it.copy(onboardRequired = false)
                }
            }
        }
    }

    fun onPasswordChanged(user: SessionUserDto?) {
        val mustChange = user?.mustChangePassword == true
        _state.update {
            it.copy(mustChangePassword = mustChange)
        }
    }

    fun submit() {
        when (_state.value.method) {
            LoginMethod.Credential -> submitCredential()
            LoginMethod.Sms -> submitSms()
        }
    }

    /**
     * Validation runs synchronously. A blank identifier or password sets an error and returns
     * without launching a request.
     */
    private fun submitCredential() {
        val id = _state.value.identifier.trim()
        if (id.isBlank()) {
            _state.update { it.copy(error = "سریال دستگاه یا نام کاربری را وارد کنید") }
            return
        }
        if (_state.value.password.isBlank()) {
            _state.update { it.copy(error = "رمز عبور را وارد کنید") }
            return
        }
        // The identifier is classified before the request, and the result only picks the stored
        // login kind.
        val serialLogin = isLikelySerialIdentifier(id)
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            try {
                // The password is sent untrimmed, as typed.
                val res = api.loginWithPassword(id, _state.value.password)
                // The token is stored before the state flips to loginComplete; without remember-me
                // it is kept for this run only.
                sessionStore.remember = _state.value.rememberMe
                sessionStore.accessToken = res.accessToken
                sessionStore.loginKind = if (serialLogin) LoginKind.SERIAL else LoginKind.ACCOUNT
                applyAuthUser(res.user)
            } catch (e: Exception) {
                // The error text is the exception message, which may be null.
                _state.update { it.copy(loading = false, error = e.message) }
            }
        }
    }

    private fun submitSms() {
        val phone = _state.value.phone.trim()
        // The same submit serves both steps. The step decides whether to send a code or verify
        // one.
        if (_state.value.step == LoginStep.SmsPhone) {
            // Exactly 11 digits starting with 09, so "09123456789" passes and "9123456789" fails.
            if (!phone.matches(Regex("^09\\d{9}$"))) {
                _state.update { it.copy(error = "شماره موبایل معتبر نیست") }
                return
            }
            viewModelScope.launch {
                _state.update { it.copy(loading = true, error = null) }
                try {
                    api.sendOtp(phone)
                    // Moving to SmsCode makes the next submit take the verify branch.
                    _state.update { it.copy(loading = false, step = LoginStep.SmsCode) }
                } catch (e: Exception) {
                    _state.update { it.copy(loading = false, error = e.message) }
                }
            }
        } else {
            viewModelScope.launch {
                _state.update { it.copy(loading = true, error = null) }
                try {
                    // The phone is re-read from state, so it is whatever the field holds now. The
                    // code is trimmed but not format-checked.
                    val res = api.verifyOtp(phone, _state.value.code.trim())
                    sessionStore.remember = _state.value.rememberMe
                    sessionStore.accessToken = res.accessToken
                    // SMS logins are always stored as ACCOUNT, never SERIAL.
                    sessionStore.loginKind = LoginKind.ACCOUNT
                    applyAuthUser(res.user)
                } catch (e: Exception) {
                    _state.update { it.copy(loading = false, error = e.message) }
                }
            }
        }
    }

    private suspend fun restoreSession() {
        _state.update { it.copy(loading = true) }
        try {
            val user = api.fetchMe()
            applyAuthUser(user)
        } catch (e: Exception) {
            // Any failure, network or auth, wipes the stored session, so the next launch shows the
            // form instead of retrying.
            sessionStore.clear()
            _state.update { it.copy(loading = false, loginComplete = false) }
        }
    }

    /**
     * A password change is held back while onboarding is pending. If both flags are true, only
     * onboarding shows, and onOnboardComplete later re-fetches the user to surface the change. A
     * null user counts as logged in with neither flag.
     */
    private fun applyAuthUser(user: SessionUserDto?) {
        val needsOnboard = user?.onboardRequired == true
        val needsPassword = user?.mustChangePassword == true
        _state.update {
            it.copy(
                loading = false,
                error = null,
                loginComplete = true,
                onboardRequired = needsOnboard,
                mustChangePassword = needsPassword && !needsOnboard,
                demoMode = false,
            )
        }
    }
}
