/*
 * Moshi model of an auth reply: an access token and an optional user.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class AuthResponse(
    @Json(name = "accessToken") val accessToken: String,
    val user: SessionUserDto? = null,
)
