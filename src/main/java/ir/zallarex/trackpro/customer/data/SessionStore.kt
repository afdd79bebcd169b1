/*
 * Keeps the access token and login kind in encrypted shared preferences, optionally holding the
 * token in memory only. Reads prefer the in-memory token, and remember must be set before the
 * token is assigned, because the setter checks it at that moment.
 */
package ir.zallarex.trackpro.customer.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class SessionStore(context: Context) {
    private val prefs = EncryptedSharedPreferences.create(
        context,
        "trackpro_customer_session",
        MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    /**
     * Set to false before storing a token the user chose not to remember: that token is then kept
     * in memory only, so it is gone at the next launch.
     */
    var remember = true
    private var memoryToken: String? = null

    var accessToken: String?
        get() = memoryToken ?: prefs.getString(KEY_TOKEN, null)
        set(value) {
            // With remember false, the token lives only in memory and the saved key is written as
            // null, which removes it; with remember true, memoryToken becomes null so the saved
            // value is read.
            memoryToken = value.takeUnless { remember }
            prefs.edit().putString(KEY_TOKEN, value.takeIf { remember }).apply()
        }

    var loginKind: LoginKind?
        get() = prefs.getString(KEY_LOGIN_KIND, null)?.let {
            // An unknown saved name yields null instead of throwing.
            runCatching { LoginKind.valueOf(it) }.getOrNull()
        }
        set(value) {
            val ed = prefs.edit()
            if (value == null) ed.remove(KEY_LOGIN_KIND) else ed.putString(KEY_LOGIN_KIND, value.name)
            ed.apply()
        }

    /**
     * Drops both the in-memory and the saved token, plus the login kind, but leaves remember as it
     * is.
     */
    fun clear() {
        memoryToken = null
        prefs.edit().remove(KEY_TOKEN).remove(KEY_LOGIN_KIND).apply()
    }

    private companion object {
        const val KEY_TOKEN = "access_token"
        const val KEY_LOGIN_KIND = "login_kind"
    }
}
