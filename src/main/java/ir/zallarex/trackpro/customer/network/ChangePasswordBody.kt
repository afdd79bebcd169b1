/*
 * Moshi request body for a password change, with snake_case keys; the current password may be left
 * null.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class ChangePasswordBody(
    @Json(name = "current_password") val currentPassword: String? = null,
    @Json(name = "new_password") val newPassword: String,
    @Json(name = "confirm_password") val confirmPassword: String,
)
