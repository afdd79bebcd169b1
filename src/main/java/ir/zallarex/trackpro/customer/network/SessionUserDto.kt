/*
 * Moshi-mapped session user; snake_case keys map via @Json, and absent fields take defaults, so
 * profileComplete reads true and the other flags false.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class SessionUserDto(
    val id: Long = 0,
    val login: String? = null,
    @Json(name = "login_username") val loginUsername: String? = null,
    @Json(name = "onboard_required") val onboardRequired: Boolean = false,
    @Json(name = "must_change_password") val mustChangePassword: Boolean = false,
    @Json(name = "profile_complete") val profileComplete: Boolean = true,
    val role: String? = null
)
