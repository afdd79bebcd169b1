/*
 * Creates LoginViewModel instances for a ViewModelProvider, passing each one the API client and
 * session store this factory holds.
 */
package ir.zallarex.trackpro.customer.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ir.zallarex.trackpro.customer.data.SessionStore
import ir.zallarex.trackpro.customer.network.TrackProApi

class LoginViewModelFactory(
    private val api: TrackProApi,
    private val sessionStore: SessionStore,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other requested class fails here with IllegalArgumentException, before the unchecked
        // cast below can run.
        require(modelClass.isAssignableFrom(LoginViewModel::class.java))
        return LoginViewModel(api, sessionStore) as T
    }
}
